package unnamed;

import screens.GameMIDlet;

public class ExitScreenAction implements Handler {

    private final GameMIDlet midlet;

    public ExitScreenAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void handle(LoadingScreen2 loadingScreen) {
        Thread.yield();

        GameScreen retry = new GameScreen();
        // Set the new game screen in the midlet
        GameMIDlet.setGameScreen(retry);

        LoadingScreen2.setRunning(loadingScreen, false);

        MidletBase.changeState(6);
    }
}
