/*
 * Paints a one-pixel border around its box in one of five styles: a flat rectangle, two-tone
 * footer and header frames built from an outer rectangle plus an inner frame, and three-tone
 * bevels for the top-left and bottom-right. setStyle stores the style and can reset the padding to
 * the border's thickness. setOrigin swaps a style for its mirror, so the lit edges follow the side
 * the frame is placed on. paintContent reads color and style on every paint, so a change shows on
 * the next repaint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Frame border decoration container.
 */
public class BevelFrame extends BoxWidget {

    /** Drawn style. */
    protected byte style;

    /** Drawing color. */
    protected int color;

    public BevelFrame() {
        super( 0 );
    }

    public BevelFrame( int color ) {
        this();
        setColor( color );
    }

    /**
     * All drawing is relative to scratchPoint. MIDP drawRect with a width of w covers w + 1
     * pixels, so size.x - 1 fills the box exactly and a width or height of 0 draws a single line.
     * A style outside 0 to 4 draws nothing.
     */
    public void paintContent( Graphics graphics ) {
        graphics.setColor( color );

        switch ( style ) {
        case 0: // flat
            graphics.drawRect( scratchPoint.x, scratchPoint.y, size.x - 1, size.y - 1 );
            break;

        case 1: // footer
            // The footer's outer rectangle in the base color stops one pixel short of the right
            // and bottom edges; the inner frame then fills those edges in the blended tone.
            graphics.drawRect( scratchPoint.x, scratchPoint.y, size.x - 2, size.y - 2 );
            graphics.setColor( blendColor( color, -60 ) );
            drawInnerFrame( graphics );
            break;

        case 2: // header
            // The header draws the same shapes as the footer with the tones swapped: the inner
            // frame in the base color and the outer rectangle in the blended one.
            drawInnerFrame( graphics );
            graphics.setColor( blendColor( color, -60 ) );
            graphics.drawRect( scratchPoint.x, scratchPoint.y, size.x - 2, size.y - 2 );
            break;

        case 3: // beveled top-left
            // Bevels use three tones, the base color, blendColor with -60 and blendColor with
            // -120, each drawn as two-pixel or single-pixel lines along opposite edges.
            graphics.drawRect( scratchPoint.x, scratchPoint.y, size.x - 2, 1 );
            graphics.drawRect( scratchPoint.x, scratchPoint.y + 2, 1, size.y - 2 );
            graphics.setColor( blendColor( color, -60 ) );
            graphics.drawRect( scratchPoint.x + size.x - 2, scratchPoint.y + 1, 0, size.y - 4 );
            graphics.drawRect( scratchPoint.x + 1, scratchPoint.y + size.y - 2, size.x - 3, 0 );
            graphics.setColor( blendColor( color, -120 ) );
            graphics.drawRect( scratchPoint.x + size.x - 1, scratchPoint.y, 0, size.y );
            graphics.drawRect( scratchPoint.x, scratchPoint.y + size.y - 1, size.x - 1, 0 );
            break;

        case 4: // beveled bottom-right
            graphics.drawRect( scratchPoint.x, scratchPoint.y + size.y - 2, size.x - 2, 1 );
            graphics.drawRect( scratchPoint.x + size.x - 2, scratchPoint.y + 1, 1, size.y - 2 );
            graphics.setColor( blendColor( color, -60 ) );
            graphics.drawRect( scratchPoint.x, scratchPoint.y, 0, size.y );
            graphics.drawRect( scratchPoint.x + 1, scratchPoint.y, size.x, 0 );
            graphics.setColor( blendColor( color, -120 ) );
            graphics.drawRect( scratchPoint.x + 1, scratchPoint.y + 1, 0, size.y - 3 );
            graphics.drawRect( scratchPoint.x + 2, scratchPoint.y + 1, size.x - 4, 0 );
            break;
        }
    }

    /**
     * Draws top and left lines one pixel in, and bottom and right lines on the outermost row and
     * column. For a 10x6 box the top line is 7 pixels long at x offset 1, and the right line is 6
     * pixels tall at x offset 9.
     */
    private final void drawInnerFrame( Graphics graphics ) {
        graphics.drawRect( scratchPoint.x + 1, scratchPoint.y + 1, size.x - 4, 0 );
        graphics.drawRect( scratchPoint.x + 1, scratchPoint.y + 1, 0, size.y - 4 );
        graphics.drawRect( scratchPoint.x, scratchPoint.y + size.y - 1, size.x - 2, 0 );
        graphics.drawRect( scratchPoint.x + size.x - 1, scratchPoint.y, 0, size.y - 1 );
    }

    public void setColor( int rgb ) {
        color = rgb;
    }

    /**
     * The style is stored even when it is not 0 to 4, but then the padding is left alone and
     * nothing is painted. With updatePadding set, the flat style gets 1 on every side and the
     * others get 2, matching the thickness of their borders.
     */
    public void setStyle( int newStyle, boolean updatePadding ) {
        style = (byte) newStyle;
        switch ( newStyle ) {
        case 0:
            if ( updatePadding )
                setBounds( 1, 1, 1, 1 );

            break;

        case 1:
        case 2:
        case 3:
        case 4:
            if ( updatePadding )
                setBounds( 2, 2, 2, 2 );

            break;
        }
    }

    /**
     * Shorthand that always resets the padding along with the style.
     */
    public final void applyStyle( int newStyle ) {
        setStyle( newStyle, true );
    }

    public void setOrigin( int origin ) {
        // The superclass is updated first. Then a footer or header, or one of the two bevels, is
        // swapped for its counterpart: origin 2 turns footer into header and top-left into
        // bottom-right, and origin 0 or 1 does the reverse. Repeating a call with the same origin
        // leaves the style as it is, so it never toggles back.
        super.setOrigin( origin );

        switch ( style ) {
        case 1: // footer
            switch ( origin ) {
            case 2:
                applyStyle( 2 ); // header
                break;
            }
            break;
        case 2: // header
            switch ( origin ) {
            case 0:
            case 1:
                applyStyle( 1 ); // footer
            }

            break;

        case 3: // beveled top-left
            switch ( origin ) {
            case 2:
                applyStyle( 4 );
                break;
            }
            break;

        case 4: // beveled bottom-right
            switch ( origin ) {
            case 0:
            case 1:
                applyStyle( 3 );
                break;
            }
            break;
        }
    }

}
