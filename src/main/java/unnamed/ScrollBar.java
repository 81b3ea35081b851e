/*
 * Vertical scroll bar assembled from five shared images loaded by loadScrollImages, which must run
 * first. It has a top cap, a bottom cap, a FillPanel that tiles a track image between them, and a
 * grip image for type 1 only. Width comes from the top cap. setSize then pins the bottom cap to
 * the bottom, stretches the track over the gap, and shows the grip centred only when it fits.
 */
package unnamed;

public final class ScrollBar extends Group {

    private final ImageSprite topCap;

    private final ImageSprite bottomCap;

    private final FillPanel track;

    private final ImageSprite grip;

    private static ImageSprite[] scrollImages;

    public ScrollBar(byte type) {
        super(5);

        topCap = new ImageSprite(scrollImages[2]);
        addChild(topCap);

        bottomCap = new ImageSprite(scrollImages[4]);
        addChild(bottomCap);

        if (type == 1) {
            this.track = new FillPanel(new ImageSprite(scrollImages[1]));
            addChild(this.track);

            grip = new ImageSprite(scrollImages[3]);
            addChild(grip);
        } else {
            this.track = new FillPanel(new ImageSprite(scrollImages[0]));
            addChild(this.track);

            grip = null;
        }

        this.track.setPosition(0, topCap.getHeight());
        // The track's height starts at 0 and is filled in by setSize once the bar's height is
        // known.
        this.track.setSize(this.track.getChild().getWidth(), 0);
        size.x = topCap.getWidth();
    }

    public static final void loadScrollImages() {
        scrollImages = new ImageSprite[5];

        for (byte i = 0; i < 5; i++) {
            // Loads images 0 to 4 from the /scroll/ folder. Type 1 uses images 1 and 3; other
            // types use image 0 and have no grip.
            scrollImages[i] = new ImageSprite(new StringBuffer().append("/scroll/").append(i).append(".png").toString());
        }

    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);

        bottomCap.setPosition(0, size.y - bottomCap.getHeight());
        // The track runs from the bottom of the top cap to the top of the bottom cap.
        track.setSize(track.getWidth(), bottomCap.getY() - topCap.getHeight());

        if (grip != null) {
            // Shown only when there is room between the two end pieces
            if (size.y - topCap.getHeight() - bottomCap.getHeight() > grip.getHeight()) {
                // Centred on the whole bar height: (height - gripHeight) / 2, since >> binds
                // looser than -.
                grip.setPosition(0, size.y - grip.getHeight() >> 1);
                grip.setVisible(true);
            } else {
                grip.setVisible(false);
            }
        }
    }
}
