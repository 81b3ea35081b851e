/*
 * A panel that shows scrollable text inside a border. It is sized from the screen and anchored at
 * the screen's midpoint. A fixed set of key codes closes it by changing to commandId; every other
 * key and every pointer event goes to the inner TextScrollPane.
 */
package unnamed;

import screens.GameMIDlet;

/**
 * Slider screen wrapper containing a scrollable text view and soft-keys.
 */
public final class SliderScreen extends ChildContainer implements KeyListener, PointerListener {

    private final TextScrollPane scrollBar;
    private final int commandId;

    public SliderScreen(String content, int commandId) {
        super(2);
        this.commandId = commandId;
        // A portrait screen keeps a 4-pixel margin on each side, and a landscape screen uses three
        // quarters of the width; height is always three quarters. Examples: 240x320 gives 232x240,
        // and 320x240 gives 240x180.
        this.setSize(GameView.screenWidth <= GameView.screenHeight ?
                GameView.screenWidth - 8 : GameView.screenWidth * 3 >> 2,
                GameView.screenHeight * 3 >> 2);
        this.alignTo(3);
        this.setAnchorOffset(GameView.halfWidth, GameView.halfHeight);
        // The text is wrapped to the full panel width, although the scroll pane is 12 pixels
        // narrower.
        this.scrollBar = new TextScrollPane(new TextView(GameMIDlet.getFont(2), content, this.getWidth()));
        // Insets the pane by 8 pixels on the left and 4 pixels on the top, right and bottom.
        this.scrollBar.setSize(this.getWidth() - 12, this.getHeight() - 8);
        this.scrollBar.setPosition(8, 4);
        this.scrollBar.setTrack(GameMIDlet.createScrollTrack());
        this.scrollBar.setThumb(GameMIDlet.createScrollThumb());
        // The border is added before the scroll pane and covers the whole panel.
        BorderPanel border = new BorderPanel();
        border.setSize(this.getSize());
        this.addChild(border);
        this.addChild(this.scrollBar);
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            // These codes, including 53 (the digit 5 key), leave the screen; any other code
            // scrolls the text.
            case 8:
            case 53:
            case 16711681:
            case 16711682:
            case 16711683:
            case 16711685:
                GameMIDlet.changeState(commandId);
                break;
            default:
                scrollBar.keyPressed(keyCode);
        }

    }

    public void onPointerPressed(int pointerX, int pointerY) {
        scrollBar.onPointerPressed(pointerX, pointerY);
    }

    public void keyReleased(int keyCode) {
        scrollBar.keyReleased(keyCode);
    }

    public void onPointerDragged(int pointerX, int pointerY) {
        scrollBar.onPointerDragged(pointerX, pointerY);
    }

    public void onPointerReleased(int pointerX, int pointerY) {
        scrollBar.onPointerReleased(pointerX, pointerY);
    }
}
