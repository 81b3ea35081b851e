/*
 * A loading-screen handler. It yields the thread, registers a fresh GameScreen with GameMIDlet,
 * stops the loading label and then switches to state 6.
 */
package unnamed;

import screens.GameMIDlet;

public class ExitScreenAction implements Handler {

    private final GameMIDlet midlet;

    public ExitScreenAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void handle(LoadingLabel loadingScreen) {
        Thread.yield();

        GameScreen retry = new GameScreen();
        // Set the new game screen in the midlet
        GameMIDlet.setGameScreen(retry);

        LoadingLabel.setRunning(loadingScreen, false);

        MidletBase.changeState(6);
    }
}
