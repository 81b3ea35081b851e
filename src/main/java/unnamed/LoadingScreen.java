package unnamed;

import screens.GameMIDlet;

public final class LoadingScreen extends SliderControl {

    public LoadingScreen() {
        super(3, (byte) 0);
        thumb = GameMIDlet.createLeftSoftKey();
        addChild(thumb);
        track = GameMIDlet.createRightSoftKey();
        addChild(track);
        size.set(thumb.getWidth4(), track.getHeight2());
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        track.setSize(track.getWidth4(), h);
        thumb.setSize(thumb.getWidth4(), h);
    }

    public final void place(int extent, int offset, int total) {
        track.setSize(track.getWidth4(), Math.max(5, extent * getHeight2() / total + 1));
        track.setPosition(track.getX(), offset * getHeight2() / total);
    }
}
