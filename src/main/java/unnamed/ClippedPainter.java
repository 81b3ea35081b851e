package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * <p>
 * Copy of an {@link AnimatedSprite} that exposes painting its content at its
 * own position through {@link #paintClipped(Graphics)}.
 */
public final class ClippedPainter extends AnimatedSprite
{
    /**
     * <p>
     * Copy the given sprite.
     * 
     * @param model the model to copy
     */
    public ClippedPainter(final AnimatedSprite model)
    {
        super(model);
    }

    /**
     * <p>
     * Paint the content offset by this sprite's position, if visible.
     * 
     * @param g the graphics context to paint
     */
    public final void paintClipped(final Graphics g)
    {
        // Invisible sprites paint nothing and leave scratchPoint untouched.
        if (visible)
        {
            // Offset the drawing origin by the position while painting
            scratchPoint.translate(position);
            paintContent(g);
            // Undo the offset so later paints start from the same origin as before.
            scratchPoint.subtract(position);
        }
    }
}
