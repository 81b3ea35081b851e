/*
 * Slider whose track and thumb are created by GameMIDlet. place sizes the thumb to extent/total of
 * the height, at least 5 pixels, and moves it to offset/total. For example, extent 50 of 200 on a
 * 100-pixel bar gives a 26-pixel thumb.
 */
package unnamed;

import screens.GameMIDlet;

public final class ScrollIndicator extends SliderControl {

    public ScrollIndicator() {
        super(3, (byte) 0);
        track = GameMIDlet.createScrollTrack();
        addChild(track);
        thumb = GameMIDlet.createScrollThumb();
        addChild(thumb);
        size.set(track.getWidth(), thumb.getHeight());
    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);
        thumb.setSize(thumb.getWidth(), h);
        track.setSize(track.getWidth(), h);
    }

    public final void place(int extent, int offset, int total) {
        thumb.setSize(thumb.getWidth(), Math.max(5, extent * getHeight() / total + 1));
        thumb.setPosition(thumb.getX(), offset * getHeight() / total);
    }
}
