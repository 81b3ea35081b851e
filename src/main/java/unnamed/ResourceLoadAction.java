/*
 * A loading-screen handler that prepares resources in order. It starts audio with six MIDI paths
 * and loads the score-bar images. On low-memory devices it loads only the fruit images; otherwise
 * it loads the menu toggle assets and a DropScene transition. It then creates the background view
 * and three PursuitBehavior navigators with IDs 0, 1 and 2, and binds soft keys 0 and 2 to the
 * first and third. Finally it stops the loading label and switches to state 0. Thread.yield
 * between heavy steps lets other threads run while loading.
 */
package unnamed;

import screens.GameMIDlet;

public class ResourceLoadAction implements Handler {

    private final GameMIDlet midlet;

    public ResourceLoadAction(GameMIDlet midlet) {
        this.midlet = midlet;
    }

    public final void handle(LoadingLabel loadingScreen) {
        String[] sfxPath = new String[6];

        byte index;
        for (index = 0; index < 6; ++index) {
            // Builds paths "/0.mid" through "/5.mid", e.g. index 3 gives "/3.mid".
            sfxPath[index] = new StringBuffer().append("/").append(index).append(".mid").toString();

            GameMIDlet.logStep(11);
        }

        AudioManager.init("N", 1, sfxPath);
        Thread.yield();
        GameMIDlet.logStep(12);

        ScoreBar.loadImages();
        GameMIDlet.logStep(13);
        boolean isLowMemory = GameMIDlet.isLowMemory();
        if (isLowMemory) {
            Fruit.loadImages();

            Thread.yield();
        }
        else {
            MenuToggleItem.loadAssets();
            GameMIDlet.logStep(19);

            Thread.yield();

            DropScene dropScene = new DropScene();
            GameMIDlet.setTransition(dropScene);
            GameMIDlet.logStep(20);

            Thread.yield();
        }

        BackgroundPanel bg = new BackgroundPanel();
        GameMIDlet.setMainView(bg);
        Thread.yield();

        PursuitBehavior primaryNavigator = new PursuitBehavior((byte) 0);
        GameMIDlet.setPrimaryNavigator(primaryNavigator);
        PursuitBehavior secondaryNavigator = new PursuitBehavior((byte) 1);
        GameMIDlet.setSecondaryNavigator(secondaryNavigator);
        PursuitBehavior tertiaryNavigator = new PursuitBehavior((byte) 2);
        GameMIDlet.setTertiaryNavigator(tertiaryNavigator);
        GameMIDlet.logStep(21);

        GameView view = GameView.getInstance();
        GameMIDlet.logStep(22);

        // Soft keys are bound only after all three navigators are stored, because they are read
        // back through the getters.
        view.setSoftKey(0, GameMIDlet.getPrimaryNavigator());
        view.setSoftKey(2, GameMIDlet.getTertiaryNavigator());
        LoadingLabel.setRunning(loadingScreen, false);

        MidletBase.changeState(0);
    }
}
