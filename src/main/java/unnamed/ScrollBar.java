package unnamed;

public final class ScrollBar extends Group {

    private final ImageSprite topCap;

    private final ImageSprite thumb;

    private final FillPanel track;

    private final ImageSprite bottomCap;

    private static ImageSprite[] scrollImages;

    public ScrollBar(byte capCount) {
        super(5);

        topCap = new ImageSprite(scrollImages[2]);
        addChild(topCap);

        thumb = new ImageSprite(scrollImages[4]);
        addChild(thumb);

        if (capCount == 1) {
            this.track = new FillPanel(new ImageSprite(scrollImages[1]));
            addChild(this.track);

            bottomCap = new ImageSprite(scrollImages[3]);
            addChild(bottomCap);
        } else {
            this.track = new FillPanel(new ImageSprite(scrollImages[0]));
            addChild(this.track);

            bottomCap = null;
        }

        this.track.setPosition(0, topCap.getHeight());
        this.track.setSize(this.track.getChild().getWidth(), 0);
        size.x = topCap.getWidth();
    }

    public static final void loadScrollImages() {
        scrollImages = new ImageSprite[5];

        for (byte i = 0; i < 5; i++) {
            scrollImages[i] = new ImageSprite(new StringBuffer().append("/scroll/").append(i).append(".png").toString());
        }

    }

    public final void setSize(int w, int h) {
        super.setSize(w, h);

        thumb.setPosition(0, size.y - thumb.getHeight());
        track.setSize(track.getWidth(), thumb.getY() - topCap.getHeight());

        if (bottomCap != null) {
            // Shown only when there is room between the two end pieces
            if (size.y - topCap.getHeight() - thumb.getHeight() > bottomCap.getHeight()) {
                bottomCap.setPosition(0, size.y - bottomCap.getHeight() >> 1);
                bottomCap.setVisible(true);
            } else {
                bottomCap.setVisible(false);
            }
        }
    }
}
