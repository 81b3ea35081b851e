package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Rectangle outline, used as a simple bounding box.
 */
public class ColorRectangle extends Widget
{
    /**
     * The color of the outline.
     */
    private int color;

    /**
     * <p>
     * Empty default constructor.
     */
    public ColorRectangle()
    {
    }

    /**
     * <p>
     * Initialize with the given color.
     * 
     * @param rgb the color of the rectangle in 0xRRGGBB form
     */
    public ColorRectangle(final int rgb)
    {
        setColor(rgb);
    }

    /**
     * <p>
     * Set the color <code>this</code>.
     * 
     * @param rgb the color of the rectangle in 0xRRGGBB form
     */
    public final void setColor(final int rgb)
    {
        color = rgb;
    }

    protected void paintContent(Graphics g)
    {
        g.setColor(color);
        // drawRect covers width + 1 by height + 1 pixels, so one is subtracted to keep the outline
        // inside the size. Example: a 10x10 size draws pixels 0 to 9.
        g.drawRect(scratchPoint.x, scratchPoint.y, size.x - 1, size.y - 1);
    }
}
