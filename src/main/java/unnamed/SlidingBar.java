/*
 * Text label that scrolls its text sideways by changing offset3, the x offset the text is drawn
 * at. update moves that offset with a rate counter according to the mode: looping left, looping
 * right, or sliding between two limits with a pause at each end. The state decides whether it
 * moves at all. Mode and state are recomputed whenever the text or the size changes, because the
 * limits and the activity test depend on the text width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An advanced TextLabel which offsets its content left and/or right if the drawing area is not wide enough to hold
 * the text.
 */
public class SlidingBar extends TextLabel implements Updatable {

    /** Counter converting elapsed time into scroll distance. */
    protected final FixedRateCounter timer = new FixedRateCounter( 40 );

    /** The duration of the stops while alternating. */
    protected int period = 600;

    /** Current time before switching phases. */
    protected int phaseTimer;

    /** Current offset. */
    protected short offset3;

    /** Width of the whole text. */
    protected short span;

    /** Current phase. */
    protected byte phase;

    /** Scroll mode. */
    protected byte mode = 1;

    /** Activation state. */
    protected byte state = 0;

    /** Indicates whether scrolling is currently running. */
    protected boolean active;

    /**
     * Bounds for mode 4, set in setMode.
     */
    protected short leftLimit;
    protected short rightLimit;

    public SlidingBar( BitmapFont font, String text ) {
        super( font, text );
    }

    /**
     * Only modes 0, 1, 2 and 4 are stored; other values leave the mode unchanged. Mode 0 is
     * accepted, but update has no branch for it, so the text stays still.
     */
    public void setMode( byte mode ) {
        switch ( mode ) {
        case 0:
        case 1:
        case 2:
            break;
        case 4:
            phase = 0;
            // For text wider than the box, the offset runs from width - span up to 0: a box 100
            // wide with 150 of text gives -50 to 0. Narrower text runs from 0 to width - span, so
            // 60 of text gives 0 to 40. Phase 0 restarts the cycle moving left.
            if ( span > size.x ) {
                leftLimit = ( short ) ( size.x - span );
                rightLimit = 0;
            } else {
                leftLimit = 0;
                rightLimit = ( short ) ( size.x - span );
            }
            break;
        default:
            return;
        }

        this.mode = mode;
    }

    /**
     * State 0 always scrolls, 1 never scrolls, 2 scrolls only when the text is wider than the box,
     * and 3 only when it is narrower. Equal widths disable both 2 and 3, and other values are
     * ignored.
     */
    public void setState( byte state ) {
        switch ( state ) {
        case 0:
            active = true;
            break;
        case 1:
            active = false;
            break;
        case 2:
            active = ( span > getWidth() );
            break;
        case 3:
            active = ( span < getWidth() );
            break;
        default:
            return;
        }

        this.state = state;
    }

    public void update( int delta ) {
        if ( active ) {
            switch ( mode ) {
            case 1:
                // Scrolls left; once the whole text has gone past the left edge, it restarts at
                // the right edge.
                offset3 -= timer.accumulate( delta );
                if ( offset3 < -span )
                    offset3 = ( short ) size.x;

                break;

            case 2:
                // Scrolls right; once it reaches the right edge, it restarts just outside the left
                // edge.
                offset3 += timer.accumulate( delta );
                if ( offset3 >= size.x )
                    offset3 = ( short ) -span;

                break;

            case 4:
                // Phases cycle 0, 3, 1, 2: slide left to leftLimit, wait period ms, slide right to
                // rightLimit, wait, repeat. Any overshoot is clamped to the limit.
                switch ( phase ) {
                case 0: // toLeft
                    offset3 -= timer.accumulate( delta );
                    if ( offset3 <= leftLimit ) {
                        offset3 = leftLimit;
                        phaseTimer = period;
                        phase = 3;
                    }
                    break;

                case 1: // toRight
                    offset3 += timer.accumulate( delta );
                    if ( offset3 >= rightLimit ) {
                        offset3 = rightLimit;
                        phaseTimer = period;
                        phase = 2;
                    }
                    break;

                case 2: // rightWaiting
                    phaseTimer -= delta;
                    if ( phaseTimer <= 0 )
                        phase = 0;

                    break;

                case 3: // leftWaiting
                    phaseTimer -= delta;
                    if ( phaseTimer <= 0 )
                        phase = 1;

                    break;
                }
                break;
            }
        }
    }

    /**
     * When resize is set, setSize reapplies mode and state with the old span. They are applied
     * again here after span is measured from the new text.
     */
    public void setText( String label, boolean resize ) {
        super.setText( label, false );

        if ( resize )
            setSize( size.x, font.getHeight() );

        span = ( short ) font.measureWidth( text );
        setMode( mode );
        setState( state );
    }

    protected void paintContent( Graphics graphics ) {
        drawText( graphics, text, scratchPoint.x + offset3, scratchPoint.y );
    }

    /**
     * Limits and activity depend on the width, so they are recomputed after every resize.
     */
    public void setSize( int width, int height ) {
        super.setSize( width, height );
        setMode( mode );
        setState( state );
    }

    public void setOffset( int offset ) {
        this.offset3 = ( short ) offset;
    }

}
