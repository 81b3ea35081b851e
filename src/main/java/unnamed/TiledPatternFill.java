package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Scrolling tiled background filler; supports horizontal scrolling, vertical
 * scrolling, combined scrolling and checkerboard patterns.
 */
public final class TiledPatternFill extends FillPanel
{
    /**
     * The encoded background pattern.
     */
    private byte pattern;

    /**
     * The current scroll offset of the tiles.
     */
    private final Point offset2 = new Point();

    /**
     * The horizontal scroll speed of the current pattern.
     */
    private final FixedRateCounter xSpeed = new FixedRateCounter();

    /**
     * The vertical scroll speed of the current pattern.
     */
    private final FixedRateCounter ySpeed = new FixedRateCounter();

    /**
     * <p>
     * Initialize a tiled background with the given tile sprite and speeds.
     * 
     * @param sprt the tiled sprite to display in <code>this</code>
     * @param x the initial horizontal speed in logical pixels per second
     * @param y the initial vertical speed in logical pixels per second
     */
    public TiledPatternFill(final Widget sprt, final int x, final int y)
    {
        super(sprt);
        setSpeed(x, y);
    }

    /*
     * (non-Javadoc)
     * 
     * @see unnamed.FillPanel#update(int)
     */
    public final void update(final int millis)
    {
        super.update(millis);
        // Pattern 0 never accumulates, so its offset stays fixed.
        if (pattern != 0)
        {
            int dx = xSpeed.accumulate(millis);
            int dy = ySpeed.accumulate(millis);
            switch (pattern)
            {
                case 1:
                case 2:
                {
                    // Horizontal wrapping or checkerboard offset
                    offset2.x = (offset2.x + dx) % child.getWidth();
                    break;
                }
                case 3:
                case 4:
                {
                    // Vertical wrapping or checkerboard offset
                    offset2.y = (offset2.y + dy) % child.getHeight();
                    break;
                }
                case 5:
                {
                    // Repetitive offset positioning (animated)
                    offset2.x = (offset2.x + dx) % child.getWidth();
                    offset2.y = (offset2.y + dy) % child.getHeight();
                    break;
                }
            }
        }
    }

    /**
     * <p>
     * Set the current background pattern.
     * 
     * @param brush the new pattern, 0 to 5; -1 picks a random one, other
     *            values are ignored
     */
    public final void setPattern(int brush)
    {
        if (brush == -1)
        {
            brush = (byte) MathUtil.random(6);
        }
        switch (brush)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            {
                // Reverse each speed with a 50% chance
                if (MathUtil.random(100) < 50)
                {
                    xSpeed.setRate(-xSpeed.getRate());
                }
                if (MathUtil.random(100) < 50)
                {
                    ySpeed.setRate(-ySpeed.getRate());
                }
                pattern = (byte) brush;
                break;
            }
            default:
            {
                break;
            }
        }
    }

    /**
     * <p>
     * Set the horizontal and vertical scroll rate for the current pattern.
     * 
     * @param rateX the horizontal scroll rate in logical pixels per second
     * @param rateY the vertical scroll rate in logical pixels per second
     */
    public final void setSpeed(final int rateX, final int rateY)
    {
        xSpeed.setRate(rateX);
        ySpeed.setRate(rateY);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * unnamed.FillPanel#paintContent(javax.microedition.lcdui.Graphics)
     */
    protected final void paintContent(Graphics g)
    {
        Point s = child.getSize();
        int i = 0;
        boolean p = false;
        switch (pattern)
        {
            case 2:
            {
                // Horizontal checkerboard pattern
                i = -Math.abs(offset2.y);
                while (i < size.y)
                {
                    p = !p;
                    int j = -Math.abs(p ? -offset2.x : offset2.x - s.x);
                    while (j < size.x)
                    {
                        child.setAnchorOffset(j, i);
                        child.paint(g);
                        j += s.x;
                    }
                    i += s.y;
                }
                break;
            }
            case 4:
            {
                // Vertical checkerboard pattern
                i = -Math.abs(offset2.x);
                while (i < size.x)
                {
                    p = !p;
                    int j = -Math.abs(p ? -offset2.y : offset2.y - s.y);
                    while (j < size.y)
                    {
                        child.setAnchorOffset(i, j);
                        child.paint(g);
                        j += s.y;
                    }
                    i += s.x;
                }
                break;
            }
            default:
            {
                // Default continuous repetitive rendering, moving with the sign of the offset
                i = offset2.y >= 0 ? -offset2.y : -s.y - offset2.y;
                while (i < size.y)
                {
                    int j = offset2.x >= 0 ? -offset2.x : -s.x - offset2.x;
                    while (j < size.x)
                    {
                        child.setAnchorOffset(j, i);
                        child.paint(g);
                        j += s.x;
                    }
                    i += s.y;
                }
                break;
            }
        }
    }
}
