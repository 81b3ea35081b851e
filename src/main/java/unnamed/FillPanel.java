/*
 * Covers its area either by tiling a child widget across it or by filling one rectangle with a
 * colour. Both constructors and both setters end in updateFillMode, which picks the mode that
 * paintContent switches on. update is forwarded to the child only when the child implements
 * Updatable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FillPanel extends Widget implements Updatable {

    protected int fillColor = -1;

    protected Widget child;

    protected Updatable childUpdatable;

    protected byte fillMode;

    public FillPanel(Widget widget) {
        setChild(widget);
    }

    public FillPanel(int color) {
        setFillColor(color);
    }

    protected void paintContent(Graphics g) {
        switch (fillMode) {
            case 3:
                // Tiles the child over the whole area
                Point childSize = child.getSize();

                for (int y = 0; y < size.y; y += childSize.y) {
                    for (int x = 0; x < size.x; x += childSize.x) {
                        // Tiles are placed relative to the panel, because Widget.paint has already
                        // moved scratchPoint to the panel's origin. For example, a 16-wide child
                        // on a 40-wide panel lands at x 0, 16 and 32, and the clip cuts off the
                        // last tile.
                        child.setAnchorOffset(x, y);
                        child.paint(g);
                    }
                }
                break;
            case 4:
                g.setColor(fillColor);
                g.fillRect(scratchPoint.x, scratchPoint.y, size.x, size.y);
            default:
                break;
        }
    }

    public void setChild(Widget widget) {
        child = widget;

        if (widget instanceof Updatable) {
            childUpdatable = (Updatable) widget;
        } else {
            childUpdatable = null;
        }

        updateFillMode();
    }

    public Widget getChild() {
        return child;
    }

    public void setFillColor(int color) {
        fillColor = color;
        updateFillMode();
    }

    /**
     * A negative colour means no fill. Any child takes precedence over the colour and gives mode 3
     * (tile); a colour alone gives 4 and neither gives 0.
     */
    protected final void updateFillMode() {
        if (fillColor >= 0) {
            if (child == null) {
                fillMode = 4;
            } else {
                fillMode = 3;
            }
        } else if (child == null) {
            fillMode = 0;
        } else {
            fillMode = 3;
        }
    }

    public void update(int value) {
        if (childUpdatable != null) {
            childUpdatable.update(value);
        }
    }
}
