package unnamed;

/**
 * <p>
 * Container that slides its single child in from below, holds it for a while
 * and slides it back out.
 */
public final class PursuitBehavior extends ChildContainer
{
    /**
     * 0 idle, 1 sliding in, 2 holding, 3 sliding out.
     */
    private byte state;
    /**
     * The widget waiting to be shown once the current cycle returns to state 0.
     */
    private Widget target;
    private short countdownStart;
    private short countdown;
    private final FixedRateCounter accumulator = new FixedRateCounter();
    private final byte ownerId;
    private boolean paused;

    public PursuitBehavior(final byte ownerId)
    {
        super(1);
        this.ownerId = ownerId;
    }

    /**
     * From idle the new target starts at once. Otherwise it waits: "instantly" starts the
     * slide-out now, and a hold with no running countdown gets a new 3000 ms one. The delay
     * applies when the target begins.
     */
    public final synchronized void activate(final Widget next, final int delay, final boolean instantly)
    {
        target = next;
        countdownStart = (short) delay;
        switch (state)
        {
            case 0:
            {
                beginPursuit();
                break;
            }
            case 1:
            case 2:
            case 3:
            {
                if (instantly)
                {
                    setState((byte) 3);
                }
                else if (countdown <= 0)
                {
                    // A countdown of zero or less holds indefinitely, because update only counts
                    // down positive values.
                    countdown = 3000;
                }
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.ChildContainer#update(int)
     */
    public final void update(final int millis)
    {
        super.update(millis);
        Widget child = getChild(0);
        switch (state)
        {
            case 1:
            {
                if (!paused)
                {
                    int scroll = accumulator.accumulate(millis);
                    child.translate(0, scroll);
                    // Overshoot is possible; state 2 snaps the child to exactly 0.
                    if (child.getPosition().y <= 0)
                    {
                        setState((byte) 2);
                    }
                }
                break;
            }
            case 2:
            {
                if (countdown > 0)
                {
                    countdown -= millis;
                    if (countdown <= 0)
                    {
                        setState((byte) 3);
                    }
                }
                break;
            }
            case 3:
            {
                int scroll = accumulator.accumulate(millis);
                child.translate(0, scroll);
                // Finished once the child lies entirely below the container.
                if (child.getPosition().y >= size.y)
                {
                    setState((byte) 0);
                }
                break;
            }
        }
    }

    private final void beginPursuit()
    {
        // The previous child is dropped before the pending target is added.
        removeChildAt(0);
        if (target == null)
        {
            setState((byte) 0);
        }
        else
        {
            countdown = countdownStart;
            setSize(target.getSize());
            GameView.getInstance().setSoftKey(ownerId, this);
            addChild(target);
            // Cleared so that reaching state 0 does not restart the same target.
            target = null;
            setState((byte) 1);
        }
    }

    /**
     * <p>
     * Enter a new state: 0 stops (or starts the next pending target), 1
     * slides the child in from below, 2 holds it in place and 3 slides it
     * back out.
     * 
     * @param nextState
     *            the new state to set (not necessarily different from the
     *            current state)
     */
    public final void setState(final byte nextState)
    {
        // With no child only the state value is stored.
        if (childCount > 0)
        {
            Widget child = getChild(0);
            switch (nextState)
            {
                case 0:
                {
                    // The return skips the assignment below, because beginPursuit has already
                    // moved to state 1.
                    if (target != null)
                    {
                        beginPursuit();
                        return;
                    }
                    else
                    {
                        setVisible(false);
                    }
                    break;
                }
                case 1:
                {
                    setVisible(!paused);
                    // Arithmetic shift rounds downward. Example: height 40 gives -60, height 41
                    // gives -62. The slide-out uses the positive value.
                    accumulator.setRate(-size.y * 3 >> 1);
                    child.setPosition(0, size.y);
                    break;
                }
                case 2:
                {
                    child.setPosition(0, 0);
                    break;
                }
                case 3:
                {
                    accumulator.setRate(size.y * 3 >> 1);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        state = nextState;
    }

    /**
     * <p>
     * Report no hit while no child is set.
     * 
     * @param x
     *            the x-coordinate, relative to <code>this</code>, to test
     * @param y
     *            the y-coordinate, relative to <code>this</code>, to test
     * @return <code>true</code> if a child is set and the point (x,y) is
     *         inside the bounds of <code>this</code>, <code>false</code>
     *         otherwise
     */
    public final boolean contains(final int x, final int y)
    {
        // The slot is empty after removeChildAt, so it is checked before testing bounds.
        return children[0] != null && super.contains(x, y);
    }
}
