/*
 * Full-screen scroll pane around a TextView built from a font, a template string and optional
 * embedded widgets. menuId is the application state it switches to when dismissed. With autoScroll
 * on, any tap counts as a dismiss key. Otherwise the pane gets a track and thumb made of two
 * solid-colour FillPanels, each 8 pixels wide.
 */
package unnamed;

public class MenuScreen extends TextScrollPane {

    protected final int menuId;

    public MenuScreen(int menuId, BitmapFont font, int titleResource, boolean autoScroll) {
        this(menuId, font, titleResource, autoScroll, null);
    }

    /**
     * Resolves the title resource to a string through MidletBase.getString, then delegates to the
     * string constructor.
     */
    public MenuScreen(int menuId, BitmapFont font, int titleResource, boolean autoScroll, Widget[] items) {
        this(menuId, font, MidletBase.getString(titleResource), autoScroll, items);
    }

    public MenuScreen(int menuId, BitmapFont font, String textTemplate, boolean autoScroll, Widget[] items) {
        super(new TextView(font, textTemplate, GameView.screenWidth, items));
        this.menuId = menuId;

        if (autoScroll) {
            setAutoScroll(true);
            setSize(GameView.screenWidth, GameView.screenHeight);
        } else {
            setSize(GameView.screenWidth, GameView.screenHeight);

            FillPanel fillPanel = new FillPanel(15527148);
            fillPanel.setSize(8, 0);
            setTrack(fillPanel);

            fillPanel = new FillPanel(11776947);
            fillPanel.setSize(8, 0);
            setThumb(fillPanel);
        }

        // Starts the content at motion 0, the same reset that is applied on dismissal.
        applyMotion(0);
    }

    /**
     * Each listed key code resets motion and changes the state to menuId; all other keys fall
     * through to the scroll pane.
     */
    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case 8:
            case 53:
            case 16711681:
            case 16711682:
            case 16711683:
            case 16711685:
                applyMotion(0);
                MidletBase.changeState(menuId);
                break;
            default:
                super.keyPressed(keyCode);
        }
    }

    public void onPointerPressed(int x, int y) {
        if (autoScroll) {
            // Code 8 is one of the dismiss keys, so on an auto-scrolling screen a tap leaves
            // immediately instead of scrolling.
            keyPressed(8);
        } else {
            super.onPointerPressed(x, y);
        }
    }
}
