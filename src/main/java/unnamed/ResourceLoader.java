/*
 * Loads the game's static resources in a fixed order when handle is called, logging a step number
 * after each one. It then stops the loading label and changes the midlet state.
 */
package unnamed;

import screens.GameMIDlet;

/**
 * Static resource loader.
 */
public class ResourceLoader implements Handler {

    private final GameMIDlet midlet;

    public ResourceLoader( GameMIDlet midlet ) {
        this.midlet = midlet;
    }

    public final void handle( LoadingLabel currentScene ) {
        // Yields give other threads a chance to run between the loading steps.
        Thread.yield();

        Fruit.loadImages();
        GameMIDlet.logStep( 23 );

        RainEffect.loadEffect();
        GameMIDlet.logStep( 24 );

        ScrollBar.loadScrollImages();
        GameMIDlet.logStep( 25 );

        Thread.yield();

        GameScreen.initStatics();
        GameMIDlet.logStep( 26 );

        LoadingLabel.setRunning( currentScene, false );

        MidletBase.changeState( 4 );
    }

}
