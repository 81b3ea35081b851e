/*
 * Gives a container widget input routing, focus links and a cached preferred size. Key and pointer
 * input goes to an installed handler when one is set, with pointer coordinates made relative to
 * the widget. Otherwise the input becomes an InputEvent sent to the registered listeners. The
 * preferred size is cached in bounds until the widget is marked dirty, and marking it dirty also
 * marks the parent. An optional BoxWidget layout manager is painted as a frame, and the content is
 * clipped to the area inside it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class InteractiveWidget extends ChildContainer implements KeyListener, PointerListener {

    protected Container parent;
    protected KeyListener keyHandler;
    protected PointerListener pointerHandler;
    /**
     * Focus-order links, only stored here; dispose clears all four.
     */
    private InteractiveWidget prev;
    private InteractiveWidget next;
    private InteractiveWidget rightNeighbor;
    private InteractiveWidget leftNeighbor;
    protected boolean focused;
    protected boolean visible2 = true;
    protected boolean enabled = true;
    protected BoxWidget layoutManager;
    protected boolean selectable;
    /**
     * Cached preferred size; dirty starts true, so the first getBounds call computes it.
     */
    protected Point bounds;
    private boolean dirty = true;
    /**
     * Integer.MAX_VALUE in either component means no limit.
     */
    protected final Point maxSize = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
    protected Vector listeners;
    protected int zOrder = Integer.MIN_VALUE;

    public InteractiveWidget(int capacity) {
        this(capacity, new Point());
    }

    protected InteractiveWidget(int capacity, Point bounds) {
        super(capacity);
        this.bounds = bounds;
    }

    public void dispose() {
        setParent((Container) null);
        setPointerHandler((PointerListener) null);
        setKeyHandler((KeyListener) null);
        setPrev(null);
        setNext(null);
        setLeftNeighbor(null);
        setRightNeighbor(null);
        if (listeners != null) {
            listeners.removeAllElements();
            listeners = null;
        }
    }

    public void addListener(InputListener inputListener) {
        if (listeners == null) {
            listeners = new Vector();
        }
        listeners.addElement(inputListener);
    }

    /**
     * Listeners run in the order they were added, and isConsumed is checked before each call, so
     * once one listener consumes the event the rest are skipped.
     */
    protected void dispatchEvent(InputEvent inputEvent) {
        if (listeners != null) {
            InputListener obj;
            for (Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements() && !inputEvent.isConsumed(); obj.onEvent(inputEvent)) {
                obj = (InputListener) enumeration.nextElement();
            }
        }
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        // Event type 0 means focus gained and 1 focus lost; keys use 2 and 3, and pointer press,
        // release and drag use 4, 5 and 6.
        dispatchEvent(new InputEvent(this, focused ? 0 : 1));
    }

    public void requestFocus() {
        final FocusPanel rootContainer = getRootContainer();
        if (rootContainer != null) { rootContainer.focusIfFocusable(this); }
    }

    public FocusPanel getRootContainer() {
        if (parent != null) { return parent.getRootContainer(); }
        return null;
    }

    public boolean isActive() {
        return enabled && isVisible();
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
        FocusPanel focusPanel = getRootContainer();
        // After the change, the root panel, if there is one, rebuilds its focus order.
        if (focusPanel != null) { focusPanel.resetFocusOrder(); }
    }

    public final boolean isVisible2() {
        return visible2;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean flag) {
        selectable = flag;
    }

    public void keyPressed(int keyCode) {
        if (keyHandler == null) {
            dispatchEvent(new InputEvent(this, 2, new Integer(keyCode)));
        } else {
            keyHandler.keyPressed(keyCode);
        }
    }

    public void keyReleased(int keyCode) {
        if (keyHandler == null) {
            dispatchEvent(new InputEvent(this, 3, new Integer(keyCode)));
        } else {
            keyHandler.keyReleased(keyCode);
        }
    }

    public void onPointerPressed(int pointerPressedX, int pointerPressedY) {
        if (pointerHandler == null) {
            dispatchEvent(new InputEvent(this, 4, new Point(pointerPressedX, pointerPressedY)));
        } else {
            // The handler gets local coordinates: a press at (50, 30) on a widget at (10, 20)
            // arrives as (40, 10), while listeners get the raw point.
            pointerHandler.onPointerPressed(pointerPressedX - position.x, pointerPressedY - position.y);
        }
    }

    public void onPointerDragged(int pointerPressedX, int pointerPressedY) {
        if (pointerHandler == null) {
            dispatchEvent(new InputEvent(this, 6, new Point(pointerPressedX, pointerPressedY)));
        } else {
            pointerHandler.onPointerDragged(pointerPressedX - position.x, pointerPressedY - position.y);
        }
    }

    public void onPointerReleased(int pointerPressedX, int pointerPressedY) {
        if (pointerHandler == null) {
            dispatchEvent(new InputEvent(this, 5, new Point(pointerPressedX, pointerPressedY)));
        } else {
            pointerHandler.onPointerReleased(pointerPressedX - position.x, pointerPressedY - position.y);
        }
    }

    public final Container getParent() {
        return parent;
    }

    public void setParent(Container p) {
        this.parent = p;
    }

    public void translateBounds(Point translatedBounds) {
        // Adds this widget's position to the point in place, then hands the point to the parent to
        // keep translating upward.
        translatedBounds.translate(position);
        if (parent != null) {
            parent.translateBounds(translatedBounds);
        }
    }

    public void setKeyHandler(KeyListener handler) {
        this.keyHandler = handler;
    }

    public void setPointerHandler(PointerListener handler) {
        this.pointerHandler = handler;
    }

    public InteractiveWidget getPrev() {
        return this.prev;
    }

    public void setPrev(InteractiveWidget widget) {
        this.prev = widget;
    }

    public InteractiveWidget getNext() {
        return this.next;
    }

    public void setNext(InteractiveWidget widget) {
        this.next = widget;
    }

    public InteractiveWidget getLeftNeighbor() {
        return this.leftNeighbor;
    }

    public void setLeftNeighbor(InteractiveWidget widget) {
        this.leftNeighbor = widget;
    }

    public InteractiveWidget getRightNeighbor() {
        return this.rightNeighbor;
    }

    public void setRightNeighbor(InteractiveWidget widget) {
        this.rightNeighbor = widget;
    }

    public int getAvailableWidth() {
        if (layoutManager == null) {
            return getWidth();
        }
        // The layout manager's right value is taken off the width: a width of 100 with getRight 12
        // leaves 88.
        return getWidth() - layoutManager.getRight();
    }

    public int getAvailableHeight() {
        if (layoutManager == null) {
            return getHeight();
        }
        return getHeight() - layoutManager.getBottom();
    }

    public Point getBounds() {
        // Recomputes through computeBounds, which is preferredSize(null), when the cache is dirty
        // or empty, then clears dirty; the cached point is returned until setDirty(true).
        if (dirty || bounds == null) {
            setBounds(computeBounds());
            dirty = false;
        }
        return this.bounds;
    }

    public final Point resolveBounds(Point constraints) {
        // No constraints, or constraints matching the cached bounds, reuse the cache; other
        // constraints get a fresh preferredSize result that is not cached.
        if (constraints == null || (bounds != null && bounds.isAt(constraints))) {
            return getBounds();
        }
        return preferredSize(constraints);
    }

    public final int getPreferredWidth() {
        // getBounds also refreshes the cache; size.x is used only when the result is null.
        if (getBounds() == null) {
            return size.x;
        }
        return bounds.x;
    }

    public final int getPreferredHeight() {
        if (getBounds() == null) {
            return size.y;
        }
        return bounds.y;
    }

    public void setBounds(Point bounds) {
        this.bounds = bounds;
    }

    public final Point computeBounds() {
        return preferredSize(null);
    }

    public Point preferredSize(Point constraints) {
        return new Point(size);
    }

    protected void setDirty(boolean flag) {
        // Only a change is acted on, and only setting the flag to true is passed to the parent;
        // clearing stays local.
        if (flag != dirty) {
            dirty = flag;
            if (flag && getParent() != null) {
                getParent().setDirty(flag);
            }
        }
    }

    public final int getMaxWidth() {
        return this.maxSize.x;
    }

    public final int getMaxHeight() {
        return this.maxSize.y;
    }

    public final void setMaxSize(Point maxSize) {
        setMaxWidth(maxSize.x);
        setMaxHeight(maxSize.y);
    }

    public final void setMaxWidth(int width) {
        // Zero or negative removes the limit by storing Integer.MAX_VALUE.
        if (width <= 0) {
            maxSize.x = Integer.MAX_VALUE;
            return;
        }
        maxSize.x = width;
    }

    public final void setMaxHeight(int height) {
        if (height <= 0) {
            maxSize.y = Integer.MAX_VALUE;
            return;
        }
        maxSize.y = height;
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (layoutManager != null) {
            layoutManager.setSize(size);
        }
    }

    public void paint(Graphics g) {
        if (layoutManager == null) {
            super.paint(g);
        } else if (visible) {
            pushClip(g);
            scratchPoint.translate(position);
            layoutManager.paint(g);
            Point positionCopy = layoutManager.getTopLeft();
            scratchPoint.translate(positionCopy);
            pushClip(g);
            Rect clipRect = clipStack[clipDepth];
            clipRect.intersect(scratchPoint.x, scratchPoint.y, size.x - layoutManager.getRight(), size.y - layoutManager.getBottom());
            if (clipRect.width > 0 && clipRect.height > 0) {
                g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                paintContent(g);
            }
            scratchPoint.subtract(positionCopy);
            popClip(g);
            scratchPoint.subtract(position);
            popClip(g);
        }
    }

    public final void setLayoutManager(BoxWidget layout) {
        setLayoutManager(layout, true);
    }

    public void setLayoutManager(BoxWidget layout, boolean flag) {
        // The flag goes to alignTo unchanged; cached bounds are invalidated only when a different
        // manager is installed.
        BoxWidget old = layoutManager;
        layoutManager = layout;
        if (layout != null) {
            layoutManager.alignTo(this, flag);
        }
        if (layout != old) {
            setDirty(true);
        }
    }

    public int getZOrder() {
        return zOrder;
    }

    public void setZOrder(int newZOrder) {
        zOrder = newZOrder;
    }

}
