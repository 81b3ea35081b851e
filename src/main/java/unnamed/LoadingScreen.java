package unnamed;

import screens.GameMIDlet;

public final class LoadingScreen extends SliderControl {

    public LoadingScreen() {
        super(3, (byte) 0);
        titleBar = GameMIDlet.createLeftSoftKey();
        addChild(titleBar);
        progressBar = GameMIDlet.createRightSoftKey();
        addChild(progressBar);
        size.set(titleBar.getWidth4(), progressBar.getHeight2());
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        progressBar.setSize(progressBar.getWidth4(), h);
        titleBar.setSize(titleBar.getWidth4(), h);
    }

    public final void place(int extent, int offset, int total) {
        progressBar.setSize(progressBar.getWidth4(), Math.max(5, extent * getHeight2() / total + 1));
        progressBar.setPosition(progressBar.getX(), offset * getHeight2() / total);
    }
}
