/*
 * Runs a screen transition. enter captures the current screen, installs this scene as the screen
 * and starts a three-stage animation driven by update. In stage 1 drops slide down from source
 * images in evenly spaced columns. In stage 2 a surface rises from the bottom and clips the old
 * screen above it. In stage 3 the target is swapped in and the surface falls, uncovering it, and
 * stage 0 hands the screen to the target. rootLayer holds the screen shown under the effect,
 * clipped by fillLayer, and a lock shared by enter, setState and paintContent keeps painting apart
 * from child swaps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

/**
 * <p><i>A drop scene effect that causes a drop of "water" to fall from view or revealing the next scene.</i></p>
 * <p>This scene ensures that the currently selected screen is only switched at the best point of time: when it is
 * fully obscured.</p>
 */
public final class DropScene extends ChildContainer implements Selectable, KeyListener, PointerListener {

    /**
     * setSize derives baseY from half the height, and it feeds the stage 1 wave. offsetY is the
     * wave value before MathUtil.toPixels, and timeAccum is the elapsed stage 1 time.
     */
    private int baseY;
    private int offsetY;
    private int timeAccum;

    /**
     * Current stage: 0 done, 1 first fall, 2 rising, 3 second fall.
     */
    private byte state;
    /**
     * previous is the screen being left and target is the screen to show; stage 0 clears both.
     */
    private Widget previous;
    private Widget target;

    /**
     * Clip rectangle of rootLayer; its height sets how much of the screen under the effect stays
     * visible.
     */
    private final Rect fillLayer = new Rect();
    private final ChildContainer spriteLayer;
    private final ChildContainer rootLayer = new ChildContainer( 1 );

    private final ImageSprite[] sourceImages;
    private final FillPanel[] middleSprites;
    private final AnimatedSprite[] dropSprites;

    private final FixedRateCounter riseTimer = new FixedRateCounter();
    private final FixedRateCounter fallTimer = new FixedRateCounter();

    /**
     * Height of the surface image; spriteLayer is made this much taller than the screen.
     */
    private final byte dropHeight;

    private final ThreadLock lock = new ThreadLock();

    /**
     * exitTarget is the view mode passed to GameMIDlet.setViewMode in stage 3. restartOnExit makes
     * stage 3 restart the target's level.
     */
    private byte exitTarget;
    private final FillPanel glowSprite;
    private final TiledPatternFill surfaceSprite;
    private boolean restartOnExit;

    public DropScene() {
        super( 30 );

        rootLayer.setClip( fillLayer );
        addChild( rootLayer );

        // The surface and the glow share spriteLayer, so moving that one layer moves both. The
        // glow starts half a surface height down.
        ImageSprite surfaceImage = new ImageSprite( "/surface.png" );

        spriteLayer = new ChildContainer( 4 );
        addChild( spriteLayer );

        surfaceSprite = new TiledPatternFill( surfaceImage, GameView.screenWidth >> 2, 0 );
        surfaceSprite.setPattern( 2 );
        surfaceSprite.setSize( 0, surfaceImage.getHeight() );
        dropHeight = ( byte ) surfaceSprite.getHeight();
        spriteLayer.addChild( surfaceSprite );

        glowSprite = new FillPanel( 0xFFFBDD );
        glowSprite.setPosition( 0, dropHeight >> 1 );
        spriteLayer.addChild( glowSprite );

        spriteLayer.setOffset( 0, dropHeight );

        // Landscape screens get three drop columns and others get one. The three arrays always
        // have the same length, and index i ties a source, a middle and a drop together.
        byte count = ( byte ) ( ( GameView.screenWidth > GameView.screenHeight ) ? 3 : 1 );
        sourceImages = new ImageSprite[ count ];
        middleSprites = new FillPanel[ count ];
        dropSprites = new AnimatedSprite[ count ];

        for ( byte i = 0; i < count; ++i ) {
            ImageSprite sourceImage = new ImageSprite( "/source.png" );
            sourceImages[ i ] = sourceImage;
            sourceImage.alignTo( Graphics.BOTTOM | Graphics.HCENTER );
            addChild( sourceImage );
        }

        for ( byte i = 0; i < count; ++i ) {
            FillPanel middleSprite = new FillPanel( new ImageSprite( "/middle.png" ) );
            middleSprites[ i ] = middleSprite;
            middleSprite.setSize( middleSprite.getChild().getWidth(), 0 );
            middleSprite.alignTo( Graphics.BOTTOM | Graphics.HCENTER );
            addChild( middleSprite );
        }

        // One template is loaded, and each drop is built from it.
        AnimatedSprite dropTemplate = new AnimatedSprite( "/drop" );

        for ( byte i = 0; i < count; ++i ) {
            AnimatedSprite dropSprite = new AnimatedSprite( dropTemplate );
            dropSprites[ i ] = dropSprite;
            dropSprite.alignTo( Graphics.BOTTOM | Graphics.HCENTER );
            addChild( dropSprite );
        }

        // Sizing comes last because setSize lays out the columns using every sprite created above.
        setSize( GameView.screenWidth, GameView.screenHeight );
    }

    /**
     * @param restartOnExit if true and <code>nextWidget</code> is an instance of <code>GameScreen</code> its level will be restarted on exit
     */
    public final synchronized void enter( Widget nextWidget, byte nextViewMode, boolean restartOnExit ) {
        // setState takes the same lock itself, so it is called only after the release below.
        lock.acquire();

        exitTarget = nextViewMode;

        this.restartOnExit = restartOnExit;

        // moveTo resizes only when the screen size differs from the current one.
        moveTo( GameView.screenWidth, GameView.screenHeight );
        // Drops child 0 of rootLayer before the current screen is added to it.
        rootLayer.removeChildAt( 0 );

        previous = GameView.getInstance().getScreen();
        // When entered while already running, the scene itself is the current screen. It is not
        // kept as previous, so nothing shows under the effect until stage 3.
        if ( previous == this )
            previous = null;

        target = nextWidget;
        if ( previous != null )
            rootLayer.addChild( previous );

        GameView.getInstance().setScreen( this );

        lock.release();

        setState( (byte) 1 );
    }

    public final synchronized void setState( byte nextState ) {
        lock.acquire();

        this.state = nextState;

        switch ( state ) {
        case 0: // done
            // Disposal errors are swallowed so the hand-over to target still happens. Clips are
            // reset so neither screen keeps one from the effect.
            if ( previous != null ) {
                try {
                    if ( previous instanceof InteractiveWidget )
                        ( (InteractiveWidget) previous ).dispose();
                } catch ( Exception exc ) {
                    // ignored
                }

                previous.setClip( null );
                previous = null;
            }

            target.setClip( null );
            GameView.getInstance().setScreen( target );
            target = null;

            rootLayer.removeChildAt( 0 );
            break;

        case 1: // first fall
            // The rate comes from the source height; for example, a 48-pixel source gives 48 *
            // 1000 / 480 = 100.
            riseTimer.setRate( sourceImages[ 0 ].getHeight() * 1000 / 480 );

            for ( byte i = 0; i < dropSprites.length; i++ ) {
                dropSprites[ i ].setSequence( 0 );
                // The anchor offset is pinned to the drop's current absolute x.
                dropSprites[ i ].setAnchorOffset( dropSprites[ i ].getAbsoluteX(), 0 );
            }

            timeAccum = 0;
            updateDrops();
            // The surface is parked below the screen by two thirds of a drop's height, ready to
            // rise in stage 2. The clip shows the whole old screen.
            spriteLayer.setPosition( 0, size.y + ( ( dropSprites[ 0 ].getHeight() << 1 ) / 3 ) );
            fillLayer.set( 0, 0, size.x, size.y );
            break;

        case 2: // rising
            // The same rate is negated so the source images move back up.
            riseTimer.setRate( -sourceImages[ 0 ].getHeight() * 1000 / 480 );

            for ( byte i = 0; i < dropSprites.length; i++ ) {
                dropSprites[ i ].setSequence( 1 );
                dropSprites[ i ].setPosition( dropSprites[ i ].getX(), size.y );
            }

            // The sign of the fall rate sets the direction: negative here so the surface rises,
            // positive in stage 3 so it falls. Math.abs keeps the magnitude computed in setSize.
            fallTimer.setRate( -Math.abs( fallTimer.getRate() ) );
            break;

        case 3: // second fall
            if ( restartOnExit && target instanceof GameScreen )
                ( (GameScreen) target ).restartLevel();

            // The target replaces the old screen under the effect. With the clip emptied, it stays
            // hidden until the surface drops.
            rootLayer.replaceChild( target, 0 );
            GameMIDlet.setViewMode( exitTarget );

            for ( byte i = 0; i < dropSprites.length; i++ ) {
                dropSprites[ i ].setSequence( 1 );
                dropSprites[ i ].setPosition( dropSprites[ i ].getX(), -dropSprites[ i ].getHeight() );
            }

            fallTimer.setRate( Math.abs( fallTimer.getRate() ) );
            spriteLayer.setPosition( 0, -dropHeight );
            fillLayer.set( 0, 0, 0, 0 );
            break;
        }

        lock.release();
    }

    /**
     * Each frame advances the current stage and calls setState within the same frame once that
     * stage's end test holds.
     */
    public final void update( int msDelta ) {
        super.update( msDelta );

        switch ( state ) {
        case 1:
            // Time is capped at 1000 ms per frame, so a long pause cannot push the wave far ahead.
            timeAccum += MathUtil.min( msDelta, 1000 );
            offsetY = MathUtil.wave( baseY, timeAccum ) + MathUtil.wave( 13394506, MathUtil.wave( timeAccum, timeAccum ) );

            int step = riseTimer.accumulate( msDelta );
            // Drops are placed their own height above the converted wave offset, so they come in
            // from above the screen.
            int dy = -dropSprites[ 0 ].getHeight() + MathUtil.toPixels( offsetY );

            for ( byte i = 0; i < dropSprites.length; ++i ) {
                dropSprites[ i ].setPosition( dropSprites[ i ].getX(), dy );
                sourceImages[ i ].translate( 0, step );
            }

            updateDrops();

            // the drop has reached the bottom of the screen
            if ( ( dropSprites[ 0 ].getY() >= size.y ) )
                setState( (byte) 2 );

            break;

        case 2:
            spriteLayer.translate( 0, fallTimer.accumulate( msDelta ) );

            for ( byte i = 0; i < dropSprites.length; ++i )
                dropSprites[ i ].setPosition( dropSprites[ i ].getX(), spriteLayer.getY() - ( dropSprites[ i ].getHeight() / 3 ) );

            updateDrops();
            // The clip keeps only the part of the old screen above the surface.
            fillLayer.set( 0, 0, size.x, spriteLayer.getAbsoluteY() );

            // the surface has risen above the screen
            if ( spriteLayer.getY() < -dropHeight )
                setState( (byte) 3 );

            break;

        case 3:
            spriteLayer.translate( 0, fallTimer.accumulate( msDelta ) );
            // The clip grows with the falling surface and uncovers the target above it. With the
            // surface at absolute y 100, the top 100 rows show.
            fillLayer.set( 0, 0, size.x, spriteLayer.getAbsoluteY() );

            // the surface has dropped below the screen
            if ( spriteLayer.getY() >= size.y )
                setState( (byte) 0 );

            break;
        }
    }

    /**
     * For each column, keeps the source above its drop and stretches the middle strip between
     * them. If the source's bottom would pass the drop's top, the source is pulled up so they
     * meet; otherwise a source at or below y 0 is pinned to 0. The middle starts at the source's
     * bottom and reaches the drop. A source at 0 that is 20 tall with the drop at 70 gives a
     * middle at 20 that is 50 tall.
     */
    private final void updateDrops() {
        for ( byte i = 0; i < dropSprites.length; ++i ) {
            AnimatedSprite drop = dropSprites[ i ];
            ImageSprite source = sourceImages[ i ];
            FillPanel middle = middleSprites[ i ];

            if ( source.getY() >= ( drop.getY() - source.getHeight() ) )
                source.setPosition( source.getX(), drop.getY() - source.getHeight() );
            else if ( source.getY() >= 0 )
                source.setPosition( source.getX(), 0 );

            middle.setPosition( middle.getX(), source.getY() + source.getHeight() );
            middle.setSize( middle.getWidth(), drop.getY() - middle.getY() );
        }
    }

    protected final void paintContent( Graphics graphics ) {
        // Painting holds the lock, so it never runs while enter or setState swap rootLayer's
        // child.
        lock.acquire();
        super.paintContent( graphics );
        lock.release();
    }

    /**
     * A key press skips ahead a stage; stage 0 ignores keys.
     */
    public final void keyPressed( int keyCode ) {
        switch ( state ) {
        case 1:
            setState( (byte) 2 );
            break;
        case 2:
            setState( (byte) 3 );
        case 3:
            setState( (byte) 0 );
            break;
        }
    }

    public final void setSize( int width, int height ) {
        super.setSize( width, height );

        baseY = MathUtil.baseline( height >> 1 );
        rootLayer.setSize( size );

        // spriteLayer is one surface height taller than the screen, so the surface can pass fully
        // above or below it.
        spriteLayer.setSize( width, height + dropHeight );
        glowSprite.setSize( size.x, spriteLayer.getHeight() );
        surfaceSprite.setSize( size.x, surfaceSprite.getHeight() );

        // Columns split the width evenly. With 3 sources count is 4, so a 480-wide screen puts
        // them at 120, 240 and 360, and the middle and the drop are anchored 1 and 2 pixels
        // further right.
        int count = sourceImages.length + 1;

        for ( byte i = 0; i < sourceImages.length; ++i ) {
            int x = width * ( 1 + i ) / count;

            sourceImages[ i ].setAnchorOffset( x, 0 );
            middleSprites[ i ].setAnchorOffset( x + 1, 0 );
            dropSprites[ i ].setAnchorOffset( x + 2, 0 );
        }

        // Fall speed scales with the layer height; for example, 320 + 16 = 336 gives 336 * 1000 /
        // 1050 = 320.
        fallTimer.setRate( spriteLayer.getHeight() * 1000 / 1050 );
    }

    public final void keyReleased( int keyCode ) {
        // not used
    }

    public final void select() {
        // not needed
    }

    public final void deselect() {
        // not needed
    }

    /**
     * Skips setSize and its layout and rate work when the size is unchanged.
     */
    public final void moveTo( int width, int height ) {
        if ( width != size.x || height != size.y )
            setSize( width, height );
    }

    public final void onPointerDragged( int x, int y ) {
        // ignored
    }

    public final void onPointerPressed( int x, int y ) {
        // A tap acts like a key press and skips the current stage.
        keyPressed( 0 );
    }

    public final void onPointerReleased( int x, int y ) {
        // ignored
    }
}
