package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * Widget that draws a single image, optionally with a transform.
 */
public class ImageSprite extends Widget
{
    /**
     * The image rendered by <code>this</code>.
     */
    protected final Image image;

    /**
     * The full width of the image that <code>this</code> was constructed using;
     * maintained for efficiency.
     */
    protected final short width;

    /**
     * The full height of the image that <code>this</code> was constructed using;
     * maintained for efficiency.
     */
    protected final short height;

    /**
     * Wrap a single image.
     *
     * @param image the bitmap to render
     */
    public ImageSprite(final Image image)
    {
        this.image = image;
        // Dimensions are read from the image once and stored as shorts.
        width = (short) image.getWidth();
        height = (short) image.getHeight();
        setSize(width, height);
    }

    /**
     * Create a new image class using the given image resource path.
     *
     * @param path path of the image resource to load
     */
    public ImageSprite(final String path)
    {
        this(ImageLoader.loadImage(path));
        System.gc();
    }

    /**
     * Shallow copy constructor.
     *
     * @param other the sprite to duplicate
     */
    public ImageSprite(final ImageSprite other)
    {
        // Shares the same Image instance with the other sprite.
        this(other.image);
    }

    /*
     * (non-Javadoc)
     *
     * @see unnamed.Widget#paintContent(javax.microedition.lcdui.Graphics)
     */
    protected void paintContent(final Graphics g)
    {
        // With no flags the image is drawn directly. Otherwise the whole image is drawn through
        // drawRegion with the transform. Anchor 0 means TOP | LEFT.
        if (flags == 0)
        {
            g.drawImage(image, scratchPoint.x, scratchPoint.y, 0);
        }
        else
        {
            g.drawRegion(image, 0, 0, width, height, transform, scratchPoint.x, scratchPoint.y, 0);
        }
    }
}
