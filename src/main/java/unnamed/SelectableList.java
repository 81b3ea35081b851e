package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Encapsulation of a current selection and menu components, utilizing a cursor
 * object that is optionally rendered over the selected list item.
 */
public class SelectableList extends ChildContainer implements KeyListener, PointerListener
{
    /**
     * The index of the selected menu item.
     */
    protected int selectedIndex;

    /**
     * A value indicating whether the selection wraps from the last item to the
     * first and back.
     */
    protected boolean wrapAround;

    /**
     * The listener notified of selection changes and activations.
     */
    protected MenuListener listener;

    /**
     * Passed unchanged to every listener callback.
     */
    protected final int groupId;

    /**
     * The widget placed at the selected child. If null, no cursor is rendered.
     */
    protected Widget cursor;

    /**
     * The cursor as an updatable, if it is one; updated along with this list.
     */
    protected Updatable updatableCursor;

    /**
     * The cursor painting mode: 0 paints the cursor over the items, 1 paints it
     * beneath them.
     */
    protected byte mode;

    /**
     * Graphics anchor flags telling which point of the selected child the
     * cursor is placed at.
     */
    protected int layoutFlags;

    /**
     * <p>
     * Initialize a non-wrapping menu component.
     * @param listener the listener for selection callbacks; may be null
     * @param groupId the application-defined group identifier for this menu, used
     *      in event callbacks
     * @param totalElements the number of child slots
     */
    public SelectableList(MenuListener listener, int groupId, int totalElements)
    {
        super(totalElements);
        this.listener = listener;
        this.groupId = groupId;
    }

    /**
     * <p>
     * Advances to the next menu item. If the selected index is at the last
     * item, and the wraparound flag is set, then the menu advances to the
     * first item; otherwise, this method does nothing.
     *
     * @see #previous()
     * @see #setWrapAround(boolean)
     */
    public void next()
    {
        // With no children, wrapping asks for index 0, which setSelectedIndex ignores.
        if (selectedIndex < childCount - 1)
        {
            setSelectedIndex(selectedIndex + 1);
        }
        else if (wrapAround)
        {
            setSelectedIndex(0);
        }
    }

    /**
     * <p>
     * Advances to the previous menu item. If the selected index is at the first
     * item, and the wraparound flag is set, then the menu advances to the last
     * item; otherwise, this method does nothing.
     *
     * @see #next()
     * @see #setWrapAround(boolean)
     */
    public void previous()
    {
        if (selectedIndex > 0)
        {
            setSelectedIndex(selectedIndex - 1);
        }
        else if (wrapAround)
        {
            // With no children this asks for -1, which is ignored.
            setSelectedIndex(childCount - 1);
        }
    }

    /**
     * <p>
     * Selects a menu item by its option index. Indices outside the range of
     * children are ignored.
     *
     * @param index the index of the desired menu item
     */
    public void setSelectedIndex(final int index)
    {
        // Out-of-range indices give no callback. Reselecting the current index notifies the
        // listener again.
        if (index >= 0 && index < childCount)
        {
            selectedIndex = index;
            if (listener != null)
            {
                listener.onSelectionChanged(this, groupId, selectedIndex);
            }
            // The listener is notified before the cursor moves.
            updateIndicatorPosition();
        }
    }

    /**
     * <p>
     * Set the wraparound flag. If this flag is set, then advancing to the
     * next menu item at the end returns the selection to the first item, and
     * advancing to the previous item at the beginning selects the last item.
     * If this flag is false, then these actions have no effect.
     *
     * @param wrap <code>true</code> if the wraparound flag is set;
     * 	<code>false</code> otherwise
     * @see #next()
     * @see #previous()
     */
    public void setWrapAround(final boolean wrap)
    {
        wrapAround = wrap;
    }

    /**
     * <p>
     * Set the indicator for <code>this</code>.
     *
     * @param indicator the indicator to set
     * @param newMode the new selected child mode to use
     * @param newLayout the new layout flags to use
     */
    public void setIndicator(final Widget indicator, final byte newMode, final int newLayout)
    {
        cursor = indicator;
        // Only a cursor implementing Updatable is advanced in update.
        if (indicator instanceof Updatable)
        {
            updatableCursor = (Updatable) indicator;
        }
        else
        {
            updatableCursor = null;
        }
        switch (newMode)
        {
            case 0:
            case 1:
            {
                mode = newMode;
                break;
            }
            default:
            {
                mode = 0;
                break;
            }
        }
        mode = newMode;
        layoutFlags = newLayout;
        // Reapplies the current selection so the new cursor is positioned at once; this also fires
        // onSelectionChanged.
        setSelectedIndex(selectedIndex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.KeyListener#keyPressed(int)
     */
    public void keyPressed(final int keyCode)
    {
        // Unlisted keys are ignored.
        switch (keyCode)
        {
            case Canvas.UP:
            case Canvas.KEY_NUM2:
            {
                previous();
                break;
            }
            case Canvas.DOWN:
            case Canvas.KEY_NUM8:
            {
                next();
                break;
            }
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
            {
                if (listener != null)
                {
                    listener.onItemChosen(this, groupId, selectedIndex);
                }
                break;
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
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ChildContainer#update(int)
     */
    public void update(final int millis)
    {
        super.update(millis);
        if (updatableCursor != null)
        {
            updatableCursor.update(millis);
        }
    }

    /**
     * Update the position of the cursor so that its anchor offset is set to
     * the selected child's position.
     */
    protected void updateIndicatorPosition()
    {
        if (cursor != null)
        {
            // The index has already been range-checked by setSelectedIndex, the only caller here.
            Widget child = children[selectedIndex];
            Point offset = new Point();
            // TOP uses the child's top, VCENTER its middle, anything else its bottom. Example: y
            // 20 and height 30 give 20, 35 or 50. The horizontal checks below follow the same
            // rule.
            if ((layoutFlags & Graphics.TOP) != 0)
            {
                offset.y = child.getY();
            }
            else if ((layoutFlags & Graphics.VCENTER) != 0)
            {
                offset.y = child.getY() + (child.getHeight() >> 1);
            }
            else
            {
                offset.y = child.getY() + child.getHeight();
            }
            if ((layoutFlags & Graphics.LEFT) != 0)
            {
                offset.x = child.getX();
            }
            else if ((layoutFlags & Graphics.HCENTER) != 0)
            {
                offset.x = child.getX() + (child.getWidth() >> 1);
            }
            else
            {
                offset.x = child.getX() + child.getWidth();
            }
            cursor.setAnchorOffset(offset);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ChildContainer#paintContent(javax.microedition.lcdui.Graphics)
     */
    protected void paintContent(final Graphics g)
    {
        // Mode 0 draws items then the cursor and returns, so items are not painted twice. Mode 1
        // draws the cursor and falls through so items cover it. Other modes show no cursor.
        if (cursor != null && visible)
        {
            switch (mode)
            {
                case 0:
                {
                    super.paintContent(g);
                    cursor.paint(g);
                    return;
                }
                case 1:
                {
                    cursor.paint(g);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        super.paintContent(g);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.PointerListener#onPointerDragged(int, int)
     */
    public void onPointerDragged(final int x, final int y)
    {
        // Dragging over a gap keeps the current selection.
        int index = indexAt(x, y);
        if (index >= 0)
        {
            setSelectedIndex(index);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.PointerListener#onPointerPressed(int, int)
     */
    public void onPointerPressed(final int x, final int y)
    {
        int index = indexAt(x, y);
        // Tapping the selected item activates it like FIRE. A tap outside every child yields -1,
        // which setSelectedIndex ignores.
        if (selectedIndex == index)
        {
            keyPressed(Canvas.FIRE);
        }
        else
        {
            setSelectedIndex(index);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.PointerListener#onPointerReleased(int, int)
     */
    public void onPointerReleased(final int x, final int y)
    {
    }

    /**
     * Index of the child containing the given point, or -1 if there is none.
     */
    protected int indexAt(final int clickX, final int clickY)
    {
        byte i = 0;
        int childIndex = -1;
        // Child bounds are tested relative to the list. The first match wins where children
        // overlap.
        int mx = clickX - position.x;
        int my = clickY - position.y;
        while (i < childCount)
        {
            if (children[i].contains(mx, my))
            {
                childIndex = i;
                break;
            }
            i++;
        }
        return childIndex;
    }
}
