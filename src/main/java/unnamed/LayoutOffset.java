/*
 * Interactive widget whose preferred size is always zero wide and offsetY tall, so it only adds
 * vertical space in a layout.
 */
package unnamed;

class LayoutOffset extends InteractiveWidget {

    private final int offsetY;

    private final TellAFriendScreen owner;

    LayoutOffset(TellAFriendScreen owner, int height, int offsetY) {
        super(height);

        this.owner = owner;
        this.offsetY = offsetY;
    }

    public final Point preferredSize(Point point) {
        return new Point(0, offsetY);
    }
}
