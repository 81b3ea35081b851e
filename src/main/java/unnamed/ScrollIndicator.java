package unnamed;

import screens.GameMIDlet;

public final class ScrollIndicator extends SliderControl {

    public ScrollIndicator() {
        super(3, (byte) 0);
        thumb = GameMIDlet.createScrollTrack();
        addChild(thumb);
        track = GameMIDlet.createScrollThumb();
        addChild(track);
        size.set(thumb.getWidth(), track.getHeight());
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        track.setSize(track.getWidth(), h);
        thumb.setSize(thumb.getWidth(), h);
    }

    public final void place(int extent, int offset, int total) {
        track.setSize(track.getWidth(), Math.max(5, extent * getHeight() / total + 1));
        track.setPosition(track.getX(), offset * getHeight() / total);
    }
}
