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

    public final void handle( LoadingScreen2 currentScene ) {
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

        LoadingScreen2.setRunning( currentScene, false );

        MidletBase.changeState( 4 );
    }

}
