/*
 * Keeps, alongside the inherited child array, a parallel array of only its interactive children in
 * the same relative order. Adding, removing and moving children updates both arrays and asks the
 * root FocusPanel to rebuild its focus order. Layout is delegated to a Layout object, and then two
 * optional SliderControl anchors are placed: the start anchor along the bottom edge and the end
 * anchor down the right edge. Padding offsets the content for hit testing, painting and bounds.
 * Its top value is clamped against the content height held in max size, which lets keepInside
 * shift a widget into view. relayout runs top-down through nested containers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Container extends InteractiveWidget
{
	/**
	 * Flags that choose whether each anchor is shown; the anchor widgets themselves may still be
	 * null.
	 */
	protected boolean startAnchored, endAnchored;
	/**
	 * Both anchors are hit-tested and painted outside the padding shift, so they do not move with
	 * the content.
	 */
	protected SliderControl startAnchor, endAnchor;
	
	/**
	 * Offset applied to children's coordinates; setPaddingTop bounds its y by getHeight() -
	 * getMaxHeight() and 0.
	 */
	protected final Point padding = new Point();
	
	/**
	 * Holds only InteractiveWidget children, packed into [0, interactiveCount) in the same
	 * relative order as the inherited children array.
	 */
	protected final InteractiveWidget[] interactiveChildren;
	protected short interactiveCount;
	
	protected Layout layout;
	
	public Container(final int capacity) {
		this(capacity, null);
	}
	public Container(final int capacity, final Layout layout) {
		super(capacity);
		enabled = false;
		interactiveChildren = new InteractiveWidget[capacity];
		setLayout(layout);
	}
	/**
	 * Disposes both anchors, then keeps removing and disposing index 0 until no children are left;
	 * each removal shifts the rest down.
	 */
	public void dispose() {
		super.dispose();
		if (null != startAnchor) {
			startAnchor.dispose();
			startAnchor = null;
		}
		if (null != endAnchor) {
			endAnchor.dispose();
			endAnchor = null;
		}
		while (childCount > 0) {
			removeChildAt(0, true);
		}
	}

	/**
	 * Returns the index from the inherited addChild; when that is -1, nothing else changes.
	 */
	public short addChild(final InteractiveWidget w) {
		final short i = super.addChild(w);
		if (i >= 0) {
			w.setParent(this);
			// Focus order depends on the tree, so the root rebuilds it after each insertion.
			final FocusPanel root = getRootContainer();
			if (null != root) {
				root.resetFocusOrder();
			}
			interactiveChildren[interactiveCount++] = w;
			setDirty(true);
		}
		return i;
	}
	/**
	 * Layout's default addLayoutComponent throws IllegalStateException, so with a layout that does
	 * not override it, such as FlowLayout, this call throws after the child has already been
	 * added.
	 */
	public short addChild(final InteractiveWidget w, final Object constraints) {
		final short index = addChild(w);
		if (index >= 0 && null != layout) {
			layout.addLayoutComponent(this, w, constraints);
		}
		return index;
	}
	/**
	 * removeChild as shown in Group finds the child by identity and calls removeChildAt(int),
	 * which here also updates the interactive list; null means the child was absent.
	 */
	public Widget replaceChild(final Widget child, final boolean dispose) {
		final Widget oldChild = removeChild(child);
		if (dispose && oldChild instanceof InteractiveWidget) {
			((InteractiveWidget) oldChild).dispose();
		}
		return oldChild;
	}
	public Widget removeChildAt(final int index) {
		return removeChildAt(index, false);
	}
	public Widget removeChildAt(final int index, final boolean dispose) {
		// An empty slot makes the inherited removal return null; in that case only this container
		// is marked dirty.
		final Widget removed = super.removeChildAt(index);
		if (removed instanceof InteractiveWidget) {
			((InteractiveWidget) removed).setDirty(true);
			for (short i = 0; i < interactiveCount; ++i) {
				if (interactiveChildren[i] == removed) {

					// Closes the gap by shifting the whole tail down to the last slot and then
					// clearing that slot; for example, [A,B,C] minus A gives [B,C,null].
					final int last = interactiveChildren.length - 1;
					for(int n = i; n < last; ++n) {
						interactiveChildren[n] = interactiveChildren[n + 1];
					}

					--interactiveCount;
					interactiveChildren[last] = null;
					break;
				}
			}
			if (dispose) {
				((InteractiveWidget) removed).dispose();
			}
			final FocusPanel root = getRootContainer();
			if (null != root) {
				root.resetFocusOrder();
			}
		}
		setDirty(true);	
		return removed;
	}
	public boolean moveChild(final int from, final int to) {
		// Both widgets are read before the move, because afterwards the slots hold different
		// widgets.
		final Widget w1 = children[from], w2 = children[to];
		final boolean result = super.moveChild(from, to);
		// The interactive order is rotated to match only when both the moved widget and the one
		// previously at the target slot are interactive; for example, interactive [A,B,C] with A
		// moved to C's slot gives [B,C,A].
		if (result && w1 instanceof InteractiveWidget && w2 instanceof InteractiveWidget) {
			
			short index1 = -1, index2 = -1;
			// A single pass finds both positions and stops as soon as both are known.
			for (short i = 0; i < interactiveCount; ++i) {
				if (interactiveChildren[i] == w1) {
					index1 = i;
					if (index2 >= 0) {
						break;
					}
				} else if (interactiveChildren[i] == w2) {
					index2 = i;
					if (index1 >= 0) {
						break;
					}
				}
			}
			
			final InteractiveWidget moved = interactiveChildren[index1];
			
			if (index1 < index2) {
				for (int i = index1; i < index2; ++i) {
					interactiveChildren[i] = interactiveChildren[i + 1];
				}
			} else {
				for (int i = index1; i > index2; --i) {
					interactiveChildren[i] = interactiveChildren[i - 1];
				}
			}
			interactiveChildren[index2] = moved;
		}
		return result;
	}
	/**
	 * Searches depth-first through nested containers; it scans the full array, and empty slots
	 * match nothing when w is non-null.
	 */
	public boolean containsChild(final InteractiveWidget w) {
		for (int i = 0; i < interactiveChildren.length; ++i) {
			if (interactiveChildren[i] == w) {
				return true;
			} else if (interactiveChildren[i] instanceof Container) {
				if (((Container) interactiveChildren[i]).containsChild(w)) {
					return true;
				}
			}
		}
		return false;
	}
	public InteractiveWidget getInteractiveChild(final int index) {
		return interactiveChildren[index];
	}
	/**
	 * Counts interactive children only, and that count is what FlowLayout iterates over.
	 */
	public final short getChildCount() {
		return interactiveCount;
	}
	/**
	 * Returns null when the point is outside, this when it is inside but over no child, and
	 * otherwise the deepest widget containing it. For each container on the path, offset gains
	 * that container's position plus its padding, or only its position when an anchor is hit.
	 */
	protected InteractiveWidget findChildAt(final int x, final int y, final Point offset) {
		if (contains(x, y)) {
			
			final int childX = (x - position.x), childY = (y - position.y);
			
			// Anchors are tested before children and in unpadded coordinates, so they win over any
			// content beneath them.
			if (null != endAnchor && endAnchor.contains(childX, childY)) {
				applyOffset(offset, false);
				return endAnchor;
			} else if (null != startAnchor && startAnchor.contains(childX, childY)) {
				applyOffset(offset, false);
				return startAnchor;
			}
			
			final int paddedX = childX - getPaddingLeft(), paddedY = childY - getPaddingTop();
			
			// Children are tried from last to first, so the one painted last, which is on top, is
			// hit first.
			for (int i = interactiveCount - 1; i >= 0; --i) {
				// A nested container is searched recursively; it returns null only when the point
				// lies outside it, and then earlier siblings are tried.
				if (interactiveChildren[i] instanceof Container) {
					final InteractiveWidget found = ((Container) interactiveChildren[i])
					.findChildAt(paddedX, paddedY, offset);
					
					if (null != found) {
						applyOffset(offset, true);
						return found;
					}
				} else if (interactiveChildren[i].contains(paddedX, paddedY)) {
					applyOffset(offset, true);
					return interactiveChildren[i];
				}
			}
			return this;
		}
		return null;
	}
	private final void applyOffset(final Point offset, final boolean applyPadding) {
		if (null != offset) {
			if (applyPadding) {
				offset.x += (position.x + getPaddingLeft());
				offset.y += (position.y + getPaddingTop());
			} else {
				offset.x += position.x;
				offset.y += position.y;
			}
		}
	}
	public boolean isStartAnchored() {
		return startAnchored;
	}
	public boolean isEndAnchored() {
		return endAnchored;
	}
	protected boolean hasAnchor() {
		return isStartAnchored() || isEndAnchored();
	}
	public void setEndAnchored(final boolean endAnchored) {
		this.endAnchored = endAnchored;
	}
	public void keepInside(final InteractiveWidget widget) {
		if (null != widget) {
			final boolean startAnchored = isStartAnchored()
			,endAnchored = isEndAnchored();
			if (startAnchored) {
				
			}
			// Only the end-anchored case changes anything: it adjusts padding top so that the
			// widget fits vertically.
			if (endAnchored) {
				// actualY is the widget's y relative to this container, found by summing the y of
				// each ancestor between them plus the current padding top.
				int actualY = getPaddingTop();
				Container ancestor = widget.getParent();
				while (ancestor != this && null != ancestor) {
					actualY += ancestor.getY();
					ancestor = ancestor.getParent();
				}
				actualY += widget.getY();
				
				// Example: with height 100, actualY 90 and widget height 20, padding top moves by
				// 100 - 90 - 20 = -10, so the widget's bottom meets the bottom edge; setPaddingTop
				// then clamps the result.
				if (actualY + widget.getHeight() > getHeight()) {
					setPaddingTop(getPaddingTop() + getHeight() - actualY - widget.getHeight());
				} else if (actualY < 0) {
					setPaddingTop(-widget.getY());
				}
			}
		}
	}
	/**
	 * If start-anchored, returns max(inherited, preferred width) plus the start anchor's height.
	 * If the nearest ancestor with any anchor is start-anchored, returns max(inherited,
	 * preferred). Otherwise a non-positive inherited width falls back to the preferred width,
	 * capped by resolveBounds within the parent's available size.
	 */
	public int getAvailableWidth() {
		final int width = super.getAvailableWidth();
		if (isStartAnchored()) {
			final int height = (null == startAnchor ? 0 : startAnchor.getHeight());
			return Math.max(width + height, getPreferredWidth() + height);
		} else {
			final Container anchored = findAnchoredAncestor();
			if (null != anchored && anchored.isStartAnchored()) {
				return Math.max(width, getPreferredWidth());
			}
		}
		if (width <= 0) {
			if (null != parent) {
				return Math.min(getPreferredWidth(), 
						resolveBounds(new Point(parent.getAvailableWidth(), parent.getAvailableHeight())).x);
			} else {
				return getPreferredWidth();
			}
		} else {
			return width;
		}
	}
	/**
	 * Start-anchored adds the anchor's height to max(inherited, preferred); end-anchored uses that
	 * max alone; otherwise an inherited height of 1 or less falls back to the preferred height.
	 */
	public int getAvailableHeight() {
		
		final int height = super.getAvailableHeight();
		
		if (isStartAnchored()) {
			final int endSize = (null == startAnchor ? 0 : startAnchor.getHeight());
			return Math.max(height, getPreferredHeight()) + endSize;
		} else if (isEndAnchored()) {
			return Math.max(height, getPreferredHeight());
		} else if (height <= 1) {
			return getPreferredHeight();
		} else {
			return height;
		}
	}
	/**
	 * Anchors are re-placed after the inherited call, since their size and position come from this
	 * container's size.
	 */
	public void setLayoutManager(final BoxWidget widget, final boolean relayout) {
		super.setLayoutManager(widget, relayout);
		layoutStartAnchor();
		layoutEndAnchor();
	}
	/**
	 * Returns the nearest ancestor with either anchor flag set, or null when none has one.
	 */
	private Container findAnchoredAncestor() {
		Container ancestor = getParent();
		while (null != ancestor) {
			if (ancestor.hasAnchor()) {
				break;
			} else {
				ancestor = ancestor.getParent();
			}
		}
		return ancestor;
	}
	public void setSize(final int width, final int height) {
		super.setSize(width, height);
		// Only shrinking below the preferred size in either dimension triggers a relayout and asks
		// the root to keep its focused widget inside.
		if (width < getPreferredWidth() || height < getPreferredHeight()) {
			relayout();
			final FocusPanel root = getRootContainer();
			if (null != root) {
				root.keepInside(root.getFocused());
			}
		}
	}
	public final SliderControl getStartAnchor() {
		return startAnchor;
	}
	public final SliderControl getEndAnchor() {
		return endAnchor;
	}
	/**
	 * Detaches the old anchor before attaching the new one; passing null just removes it.
	 */
	public void setEndAnchor(final SliderControl endAnchor) {
		if (null != this.endAnchor) {
			this.endAnchor.setParent((Container) null);
		}
		this.endAnchor = endAnchor;
		if (null != endAnchor) {
			endAnchor.setParent(this);
		}
	}
	public Point preferredSize(final Point maxSize) {
		if (null == layout) {
			return super.preferredSize(maxSize);
		} else {
			return layout.preferredLayoutSize(this, maxSize);
		}
	}
	/**
	 * This container is laid out before its child containers, so each child relayouts with the
	 * size its parent's layout has just given it.
	 */
	public void relayout() {
		if (null != layout) {
			layout.layoutContainer(this);
		}
		updateAnchors();
		for (short i = 0; i < interactiveCount; ++i) {
			if (interactiveChildren[i] instanceof Container) {
				((Container) interactiveChildren[i]).relayout();
			}
		}
	}
	public final void updateAnchors() {
		layoutStartAnchor();
		layoutEndAnchor();
	}
	/**
	 * Shown only when start-anchored. It spans the width, less the end anchor's width when that
	 * anchor is shown too, and sits at the bottom of the available height.
	 */
	protected void layoutStartAnchor() {
		if (startAnchor != null) {
			if (isStartAnchored()) {
				final boolean hasEnd = isEndAnchored() && null != endAnchor;
				startAnchor.setSize(getWidth() - (hasEnd ? endAnchor.getWidth() : 0)
						, startAnchor.getHeight());
				startAnchor.setPosition(0, getAvailableHeight() - startAnchor.getHeight());
				startAnchor.layoutIn(this);
				startAnchor.setVisible(true);
			} else {
				startAnchor.setVisible(false);
			}	
		}
	}
	protected void layoutEndAnchor() {
		if (endAnchor != null) {
			// Hidden unless end-anchored and the max height exceeds the visible height. When
			// shown, it spans the height, less the start anchor's height, at the right of the
			// available width.
			if (!isEndAnchored()	|| getMaxHeight() <= getHeight()) {
				endAnchor.setVisible(false);
			} else {
				final boolean hasStart = isStartAnchored() && startAnchor != null;
				endAnchor.setSize(endAnchor.getWidth()
						, getHeight() - (hasStart ? startAnchor.getHeight() : 0));
				endAnchor.setPosition(getAvailableWidth() - endAnchor.getWidth(), 0);
				endAnchor.layoutIn(this);
				endAnchor.setVisible(true);
			}	
		}
	}
	/**
	 * Padding shifts the shared scratchPoint only while the inherited content paints; the shift is
	 * undone before the anchors paint, so they stay put whatever the padding.
	 */
	protected void paintContent(final Graphics g) {
		scratchPoint.translate(getPadding());
		super.paintContent(g);
		scratchPoint.subtract(getPadding());
		if (null != startAnchor) {
			startAnchor.paint(g);
		}
		if (null != endAnchor) {
			endAnchor.paint(g);
		}
	}
	public void onPointerPressed(final int x, final int y) {
		// Routes the press to the widget found, with coordinates reduced by the offset collected
		// during the search. The inherited handler runs only when no child was hit, and nothing
		// happens for a point outside.
		final int childX = (x - position.x), childY = (y - position.y);
		final Point containerOffset = new Point();
		final InteractiveWidget target = findChildAt(childX, childY, containerOffset);
		final int childX2 = (childX - containerOffset.x), childY2 = (childY - containerOffset.y);
		if (target == this) {
			super.onPointerPressed(childX2, childY2);
		} else if (null != target) {
			target.onPointerPressed(childX2, childY2);
		}
	}
	/**
	 * Assigns a new layout manager to this container.
	 */
	public void setLayout(final Layout layout) {
		this.layout = layout;
	}
	public int getPaddingLeft() {
		return padding.x;
	}
	public int getPaddingTop() {
		return padding.y;
	}
	public Point getPadding() {
		return padding;
	}
	public void setPaddingTop(final int top) {
		// Example: height 100 and max height 250 give the bounds -150 and 0; the end anchor is
		// laid out again afterwards.
		padding.y = MathUtil.clamp(top, getHeight() - getMaxHeight(), 0);
		layoutEndAnchor();
	}
	public void translateBounds(final Point offset) {
		// Padding is added before the inherited translation, so bounds account for the content
		// shift.
		offset.translate(getPadding());
		super.translateBounds(offset);
	}
}
