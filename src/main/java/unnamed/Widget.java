/*
 * Base of the widget tree. Each widget has a position, a size, an anchor offset, alignment flags
 * and an optional clip, and subclasses draw in paintContent. paint pushes the Graphics clip onto a
 * shared 32-slot stack, narrows it to the widget, moves the shared scratchPoint by the position so
 * nested paints work in absolute terms, then undoes both; calls must nest. Flags hold two flip
 * bits and a rotation step. setAlignment and rotateAlignment adjust offset and size to match, then
 * recompute transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {


    /**
     * Top-left corner relative to the parent's origin; paint adds it to scratchPoint.
     */
    protected final Point position;

    protected boolean visible;

    protected final Point size;

    /**
     * Anchor point inside the widget. setAnchorOffset subtracts it, so the anchor rather than the
     * corner lands on the given point.
     */
    protected Point offset;

    /**
     * Bits in mask 3 are flip bits toggled by setAlignment; bits in mask 28 hold the rotation step
     * 0, 4, 8 or 16.
     */
    protected int flags;

    /**
     * Derived from flags by transformForFlags each time setAlignment or rotateAlignment changes
     * them.
     */
    protected int transform;

    /**
     * Extra clip intersected with the inherited one in pushClip; null keeps the inherited clip
     * unchanged.
     */
    protected Rect clip;

    /**
     * Each push saves the Graphics clip in the slot at clipDepth and writes the effective clip
     * into the slot above, so depth must stay below 32.
     */
    protected static final Rect[] clipStack;

    protected static byte clipDepth;

    /**
     * Running absolute origin, only meaningful while paint calls are in progress.
     */
    public static final Point scratchPoint;

    public Widget() {
        position = new Point();
        visible = true;
        size = new Point();
        offset = new Point();
    }

    public void setVisible(boolean value) {
        visible = value;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPosition(int x, int y) {
        position.set(x, y);
    }

    public final void setPosition(Point point) {
        setPosition(point.x, point.y);
    }

    public final Point getPosition() {
        return position;
    }

    public final int getX() {
        return position.x;
    }

    public final int getY() {
        return position.y;
    }

    public void paint(Graphics g) {
        if (visible) {
            pushClip(g);

            // Adding the position here and subtracting it afterwards makes scratchPoint this
            // widget's absolute origin while paintContent and any nested paints run.
            scratchPoint.translate(position);

            Rect clipRect = clipStack[clipDepth];

            // Cuts the pushed clip to this widget's on-screen bounds. When nothing remains, as for
            // a widget scrolled fully outside its parent, paintContent is skipped.
            clipRect.intersect(scratchPoint.x, scratchPoint.y, size.x, size.y);

            if (clipRect.width > 0 && clipRect.height > 0) {
                g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                paintContent(g);
            }

            // Undone in reverse order so the parent's origin and clip are intact for its next
            // child.
            scratchPoint.subtract(position);
            popClip(g);
        }
    }


    public void translate(int x, int y) {
        setPosition(position.x + x, position.y + y);
    }

    public final Point getSize() {
        return size;
    }

    public final int getWidth() {
        return size.x;
    }

    public final int getHeight() {
        return size.y;
    }

    public final void setSize(Point point) {
        setSize(point.x, point.y);
    }

    public void setSize(int w, int h) {
        size.set(w, h);
    }

    public final void setClip(Rect c) {
        clip = c;
    }

    protected abstract void paintContent(Graphics g);

    // Saves the current clip, then pushes it limited by this widget's own clip
    public final void pushClip(Graphics g) {
        // The slot at the current depth receives the Graphics clip so popClip can restore it.
        // Every pushClip needs exactly one matching popClip, or later widgets read the wrong
        // slots.
        Rect r = clipStack[clipDepth];

        clipDepth++;
        r.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());

        if (clip == null) {
            clipStack[clipDepth].set(clipStack[clipDepth - 1]);
        } else {
            clipStack[clipDepth].intersect(clipStack[clipDepth - 1], clip);
        }
    }

    public final void popClip(Graphics g) {
        // Restores the Graphics clip saved by the matching pushClip.
        Rect r = clipStack[--clipDepth];
        g.setClip(r.x, r.y, r.width, r.height);
    }

    public void setOffset(int x, int y) {
        offset.set(x, y);
    }

    public final void setOffset(Point point) {
        setOffset(point.x, point.y);
    }

    public final void alignTo(int alignFlags) {
        Point p = new Point();

        // Mask 50 picks the vertical bits: 2 puts the anchor at half height, 32 at the bottom, and
        // anything else at the top. For alignTo(17), 17 & 50 is 16, so y stays 0, and 17 & 13 is
        // 1, so x is half the width: top centre.
        switch (alignFlags & 50) {
            case 2:
                p.y = size.y >> 1;
                break;
            case 32:
                p.y = size.y;
            default:
                break;
        }

        // Mask 13 picks the horizontal bits: 1 gives half width, 8 the right edge, and anything
        // else the left edge.
        switch (alignFlags & 13) {
            case 1:
                p.x = size.x >> 1;
                break;
            case 8:
                p.x = size.x;
            default:
                break;
        }

        setOffset(p);
    }

    public final void setAnchorOffset(Point point) {
        setAnchorOffset(point.x, point.y);
    }

    /**
     * Example: offset (20,0) and anchor (120,50) put the corner at (100,50).
     */
    public void setAnchorOffset(int x, int y) {
        position.set(x - offset.x, y - offset.y);
    }

    public final Point getAbsolutePosition() {
        return new Point(position.x + offset.x, position.y + offset.y);
    }

    public int getAbsoluteX() {
        return position.x + offset.x;
    }

    public int getAbsoluteY() {
        return position.y + offset.y;
    }

    public final boolean containsPoint(Point point) {
        return contains(point.x, point.y);
    }

    /**
     * Tests position and size with both edges inclusive and ignores offset, so a 10-wide widget at
     * x 0 accepts x 0 to 10.
     */
    public boolean contains(int x, int y) {
        return x >= position.x && y >= position.y && x <= position.x + size.x && y <= position.y + size.y;
    }

    /**
     * Brings the flags to target in two steps. First, each flip bit that differs is toggled with
     * setAlignment. Then the rotation changes by the relative step that turns the current rotation
     * into target & 28. Every path returns false.
     */
    public boolean applyLayout(int target) {
        int cur = getHorizontalAlign();

        if ((cur & 2) != (target & 2)) {
            setAlignment(2);
        }

        if ((cur & 1) != (target & 1)) {
            setAlignment(1);
        }

        cur = target & 28;

        // Rotates by the step that turns the current orientation into the target one
        if (getVerticalAlign() != cur) {
            switch (getVerticalAlign()) {
                case 0:
                    rotateAlignment(cur);
                    break;
                case 4:
                    switch (cur) {
                        case 0:
                            // From 4 to 0 takes step 16, which rotateAlignment's table maps from 4
                            // back to 0.
                            rotateAlignment(16);
                            break;
                        case 8:
                            rotateAlignment(4);
                            break;
                        case 16:
                            rotateAlignment(8);
                        default:
                            break;
                    }
                    break;
                case 8:
                    switch (cur) {
                        case 0:
                            rotateAlignment(8);
                            break;
                        case 4:
                            rotateAlignment(16);
                            break;
                        case 16:
                            rotateAlignment(4);
                        default:
                            break;
                    }

                    break;
                case 16:
                    switch (cur) {
                        case 0:
                            rotateAlignment(4);
                            break;
                        case 4:
                            rotateAlignment(8);
                            break;
                        case 8:
                            rotateAlignment(16);
                        default:
                            break;
                    }

                    break;
                default:

                    break;

            }
        }

        return false;
    }

    public int getFlags() {
        return flags;
    }


    /**
     * Toggles the flip bits set in alignMask and mirrors the offset to match: bit 2 turns offset.x
     * into size.x - offset.x, and bit 1 does the same for y. For example, width 40 with offset.x
     * 10 becomes offset.x 30. Rotation bits are kept, and the result is always false.
     */
    public boolean setAlignment(int alignMask) {
        int flipped = flags & 3 ^ alignMask & 3;

        if ((flipped & 2) != (flags & 2)) {
            setOffset(size.x - offset.x, offset.y);
        }

        if ((flipped & 1) != (flags & 1)) {
            setOffset(offset.x, size.y - offset.y);
        }

        flags = flags & 28 | flipped;
        updateTransform();
        return false;
    }

    /**
     * Turns the widget by the step in tgt & 28 while keeping its anchor at the same absolute
     * point. The offset is rewritten, width and height swap for steps 4 and 16, and the new
     * rotation comes from the table below. Any other step returns true with nothing changed.
     */
    public boolean rotateAlignment(int tgt) {
        int tgt2 = tgt & 28;
        // The anchor's absolute position is saved before offset and size change, so it can be
        // restored afterwards.
        Point p = new Point(getAbsolutePosition());

        switch (tgt2) {
            case 4:
                // Example: size 40x20 with offset (10,5) becomes size 20x40 with offset (15,10).
                setOffset(size.y - offset.y, offset.x);
                setSize(size.y, size.x);
                break;
            case 8:
                setOffset(size.x - offset.x, size.y - offset.y);
                break;
            case 16:
                setOffset(offset.y, size.x - offset.x);
                setSize(size.y, size.x);
                break;
            default:
                return true;
        }

        int curFlags = flags & 28;

        // Adds the step to the current rotation, wrapping round: for example, 8 plus 16 gives 4,
        // and 16 plus 4 gives 0.
        switch (curFlags) {
            case 0:
                tgt = tgt2;
                break;
            case 4:
                switch (tgt2) {
                    case 4:
                        tgt = 8;
                        break;
                    case 8:
                        tgt = 16;
                        break;
                    case 16:
                        tgt = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (tgt2) {
                    case 4:
                        tgt = 16;
                        break;
                    case 8:
                        tgt = 0;
                        break;
                    case 16:
                        tgt = 4;
                        break;
                    default:
                        break;
                }

                break;
            case 16:
                switch (tgt2) {
                    case 4:
                        tgt = 0;
                        break;
                    case 8:
                        tgt = 4;
                        break;
                    case 16:
                        tgt = 8;
                        break;
                    default:
                        break;
                }

                break;
            default:
                return false;
        }

        // Places the corner so the new offset lands on the saved anchor point, leaving the anchor
        // fixed on screen.
        setPosition(p.x - offset.x, p.y - offset.y);
        flags = flags & 3 | tgt;
        updateTransform();
        return false;
    }

    public int getHorizontalAlign() {
        return flags & 3;
    }

    public int getVerticalAlign() {
        return flags & 28;
    }

    protected final void updateTransform() {
        transform = transformForFlags(flags);
    }


    /**
     * Maps each flag value to a transform code 0 to 7; values are paired so that two values share
     * each code. Values not listed give 0.
     */
    protected static final int transformForFlags(int flags) {
        switch (flags) {
            case 0:
            case 11:
                return 0;
            case 1:
            case 10:
                return 1;
            case 2:
            case 9:
                return 2;
            case 3:
            case 8:
                return 3;
            case 4:
            case 19:
                return 5;
            case 5:
            case 18:
                return 7;
            case 6:
            case 17:
                return 4;
            case 7:
            case 16:
                return 6;
            default:
                break;
        }

        return 0;
    }

    /**
     * Returns the clip saved by the most recent pushClip, which is the one in effect before the
     * innermost widget being painted. Returns null when no push is active.
     */
    public static final Rect peekClip() {
        if (clipDepth > 0) {
            return clipStack[clipDepth - 1];
        }

        return null;
    }


    /**
     * Adds intensity to each of red, green and blue, clamping to 0..255, and drops the top byte.
     * For example, red 250, green 100, blue 0 give 255, 110, 10 with intensity 10, and 230, 80, 0
     * with -20.
     */
    public static final int blendColor(int color, int intensity) {
        int red = color >> 16 & 255;
        int green = color >> 8 & 255;
        color &= 255;
        int newRed;
        int newGreen;
        int newBlue;

        if (intensity > 0) {
            newRed = Math.min(255, red + intensity);
            newGreen = Math.min(255, green + intensity);
            newBlue = Math.min(255, color + intensity);
        } else {
            newRed = Math.max(0, red + intensity);
            newGreen = Math.max(0, green + intensity);
            newBlue = Math.max(0, color + intensity);
        }

        return newRed << 16 & 16711680 | newGreen << 8 & '\uff00' | newBlue & 255;
    }

    static {
        // Preallocates every clip slot and the shared origin, so painting allocates no objects.
        clipStack = new Rect[32];

        for (int i = 0; i < 32; i++) {
            clipStack[i] = new Rect();
        }

        scratchPoint = new Point();
    }
}
