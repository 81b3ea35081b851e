/*
 * A scroll container for a TextView. The view's scroll offset is kept between minPos and maxPos,
 * and in manual mode maxPos is 0 and minPos is the negative overflow. Keys set a speed in motion,
 * and update turns that speed into pixel steps. Pointer drags move either the thumb or the
 * content, and taps on the track page by one height. In auto-scroll mode the text moves steadily
 * at a negative rate and wraps from minPos back to maxPos. The optional track and thumb are
 * children after the text view; setSize recomputes layout and bounds whenever either one changes.
 */
package unnamed;

/**
 * Vertical scrolling list widget with drag & keyboard scrolling.
 */
public class TextScrollPane extends ChildContainer implements KeyListener, PointerListener {

    /**
     * Child 0, which holds the scroll offset that this pane reads and sets.
     */
    protected final TextView owner;
    protected Widget track;
    protected Widget thumb;
    /**
     * Rate is in pixels per 1000 delta units; a positive rate raises the offset toward maxPos.
     */
    protected final FixedRateCounter motion = new FixedRateCounter();
    protected short maxSpeed;
    protected short minPos;
    protected short maxPos;
    protected boolean autoScroll;
    protected int dragStart;
    /**
     * 0 means no drag, 1 means dragging the thumb and 2 means dragging the content.
     */
    protected byte dragMode;
    protected short dragOriginY;
    protected short dragBasePos;
    /**
     * keyReleased stops motion only for the key pressed last, so releasing an earlier key doesn't
     * halt a newer scroll.
     */
    private int lastAction;

    public TextScrollPane(TextView content) {
        this(content, (Widget) null, (Widget) null);
    }

    public TextScrollPane(TextView content, Widget track, Widget thumb) {
        super(3);
        this.owner = content;
        this.addChild(content);

        this.setTrack(track);
        this.setThumb(thumb);
        this.setAutoScroll(false);
    }

    public void update(int delta) {
        super.update(delta);
        if (this.motion.getRate() != 0) {
            // Example: rate 78 and delta 50 give 3900/1000, which is a 3-pixel step with 900
            // carried over.
            int step = this.motion.accumulate(delta);
            if (step != 0) {
                this.setPosition(this.owner.getScrollOffset() + step);
            }
        }

    }

    public void setPosition(int position) {
        // Clamps to the range. In auto-scroll mode, passing minPos wraps to maxPos so the text
        // starts again; in manual mode it stops at minPos and halts motion.
        if (position > this.maxPos) {
            position = this.maxPos;
        } else if (position < this.minPos) {
            if (this.autoScroll) {
                position = this.maxPos;
            } else {
                position = this.minPos;
                this.applyMotion(0);
            }
        }

        this.owner.setScrollOffset(position);
        this.updateTrack();
    }

    protected void applyMotion(int rate) {
        // Auto-scroll ignores the requested rate and always scrolls at -|maxSpeed|, so key
        // releases cannot stop it.
        if (this.autoScroll) {
            this.motion.setRate(-Math.abs(this.maxSpeed));
        } else {
            this.motion.setRate(rate);
        }

    }

    public void onPointerDragged(int pointerX, int pointerY) {
        if (!this.autoScroll) {

            // Pointer y is made relative to the pane's position, as in onPointerPressed.
            int relativeY = pointerY - this.position.y;
            switch (this.dragMode) {
                case 0:
                default:
                    break;
                case 1:
                    // Thumb movement scales by content/pane height, e.g. total 600, height 200, a
                    // 10-pixel drag down moves the offset from its base by -30.
                    int delta = relativeY - this.dragOriginY;
                    this.setPosition(this.dragBasePos - delta * this.owner.getTotalHeight() / this.size.y);
                    break;
                case 2:
                    // Content follows the pointer: moving down 5 pixels raises the offset by 5,
                    // and the new point becomes the next drag origin.
                    this.setPosition(this.owner.getScrollOffset() + relativeY - this.dragStart);
                    this.dragStart = relativeY;
            }

        }
    }

    public void onPointerPressed(int pointerX, int pointerY) {
        if (!this.autoScroll) {

            int x = pointerX - this.position.x;
            int y = pointerY - this.position.y;

            // The thumb is tested before the track because it sits over the track's column.
            if (this.thumb != null && this.thumb.contains(x, y)) {
                this.dragMode = 1;
                this.dragStart = y;
                this.dragOriginY = (short) y;
                this.dragBasePos = (short) this.owner.getScrollOffset();
            } else if (this.track != null && this.track.contains(x, y)) {
                this.dragMode = 0;
                if (this.thumb != null) {
                    // A tap above the thumb pages like key 2 (offset + height), and a tap below
                    // pages like key 5.
                    this.keyPressed(y < this.thumb.getY() ? 2 : 5);
                }
            } else {
                this.dragMode = 2;
                this.dragStart = y;
            }

        }
    }

    public void onPointerReleased(int pointerX, int pointerY) {
        this.dragMode = 0;
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Reads the content height before relayout, and this decides whether the track and thumb
        // show.
        int totalHeight = this.owner.getTotalHeight();
        if (this.track != null) {
            // When the text fits, the track is hidden and the text takes the full area. Otherwise
            // the track sits at the right edge, full height, and the text width ends at the
            // track's x.
            if (totalHeight <= height) {
                this.track.setVisible(false);
                this.owner.setSize(this.size);
            } else {
                this.track.setVisible(true);
                this.track.setPosition(width - this.track.getWidth(), 0);
                this.track.setSize(this.track.getWidth(), this.size.y);
                this.owner.setSize(this.track.getX(), height);
            }
        } else {
            this.owner.setSize(this.size);
        }

        if (this.thumb != null) {
            this.thumb.setVisible(totalHeight > height);
            this.thumb.setPosition(width - this.thumb.getWidth(), 0);
        }

        this.owner.layout(false);
        if (this.autoScroll) {
            // Auto-scroll starts the text one pane height below its top, at maxPos = height.
            this.maxPos = (short) this.size.y;
            this.setPosition(this.maxPos);
        } else {
            // Example: total 600 and height 200 give minPos -400; text that fits gives 0.
            this.minPos = (short) MathUtil.min(-this.owner.getTotalHeight() + this.size.y, 0);
        }

        // Re-applies the mode so maxSpeed and the other bound follow the new size.
        this.setAutoScroll(this.autoScroll);
        this.updateTrack();
    }

    protected void updateTrack() {
        if (this.thumb != null) {
            int totalHeight = this.owner.getTotalHeight();
            if (totalHeight > 0) {
                // The thumb height is height²/total + 1, capped at the height, and its y is height
                // × -offset / total. Example: height 200, total 600 and offset -300 give height 67
                // at y 100.
                this.thumb.setSize(this.thumb.getWidth(), Math.min(this.size.y * this.size.y / totalHeight + 1, this.size.y));
                this.thumb.setPosition(this.thumb.getX(), this.size.y * -this.owner.getScrollOffset() / totalHeight);
            }

        }
    }

    public void keyPressed(int action) {
        this.lastAction = action;
        // 1/50 and 6/56 start continuous scrolling, and 2/52 and 5/54 page by one pane height. 50,
        // 52, 54 and 56 are the digit codes for 2, 4, 6 and 8. Any other code halts motion.
        switch (action) {
            case 1:
            case 50:
                this.applyMotion(Math.abs(this.maxSpeed));
                break;
            case 2:
            case 52:
                if (!this.autoScroll) {
                    this.setPosition(this.owner.getScrollOffset() + this.size.y);
                }
                break;
            case 5:
            case 54:
                if (!this.autoScroll) {
                    this.setPosition(this.owner.getScrollOffset() - this.size.y);
                }
                break;
            case 6:
            case 56:
                this.applyMotion(-Math.abs(this.maxSpeed));
                break;
            default:
                this.applyMotion(0);
        }
    }

    public void keyReleased(int action) {
        if (action == this.lastAction) {
            this.applyMotion(0);
        }
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        // Auto-scroll moves at 1.5 font heights and can run the text fully off (minPos = -total),
        // while manual scrolling uses 6.5 font heights with maxPos 0. Example: font height 12
        // gives 18 and 78.
        if (autoScroll) {
            this.maxSpeed =
                    (short) (this.owner.getFont().getHeight() * 3 >> 1);
            this.minPos = (short) (-this.owner.getTotalHeight());
        } else {
            this.maxSpeed =
                    (short) (this.owner.getFont().getHeight() * 13 >> 1);
            this.maxPos = 0;
        }

    }

    public void setTrack(Widget area) {
        // The track always sits at child index 1, after the text. Inserting or removing it shifts
        // an existing thumb between index 2 and 1, and that matches the index rule setThumb uses.
        if (this.track != null) {
            this.removeChildAt(1);
        }

        if (area != null) {
            this.insertChild(area, 1);
        }

        this.track = area;
        // Re-running setSize recomputes visibility, the text width and the scroll bounds for the
        // new track.
        this.setSize(this.size);
    }

    public void setThumb(Widget area) {
        if (this.thumb != null) {
            // The thumb's index depends on whether a track is present: 2 with a track, 1 without.
            this.removeChildAt(this.track == null ? 1 : 2);
        }

        if (area != null) {
            this.insertChild(area, this.track == null ? 1 : 2);
        }

        this.thumb = area;
        this.setSize(this.size);
    }
}
