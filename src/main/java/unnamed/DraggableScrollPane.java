package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Scroll view supporting drag (touch) input and keyboard navigation.
 */
public class DraggableScrollPane extends Container
{
    /**
     * The scrolled text view.
     */
    protected final TextView view;

    /**
     * The accumulator responsible for smooth scrolling.
     */
    protected final FixedRateCounter scrollAccumulator = new FixedRateCounter();

    /**
     * The scrolling rate used for continuous scrolling, derived from the font
     * height.
     */
    protected short maxSpeed;

    /**
     * The minimum scrolling offset. Updated during layout.
     */
    protected short minScroll;

    /**
     * The maximum scrolling offset. Zero for normal views, the view height for
     * reverse views. Updated during layout.
     */
    protected short maxScroll;

    /**
     * A value indicating that the view scrolls continuously and wraps to the
     * maximum offset after passing the minimum.
     */
    protected boolean reverse;

    /**
     * The Y component of the last drag event.
     */
    protected short dragLastY;

    /**
     * A value indicating whether the pane is in the dragging state. Set by
     * {@link #onPointerPressed(int, int)}, reset by
     * {@link #onPointerReleased(int, int)}.
     */
    protected boolean dragging;

    /**
     * The key code last handled by a non-reverse keyPressed. Only releasing this key stops the
     * scrolling.
     */
    private int lastCommand;

    /**
     * The maximum number of visible items. Valid values are greater than zero.
     * @see #setVisibleItems(int)
     */
    private byte visibleItems;

    /**
     * <p>
     * Initialize a new empty scroll view.
     * 
     * @param font the base font to use
     * @param width the unconstrained width in pixels
     * @param visibleItems the number of visible items; valid values are greater
     *        than zero
     */
    public DraggableScrollPane(final BitmapFont font, final int width, final int visibleItems)
    {
        this(font, width, visibleItems, null);
    }

    /**
     * <p>
     * Initialize a new scroll view.
     * 
     * @param font the base font to use
     * @param width the unconstrained width in pixels
     * @param visibleItems the number of visible items; valid values are greater
     *        than zero
     * @param items the list of child items to add to the text view
     */
    public DraggableScrollPane(final BitmapFont font, final int width, final int visibleItems, final Widget[] items)
    {
        // A single child slot, which holds the text view.
        super(1);
        view = new TextView(font, null, width, items);
        addChild(view);
        setEndAnchored(true);
        enabled = true;
        setVisibleItems(visibleItems);
        setReverse(false);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Updatable#update(int)
     */
    public void update(final int millis)
    {
        // A zero rate skips accumulation entirely.
        if (scrollAccumulator.getRate() != 0)
        {
            int scroll = scrollAccumulator.accumulate(millis);
            if (scroll != 0)
            {
                // Goes through setPaddingTop so each step is clamped, or wrapped in reverse mode.
                setPaddingTop(getPaddingTop() + scroll);
            }
        }
    }

    /**
     * <p>
     * Clamp the value of the top padding to the allowed range. For reversed
     * containers, a padding below the minimum wraps to the maximum.
     * 
     * @param padding the desired padding to be restricted
     */
    public void setPaddingTop(int padding)
    {
        // The allowed range is minScroll to maxScroll. Reaching an end while moving toward it
        // stops the motion, except that a reverse view passing the minimum jumps back to the
        // maximum and keeps scrolling.
        if (padding > maxScroll)
        {
            padding = maxScroll;
            if (scrollAccumulator.getRate() > 0)
            {
                // In reverse mode this still restores the upward rate, because setVelocity ignores
                // its argument there.
                setVelocity(0);
            }
        }
        else if (padding < minScroll)
        {
            if (reverse)
            {
                padding = maxScroll;
            }
            else
            {
                padding = minScroll;
                if (scrollAccumulator.getRate() < 0)
                {
                    setVelocity(0);
                }
            }
        }
        // The end anchor is laid out again so it follows the new offset.
        view.setScrollOffset(padding);
        layoutEndAnchor();
    }

    /**
     * <p>
     * Test whether the scroll offset has reached the minimum.
     * 
     * @return <code>true</code> if the current padding is less than or equal
     *  to the minimum scroll offset; <code>false</code> otherwise
     */
    protected final boolean isAtMinScroll()
    {
        return getPaddingTop() <= minScroll;
    }

    /**
     * <p>
     * Test whether the scroll offset has reached the maximum.
     * 
     * @return <code>true</code> if the current padding value is greater than or
     *  equal to the maximum scroll offset; <code>false</code> otherwise
     */
    protected final boolean isAtMaxScroll()
    {
        return getPaddingTop() >= maxScroll;
    }

    /**
     * <p>
     * Sets the velocity of <code>this</code> to the specified value for
     * non-reverse scroll views. Reverse scroll views always scroll upward, so
     * the rate is set using {@link #maxSpeed} regardless of the given value.
     * 
     * @param speed the new container speed to set in logical pixels per second
     */
    protected void setVelocity(final int speed)
    {
        // The reverse rate is always negative, so setVelocity(0) never stops a reverse view.
        if (reverse)
        {
            scrollAccumulator.setRate(-Math.abs(maxSpeed));
        }
        else
        {
            scrollAccumulator.setRate(speed);
        }
    }

    /**
     * <p>
     * Set the maximum visible items in the scroll view.
     * 
     * @param maxVisibleItems the number of items to display
     * @see #visibleItems
     */
    public void setVisibleItems(final int maxVisibleItems)
    {
        // Stored as a byte, so only 1 to 127 stay positive. Zero or less makes preferredSize use
        // the full content height.
        visibleItems = (byte) maxVisibleItems;
        setDirty(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.PointerListener#onPointerDragged(int, int)
     */
    public void onPointerDragged(final int x, final int y)
    {
        if (!reverse)
        {
            if (dragging)
            {
                // Drags are ignored in reverse mode and before a press.
                int dy = y - (position.y - getPaddingTop());
                setPaddingTop(getPaddingTop() + dy - dragLastY);
                dragLastY = (short) dy;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.PointerListener#onPointerPressed(int, int)
     */
    public void onPointerPressed(final int x, final int y)
    {
        if (!reverse)
        {
            int dx = x - position.x;
            int dy = y - position.y;
            dragging = true;
            dragLastY = (short) dy;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.PointerListener#onPointerReleased(int, int)
     */
    public void onPointerReleased(final int x, final int y)
    {
        dragging = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Container#setSize(int, int)
     */
    public void setSize(final int width, final int height)
    {
        super.setSize(width, height);
        // The view first leaves room for an anchored end anchor. If its content is then taller
        // than the display, it is laid out again at the available width.
        int displayHeight = getAvailableHeight();
        int rightWidth = (endAnchored && getEndAnchor() != null) ? getEndAnchor().getWidth() : 0;
        int leftHeight = (startAnchored && getStartAnchor() != null) ? getStartAnchor().getHeight() : 0;
        view.setSize(width - rightWidth, displayHeight);
        view.layout(false);

        int minimumHeight = view.getTotalHeight();
        setMaxHeight(minimumHeight);

        if (view.getTotalHeight() > displayHeight)
        {
            view.setSize(getAvailableWidth(), displayHeight);
            view.layout(false);
            minimumHeight = view.getTotalHeight();
            setMaxHeight(minimumHeight);
        }

        // Reverse views start with the content pushed down by the pane's full height.
        if (reverse)
        {
            // The view starts below the display
            maxScroll = (short) size.y;
            setPaddingTop(maxScroll);
        }
        else
        {
            // Example: 500 px of content in a 200 px pane gives -300. Content shorter than the
            // pane gives 0, so it cannot scroll.
            minScroll = (short) MathUtil.min(-view.getTotalHeight() + size.y, 0);
        }

        // Reapplied after the view is laid out, so a reverse minScroll uses the new content height
        // and its rate restarts.
        setReverse(reverse);

        updateAnchors();
    }

    public void setReverse(final boolean reverse)
    {
        this.reverse = reverse;
        if (reverse)
        {
            // Set the minimum scroll position and scrolling speed, then
            // apply the scrolling rate
            maxSpeed = (short) (view.getFont().getHeight() * 3 >> 1);
            // A reverse view wraps once the content has moved up by its whole height.
            minScroll = (short) (-view.getTotalHeight());
            setVelocity(maxSpeed);
        }
        else
        {
            // Set the scrolling speed and the maximum scroll position
            maxSpeed = (short) (view.getFont().getHeight() * 13 >> 1);
            maxScroll = 0;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.Container#paintContent(javax.microedition.lcdui.Graphics)
     */
    protected void paintContent(final Graphics g)
    {
        // Children are painted first so both anchors appear on top of them.
        for (int i = 0; i < childCount; i++)
        {
            children[i].paint(g);
        }
        if (startAnchor != null)
        {
            startAnchor.paint(g);
        }
        if (endAnchor != null)
        {
            endAnchor.paint(g);
        }
    }

    /**
     * <p>
     * Set the label text of the target.
     * 
     * @param text the desired text
     */
    public final void setLabel(final String text)
    {
        view.setText(text);
        // Resizing to the current size recomputes the layout and scroll range for the new text.
        setSize(size);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Container#layoutStartAnchor()
     */
    protected void layoutStartAnchor()
    {
    }

    /**
     * <p>
     * Resize the end anchor, if any.
     */
    protected void layoutEndAnchor()
    {
        if (endAnchor != null)
        {
            if (isEndAnchored())
            {
                boolean hasStart = isStartAnchored() && startAnchor != null;
                // The end anchor spans the height minus an anchored start anchor, and sits at the
                // right edge of the available width.
                endAnchor.setSize(endAnchor.getWidth(), getHeight() - (hasStart ? startAnchor.getHeight() : 0));
                endAnchor.setPosition(getAvailableWidth() - endAnchor.getWidth(), 0);
                endAnchor.layoutIn(this);
                endAnchor.setVisible(true);
            }
            else
            {
                endAnchor.setVisible(false);
            }
        }
    }

    /**
     * <p>
     * Returns a new instance of the current padding of the container at the
     * time this method is called. The instance this returns is a copy and not
     * returned by reference.
     * 
     * @return the current top and left padding of the container
     */
    public Point getPadding()
    {
        return new Point(getPaddingLeft(), getPaddingTop());
    }

    /**
     * <p>
     * Always return zero. Scroll views require no left padding.
     * 
     * @return always zero
     */
    public int getPaddingLeft()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.Container#getPaddingTop()
     */
    public int getPaddingTop()
    {
        // The scroll offset of the view serves as the top padding; there is no separate field.
        return view.getScrollOffset();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.Container#preferredSize(unnamed.Point)
     */
    public Point preferredSize(final Point constraints)
    {
        Point preferred = null;
        int childHeight = view.getTotalHeight();
        // With a positive item count: min(content height, items * font height), or items * font
        // height when the view is empty. Otherwise the full content height. Example: font 10, 5
        // items, 120 px of content gives 50.
        int targetHeight = (visibleItems > 0) ? (childHeight > 0 ? Math.min(childHeight, visibleItems * view.getFont().getHeight()) : visibleItems
                * view.getFont().getHeight()) : view.getTotalHeight();
        if (constraints != null)
        {
            // Constraints supply the width as is and cap the height.
            preferred = new Point(constraints.x, Math.min(targetHeight, constraints.y));
        }
        else
        {
            // Without constraints, the layout manager's bottom-right offset is added.
            Point offset = layoutManager == null ? new Point() : layoutManager.getBottomRight();
            preferred = new Point(view.getWidth(), targetHeight).add(offset);
        }
        return preferred;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.Widget#setFocused(boolean)
     */
    public void setFocused(final boolean focused)
    {
        super.setFocused(focused);
        setSelectable(focused);
        // Losing focus cancels key-driven scrolling and any drag.
        if (!focused)
        {
            // Cancel the last key and any current pointer state
            keyReleased(lastCommand);
            onPointerReleased(0, 0);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.KeyListener#keyPressed(int)
     */
    public void keyPressed(final int keyCode)
    {
        // In reverse mode every key is forwarded and nothing scrolls.
        if (reverse)
        {
            setSelectable(false);
            dispatchEvent(new InputEvent(this, 2, new Integer(keyCode)));
        }
        else
        {
            lastCommand = keyCode;
            switch (keyCode)
            {
                case Canvas.UP:
                case Canvas.KEY_NUM2:
                {
                    // At the end of the range the key does not scroll, and setSelectable(false) is
                    // called instead.
                    if (isAtMaxScroll())
                    {
                        setSelectable(false);
                    }
                    else
                    {
                        setVelocity(Math.abs(maxSpeed));
                    }
                    break;
                }
                case Canvas.LEFT:
                case Canvas.KEY_NUM4:
                {
                    if (isAtMaxScroll())
                    {
                        setSelectable(false);
                    }
                    else
                    {
                        // Pages by the pane's height; setPaddingTop clamps the result.
                        setPaddingTop(view.getScrollOffset() + size.y);
                    }
                    break;
                }
                case Canvas.RIGHT:
                case Canvas.KEY_NUM6:
                {
                    if (isAtMinScroll())
                    {
                        setSelectable(false);
                    }
                    else
                    {
                        setPaddingTop(view.getScrollOffset() - size.y);
                    }
                    break;
                }
                case Canvas.DOWN:
                case Canvas.KEY_NUM8:
                {
                    if (isAtMinScroll())
                    {
                        setSelectable(false);
                    }
                    else
                    {
                        setVelocity(-Math.abs(maxSpeed));
                    }
                    break;
                }
                default:
                {
                    // Any other key stops scrolling and is forwarded as an event.
                    setVelocity(0);
                    dispatchEvent(new InputEvent(this, 2, new Integer(keyCode)));
                    break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.KeyListener#keyReleased(int)
     */
    public void keyReleased(final int keyCode)
    {
        // Releasing a key other than the last one pressed keeps the current velocity.
        if (keyCode == lastCommand)
        {
            setVelocity(0);
        }
    }
}
