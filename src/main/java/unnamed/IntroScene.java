/*
 * Plays a logo intro, then switches the application to another state. update adds each dt to
 * stateTicks and drives a state machine: START waits 600, and SLIDE_IN moves the light sprite
 * until its x reaches startX. SLIDE_OUT moves it back until x drops to stopX, and HOLD waits 2100
 * before calling MidletBase.changeState with the next scene. setSize anchors the logo near the
 * centre and derives every other position and both slide limits from it, and the constructor calls
 * it once all children exist.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IntroScene extends ChildContainer
        implements Selectable {
    
    private final int backgroundColor = 0x1A9DBA;
    private final FixedRateCounter motion;
    /**
     * slideDistance is the rate given to the motion counter and is negated for the return slide;
     * leftPadding puts stopX that far right of the logo's left edge.
     */
    private final int slideDistance, leftPadding;
    private int stopX, startX;
    /**
     * The lightOffset pair places gamesSprite and the gamesOffset pair places turtleSprite, both
     * relative to the logo's position.
     */
    private final short lightOffsetX, lightOffsetY, gamesOffsetX, gamesOffsetY;
    private final ImageSprite logoSprite;
    private final ImageSprite lightSprite;
    private final ImageSprite gamesSprite;
    private final ImageSprite turtleSprite;
    private final Rect clipRect = new Rect();
    private final BitmapFont creditsFont;
    private final FillPanel transparencyLayer;
    private final FillPanel backgroundLayer;
    private final byte STATE_START = 0;
    private final byte STATE_SLIDE_IN = 1;
    private final byte STATE_SLIDE_OUT = 2;
    private final byte STATE_HOLD = 3;
    private final byte STATE_END = 4;
    private final short holdFrames = 600;
    private final short endFrames = 2100;
    private byte state;
    private int stateTicks;
    private final TextView titleLabel;
    private final byte soundIndex, soundLoops;
    private final int nextScene;
    private final byte variant;
    private final FillPanel rootLayer;
    
    public IntroScene(int nextScreen, byte variant, String assetPrefix, int titleStringIndex, int soundIndex, int soundLoops) {
        super(10);
        rootLayer = new FillPanel(null);
        rootLayer.setSize(size);
        rootLayer.setFillColor(0);
        addChild(rootLayer);
        this.nextScene = nextScreen;
        this.soundIndex = (byte)soundIndex;
        this.soundLoops = (byte)soundLoops;
        logoSprite = new ImageSprite(assetPrefix + "nano.png");
        logoSprite.setOffset(logoSprite.getSize().x >> 1, 0);
        this.variant = variant;
        // Variant 0 selects one fixed layout, and any other value selects the second.
        if (variant == 0) {
            slideDistance = 115;
            leftPadding = 0;
            lightOffsetX = 26;
            lightOffsetY = 10;
            gamesOffsetX = 24;
            gamesOffsetY = -32;
        } else {
            slideDistance = 157;
            leftPadding = 8;
            lightOffsetX = 65;
            lightOffsetY = 25;
            gamesOffsetX = 59;
            gamesOffsetY = -69;
        }
        motion = new FixedRateCounter(slideDistance);
        lightSprite = new ImageSprite(assetPrefix + "light.png");
        // The light draws only inside clipRect, which setSize sets to the logo's rectangle, so it
        // shows only where it overlaps the logo.
        lightSprite.setClip(clipRect);
        backgroundLayer = new FillPanel(null);
        backgroundLayer.setFillColor(backgroundColor);
        backgroundLayer.setSize(logoSprite.getSize());
        addChild(backgroundLayer);
        addChild(lightSprite);
        addChild(logoSprite);
        gamesSprite = new ImageSprite(assetPrefix + "games.png");
        // Provisional positions; setSize at the end of the constructor recomputes them once the
        // logo is anchored.
        gamesSprite.setPosition(logoSprite.getPosition().x + lightOffsetX, logoSprite.getPosition().y + lightOffsetY);
        addChild(gamesSprite);
        turtleSprite = new ImageSprite(assetPrefix + "turtle.png");
        turtleSprite.setPosition(logoSprite.getPosition().x + gamesOffsetX, logoSprite.getPosition().y + gamesOffsetY);
        addChild(turtleSprite);
        creditsFont = BitmapFont.loadVariable(assetPrefix + "font_credits.png", assetPrefix + "font_credits.dat");
        titleLabel = new TextView(creditsFont, MidletBase.getString(titleStringIndex), GameView.screenWidth * 3 >> 2, null);
        addChild(titleLabel);
        transparencyLayer = new FillPanel(new ImageSprite(assetPrefix + "transparency.png"));
        addChild(transparencyLayer);
        setSize(GameView.screenWidth, GameView.screenHeight);
        setState(STATE_START);
    }
    
    private final void setState(int newState) {
        switch (newState) {
            case STATE_START: {
                break;
            }
            case STATE_SLIDE_IN: {
                // Entering SLIDE_IN plays the sound if soundIndex is non-negative and hides the
                // overlay. It then falls into the SLIDE_OUT branch, where the rate is negated only
                // when SLIDE_OUT itself is requested.
                if (soundIndex >= 0)
                    AudioManager.playInThread(soundIndex, soundLoops);
                transparencyLayer.setVisible(false);
            }
            // fall through
            case STATE_SLIDE_OUT: {
                if (newState == STATE_SLIDE_OUT)
                    motion.setRate(-slideDistance);
                break;
            }
            case STATE_HOLD: {
                break;
            }
            case STATE_END: {
                break;
            }
            // Unknown values leave state and stateTicks unchanged; every accepted state restarts
            // stateTicks at 0.
            default:
                return;
        }
        this.state = (byte)newState;
        this.stateTicks = 0;
    }
    
    public final void update(int dt) {
        super.update(dt);
        stateTicks += dt;
        switch (state) {
            case STATE_START: {
                if (stateTicks >= holdFrames) setState(state + 1);
                break;
            }
            case STATE_SLIDE_IN: {
                lightSprite.translate(motion.accumulate(dt), 0);
                // Sliding ends on position rather than time, and the sprite is clamped to the
                // exact limit, so the next state starts there whatever the overshoot from a large
                // dt.
                if (lightSprite.getPosition().x >= startX) {
                    lightSprite.setPosition(startX, lightSprite.getPosition().y);
                    setState(state + 1);
                }
                break;
            }
            case STATE_SLIDE_OUT: {
                lightSprite.translate(motion.accumulate(dt), 0);
                if (lightSprite.getPosition().x <= stopX) {
                    lightSprite.setPosition(stopX, lightSprite.getPosition().y);
                    setState(state + 1);
                }
                break;
            }
            case STATE_HOLD: {
                if (stateTicks >= endFrames) {
                    // END is set before the application state changes, and END does nothing on
                    // later updates.
                    setState(STATE_END);
                    MidletBase.changeState(nextScene);
                }
                break;
            }
            case STATE_END:
            default:
                break;
        }
    }
    
    public final void select() { }
    
    public final void deselect() { }
    
    public final void moveTo(int x, int y) {
        // Resizes only when the given values differ from the current size.
        if (x != size.x || y != size.y) setSize(x, y);
    }
    
    public final void setSize(int x, int y) {
        super.setSize(x, y);
        final int halfX = x >> 1;
        final int halfY = y >> 1;
        rootLayer.setSize(size);
        if (variant == 0) {
            // Variant 0 anchors the logo 6 pixels above the centre.
            logoSprite.setAnchorOffset(halfX, halfY - 6);
        } else {
            logoSprite.setAnchorOffset(halfX, halfY);
        }
        // These values are derived after the logo is anchored; the light starts just left of the
        // logo, so a logo at x 40 and a light 30 wide put it at 10.
        clipRect.set(logoSprite.getX(), logoSprite.getY(), logoSprite.getWidth(), logoSprite.getHeight());
        stopX = logoSprite.getPosition().x + leftPadding;
        startX = logoSprite.getPosition().x + logoSprite.getSize().x;
        lightSprite.setPosition(logoSprite.getPosition().x - lightSprite.getSize().x, logoSprite.getPosition().y);
        backgroundLayer.setPosition(logoSprite.getPosition());
        gamesSprite.setPosition(logoSprite.getPosition().x + lightOffsetX, logoSprite.getPosition().y + lightOffsetY);
        turtleSprite.setPosition(logoSprite.getPosition().x + gamesOffsetX, logoSprite.getPosition().y + gamesOffsetY);
        // The title is wrapped at three quarters of the width, resized to its text height and
        // anchored by its bottom centre at the bottom middle of the scene.
        titleLabel.setSize((size.x * 3) >> 2, 0);
        titleLabel.layout(false);
        titleLabel.setSize(titleLabel.getWidth(), titleLabel.getTotalHeight());
        titleLabel.alignTo(Graphics.BOTTOM | Graphics.HCENTER);
        titleLabel.setAnchorOffset(size.x >> 1, size.y);
        transparencyLayer.setSize(x, y);
    }
    
}
