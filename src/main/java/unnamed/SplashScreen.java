/*
 * Full-screen splash that shows one image at top centre and counts down 2700 from construction by
 * the update deltas. When the countdown first reaches zero, it starts a transition to layer 1.
 * Only after that does a key press or a tap (which forwards to keyPressed) change the state to 20.
 */
package unnamed;

import screens.GameMIDlet;

public final class SplashScreen extends Group implements KeyListener, Updatable, PointerListener {

    private short remainingTime;

    public SplashScreen() {
        super(10);
        remainingTime = 2700;

        setSize(GameView.screenWidth, GameView.screenHeight);

        ImageSprite image = new ImageSprite("/splash.png");
        // Anchor 17 is the image's top centre, so placing it at halfWidth centres it horizontally.
        image.alignTo(17);
        image.setAnchorOffset(GameView.halfWidth, 0);
        addChild(image);
    }


    public final void update(int delta) {
        // The guard makes the transition fire only once, on the update that crosses zero.
        if (remainingTime > 0) {
            remainingTime -= delta;

            if (remainingTime <= 0) {
                GameMIDlet.switchLayerWithTransition((byte) 1, 39, 0);
            }
        }
    }

    public final void keyPressed(int keyCode) {
        if (remainingTime <= 0) {
            GameMIDlet.changeState(20);
        }
    }

    public final void keyReleased(int keyCode) {
    }

    public final void onPointerDragged(int x, int y) {
    }

    public final void onPointerPressed(int x, int y) {
        keyPressed(0);
    }

    public final void onPointerReleased(int x, int y) {
    }
}
