package unnamed;

/**
 * <p>
 * Base container for an axial slider control.
 */
public abstract class SliderControl extends InteractiveWidget
{
    /**
     * The orientation of <code>this</code>: zero for vertical, otherwise
     * horizontal.
     */
    protected final byte orientation;

    /**
     * The current pointer interaction state: one while dragging after a press
     * on {@link #thumb}, zero otherwise.
     */
    protected byte dragState;

    /**
     * The Y position of the last drag event.
     */
    protected short dragStartY;

    /**
     * May be null; a press then skips the track test.
     */
    protected Widget track;

    /**
     * May be null; a press then skips the thumb test.
     */
    protected Widget thumb;

    /**
     * <p>
     * Default constructor for <code>this</code>.
     * 
     * @param id application or system identifier
     * @param layout zero for a vertical slider, otherwise horizontal
     */
    public SliderControl(final int id, final byte layout)
    {
        super(id);
        orientation = layout;
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.InteractiveWidget#dispose()
     */
    public void dispose()
    {
        super.dispose();
        track = null;
        thumb = null;
    }

    /**
     * Receives the container's extent, its negated padding and its maximum content extent along
     * the slider's axis.
     */
    public abstract void place(int dimension, int offset, int max);

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.InteractiveWidget#layoutIn(unnamed.Container)
     */
    public final void layoutIn(final Container table)
    {
        if (orientation == 0)
        {
            place(table.getHeight(), -table.getPaddingTop(), table
                    .getMaxHeight());
        }
        else
        {
            place(table.getWidth(), -table.getPaddingLeft(), table
                    .getMaxWidth());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.PointerListener#onPointerPressed(int, int)
     */
    public void onPointerPressed(final int x, final int y)
    {
        int relativeX = x - position.x;
        int relativeY = y - position.y;
        // The thumb is tested first, so a press on the thumb over the track starts a drag rather
        // than a page step.
        if (thumb != null && thumb.contains(relativeX, relativeY))
        {
            dragState = 1;
            dragStartY = (short) relativeY;
        }
        else if (track != null && track.contains(relativeX, relativeY))
        {
            dragState = 0;
            if (thumb != null)
            {
                // A press above the thumb adds the slider's height to the parent's top padding,
                // and a press below subtracts it.
                parent.setPaddingTop(parent.getPaddingTop()
                        + (relativeY < thumb.getY() ? getHeight()
                                : -getHeight()));
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.PointerListener#onPointerDragged(int, int)
     */
    public void onPointerDragged(final int x, final int y)
    {
        switch (dragState)
        {
            case 1:
            {
                int relativeX = x - (position.x - parent.getPaddingLeft());
                int relativeY = y - (position.y - parent.getPaddingTop());

                // Scroll the parent by the pointer movement scaled to the
                // slider size
                int damp = MathUtil.min(this.size.y, thumb.getHeight());
                int direction = MathUtil.sign(relativeY - dragStartY);
                parent.setPaddingTop(parent.getPaddingTop() -
                        MathUtil.multiply(damp, direction));
                // Kept between 0 and the slider height, so a pointer outside the slider does not
                // store an out-of-range position.
                dragStartY = (short) MathUtil.clamp(relativeY, 0, getHeight());
                break;
            }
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
        dragState = 0;
    }
}
