/*
 * Places up to five widgets, one per region field, inside a container. addLayoutComponent stores a
 * widget under its constraint string and detaches whichever widget that region held before.
 * layoutContainer sizes the edge regions first: north and south take the full width from the top
 * and bottom, east and west split the height left between them, and center gets the rectangle that
 * remains. preferredLayoutSize adds the widths of east, west and center in a row, then stacks the
 * heights of north and south on top.
 */
package unnamed;

/**
 * <p>
 * Layout arranging up to five components in the regions
 * <code>"NORTH"</code>, <code>"SOUTH"</code>, <code>"EAST"</code>,
 * <code>"WEST"</code> and <code>"CENTER"</code>. North and south take the full
 * width, east and west the remaining height, and the center fills the rest.
 *
 * @see Layout
 */
public class BorderLayout extends Layout {
    protected InteractiveWidget north;
    protected InteractiveWidget south;
    protected InteractiveWidget center;
    protected InteractiveWidget west;
    protected InteractiveWidget east;

    public BorderLayout() {
    }

    public void addLayoutComponent(Container target, InteractiveWidget comp, Object constraints) {
        InteractiveWidget oldComp;

        // The constant is the receiver of equals, so a null or unknown constraint reaches the
        // IllegalArgumentException rather than a NullPointerException.
        if ("CENTER".equals(constraints)) {
            oldComp = center;
            center = comp;
        } else if ("NORTH".equals(constraints)) {
            oldComp = north;
            north = comp;
        } else if ("SOUTH".equals(constraints)) {
            oldComp = south;
            south = comp;
        } else if ("EAST".equals(constraints)) {
            oldComp = east;
            east = comp;
        } else if ("WEST".equals(constraints)) {
            oldComp = west;
            west = comp;
        } else
            throw new IllegalArgumentException();

        // The previous occupant is detached only when it differs from the new widget, so re-adding
        // the same widget keeps it a child of target.
        if (oldComp != null && oldComp != comp)
        {
            target.removeChild((Widget) oldComp);
        }
    }

    public void removeLayoutComponent(InteractiveWidget comp) {
        // Regions are matched by identity and only the first match is cleared; a widget held by no
        // region is ignored.
        if (comp == center)
            center = null;
        else if (comp == north)
            north = null;
        else if (comp == south)
            south = null;
        else if (comp == east)
            east = null;
        else if (comp == west)
            west = null;
    }

    public void layoutContainer(Container parent) {
        int actualHeight = parent.getAvailableHeight();
        // top, bottom, left and right bound the free rectangle, which shrinks as each edge region
        // is placed. For example, available height 100 with north 20 and south 10 tall leaves rows
        // 20 to 90 for east, west and center.
        int top = 0, bottom = actualHeight;
        int actualWidth = parent.getAvailableWidth();
        int left = 0, right = actualWidth;
        int screenWidth = parent.getWidth();
        int screenHeight = parent.getHeight();

        InteractiveWidget c = null;

        if ((c = north) != null) {
            // The height is capped by the parent's full height, not by its available height.
            c.setSize(right - left, Math.min(screenHeight,
                    c.getPreferredHeight()));
            c.setPosition(left, top);
            top += c.getHeight();
        }

        if ((c = south) != null) {
            c.setSize(right - left, Math.min(screenHeight,
                    c.getPreferredHeight()));
            c.setPosition(left, (bottom - c.getHeight()));
            bottom -= c.getHeight();
        }

        // East is placed before west, and both take the height still free between north and south.
        if ((c = east) != null) {
            c.setSize(Math.min(screenWidth, c.getPreferredWidth()),
                    (bottom - top));
            c.setPosition(right - c.getWidth(), top);
            right -= c.getWidth();
        }

        if ((c = west) != null) {
            c.setSize(Math.min(screenWidth, c.getPreferredWidth()),
                    (bottom - top));
            c.setPosition(left, top);
            left += c.getWidth();
        }

        // With width 100, east 30 and west 20, center is 50 wide at x 20.
        if ((c = center) != null) {
            c.setSize(right - left, bottom - top);
            c.setPosition(left, top);
        }
    }

    public Point preferredLayoutSize(Container target, Point constraints) {
        // The row of east, west and center sums widths and keeps the tallest height; north and
        // south then add their heights and widen the result to their own widths.
        Point targetSize = new Point();
        InteractiveWidget c;
        if ((c = east) != null) {
            targetSize.set(c.getBounds());
        }
        if ((c = west) != null) {
            targetSize.set(targetSize.x + c.getPreferredWidth(), Math
                    .max(c.getPreferredHeight(), targetSize.y));
        }
        if ((c = center) != null) {
            targetSize.set(targetSize.x + c.getPreferredWidth(), Math
                    .max(c.getPreferredHeight(), targetSize.y));
        }
        if ((c = north) != null) {
            targetSize.set(Math.max(c.getPreferredWidth(), targetSize.x),
                    targetSize.y + c.getPreferredHeight());
        }
        if ((c = south) != null) {
            targetSize.set(Math.max(c.getPreferredWidth(), targetSize.x),
                    targetSize.y + c.getPreferredHeight());
        }
        // Each axis is clamped to the constraint on its own, and only when constraints are given.
        if (constraints != null) {
            if (targetSize.x > constraints.x)
                targetSize.x = constraints.x;
            if (targetSize.y > constraints.y)
                targetSize.y = constraints.y;
        }
        return targetSize;
    }
}
