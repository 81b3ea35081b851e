/*
 * Plays frame animation from two parallel tables. For each sequence, frameTable lists image
 * indices and frameDurations lists how long each frame lasts. setSequence and setFrame copy the
 * chosen entry into currentOrder, imageIndex, currentImage and frameDuration. update adds elapsed
 * time, advances frames and, when an owner is set, reports each new frame and each wrap back to
 * frame 0. regions holds one drawing offset per image, and paintContent adds it to scratchPoint.
 * setAlignment mirrors these offsets and rotateAlignment swaps their axes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Simple animated widget that cycles through frames.
 */
public class AnimatedSprite extends Widget implements Updatable {

    /**
     * Indexed as [sequence][frame]; each entry is an index into images and regions.
     */
    protected final byte[][] frameTable;
    /**
     * Indexed the same way as frameTable; a frame with a duration of 0 or less is never left by
     * update.
     */
    protected final short[][] frameDurations;
    protected final Image[] images;
    /**
     * Holds one offset per image; setAlignment indexes images[i] for each region, so both arrays
     * need the same length.
     */
    protected final Point[] regions;
    protected byte sequence;
    protected byte frameIndex;
    protected byte imageIndex;
    /**
     * Keeps the time left over after a frame change, so the next frame starts partly elapsed.
     */
    protected short elapsed;
    protected Image currentImage;
    protected short frameDuration;
    protected byte[] currentOrder;
    protected SpriteListener owner;
    protected int ownerId;
    protected boolean paused;

    public AnimatedSprite(String name) {
        // The data path is the name plus ".bin", e.g. "hero" reads "hero.bin" with image prefix
        // "hero".
        this(String.valueOf(name).concat(".bin"), name);
    }

    public AnimatedSprite(String dataPath, String imagePrefix) {
        this(dataPath, imagePrefix, null);
    }

    public AnimatedSprite(String dataPath, String imagePrefix, ColorPair[] colors) {
        this((FrameDataReader) (new FrameDataReader(dataPath, imagePrefix, colors)));
    }

    private AnimatedSprite(FrameDataReader dataReader) {
        this(FrameDataReader.getImages(dataReader), FrameDataReader.getPoints(dataReader), FrameDataReader.getByteFrames(dataReader),
                FrameDataReader.getShortFrames(dataReader));
        // This replaces the largest-image size computed by the delegated constructor with the size
        // the reader supplies.
        this.setSize(FrameDataReader.getPending(dataReader));
    }

    public AnimatedSprite(Image[] images, byte[][] frameTable, short[][] frameDurations) {
        this(images, new Point[images.length], frameTable, frameDurations);

        // The delegated constructor runs while these slots are still null; each slot gets its own
        // Point afterwards.
        for (int i = 0; i < this.regions.length; ++i) {
            this.regions[i] = new Point();
        }
    }

    public AnimatedSprite(Image[] images, Point[] regions, byte[][] frameTable, short[][] frameDurations) {
        this.images = images;
        this.regions = regions;
        this.frameTable = frameTable;
        this.frameDurations = frameDurations;
        // Selects sequence 0, frame 0, so currentImage is set before anything draws or updates.
        this.setSequence(0);

        // The size only grows to the widest width and tallest height over all images, e.g. 32x8
        // and 16x24 give 32x24.
        for (byte i = 0; i < images.length; ++i) {
            Image image = images[i];
            if (image.getWidth() > this.size.x) {
                this.size.x = image.getWidth();
            }

            if (image.getHeight() > this.size.y) {
                this.size.y = image.getHeight();
            }
        }

        this.setSize(this.size);
    }

    public AnimatedSprite(AnimatedSprite source) {
        this(source.images, source.frameTable, source.frameDurations);
        this.setSize(source.getSize());
        int flags = source.getFlags();
        // The source's layout flags are set to 0 while its regions are copied and then put back,
        // so the copy starts from the source's regions under flags 0. It shares the image and
        // table arrays with the source.
        source.applyLayout(0);

        for (int i = 0; i < this.regions.length; ++i) {
            this.regions[i] = new Point(source.regions[i]);
        }

        source.applyLayout(flags);
    }

    protected void paintContent(Graphics graphics) {
        // With no flags the image is drawn plainly. Otherwise drawRegion applies the transform
        // that updateTransform derived from the flags. Anchor 0 means top-left in MIDP.
        if (this.flags == 0) {
            graphics.drawImage(this.currentImage, this.scratchPoint.x + this.regions[this.imageIndex].x,
                    this.scratchPoint.y + this.regions[this.imageIndex].y, 0);
        } else {
            graphics.drawRegion(this.currentImage, 0, 0, this.currentImage.getWidth(), this.currentImage.getHeight(), this.transform,
                    this.scratchPoint.x + this.regions[this.imageIndex].x, this.scratchPoint.y + this.regions[this.imageIndex].y, 0);
        }
    }

    public SpriteListener getOwner() {
        return this.owner;
    }

    public void update(int delta) {
        // Advances at most one frame per call, e.g. duration 100, elapsed 90, delta 30: elapsed
        // becomes 120, drops to 20 and one frame is shown.
        if (this.frameDuration > 0 && !this.paused) {
            this.elapsed += delta;
            if (this.elapsed >= this.frameDuration) {
                this.elapsed -= this.frameDuration;
                this.advanceFrame();
                if (this.owner != null) {
                    this.owner.onFrame(this.ownerId, this.frameIndex);
                    // Frame 0 after an advance means the order wrapped, so onFinished follows the
                    // onFrame call for that same frame.
                    if (this.frameIndex == 0) {
                        this.owner.onFinished(this.ownerId, this.sequence);
                    }
                }
            }
        }

    }

    public void advanceFrame() {
        // Wraps after the last entry: with an order of length 4 the frames run 0, 1, 2, 3, 0.
        if (this.frameIndex < this.currentOrder.length - 1) {
            this.setFrame(this.frameIndex + 1);
        } else {
            this.setFrame(0);
        }

    }

    public void setFrame(int frame) {
        // The frame must lie within the current order; the value is narrowed to a byte.
        this.frameIndex = (byte) frame;
        this.imageIndex = this.currentOrder[this.frameIndex];
        this.currentImage = this.images[this.imageIndex];
        this.frameDuration = this.frameDurations[this.sequence][this.frameIndex];
    }

    public void setSequence(int sequence) {
        this.sequence = (byte) sequence;
        this.currentOrder = this.frameTable[this.sequence];
        this.setFrame(0);
        // elapsed is cleared only after setFrame, so a sequence change always starts a full first
        // frame.
        this.elapsed = 0;
    }

    public final void setOwner(SpriteListener owner, int ownerId) {
        this.owner = owner;
        this.ownerId = ownerId;
    }

    public final int getOwnerId() {
        return this.ownerId;
    }

    public boolean setAlignment(int alignment) {
        // changed is the old low two flag bits XOR the requested ones, so each set bit in
        // alignment toggles that flip. The comparison is true exactly when alignment has that bit.
        // Example: size.x 32, region x 4, image width 10 mirrors to 32 - 4 - 10 = 18.
        int changed = this.flags & 3;
        changed ^= alignment & 3;
        if ((changed & 2) != (this.flags & 2)) {
            this.setOffset(this.size.x - this.offset.x, this.offset.y);

            for (int i = 0; i < this.regions.length; ++i) {
                this.regions[i].x = this.size.x - this.regions[i].x - this.images[i].getWidth();
            }
        }

        if ((changed & 1) != (this.flags & 1)) {
            this.setOffset(this.offset.x, this.size.y - this.offset.y);

            for (int i = 0; i < this.regions.length; ++i) {
                this.regions[i].y = this.size.y - this.regions[i].y - this.images[i].getHeight();
            }
        }

        // Keeps flag bits 4, 8 and 16 and stores the toggled flip bits.
        this.flags = this.flags & 28 | changed;
        this.updateTransform();
        return true;
    }

    public boolean rotateAlignment(int rotation) {
        super.rotateAlignment(rotation);
        // Only rotations 4 and 16 swap each region's x and y; every case falls through to return
        // true.
        switch (rotation) {
            case 4:
            case 16:
                for (byte i = 0; i < this.regions.length; ++i) {
                    this.regions[i].set(this.regions[i].y, this.regions[i].x);
                }

            default:
                return true;
        }
    }
}
