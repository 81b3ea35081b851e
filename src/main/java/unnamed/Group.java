/*
 * Stores child widgets in a fixed-capacity array packed into [0, childCount), paints them in array
 * order, and supports appending, inserting, removing and reordering by shifting slots. Alignment
 * changes are pushed to every child, and each child's anchor offset is recomputed from its
 * absolute position and this group's size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Group extends Widget
{
	protected final Widget[] children;
	protected short childCount;
	
	public Group(final int capacity) {
		children = new Widget[capacity];
	}
	
	/**
	 * Returns the new index, or -1 without storing anything when the array is full.
	 */
	public short addChild(final Widget w) {
		if (childCount < children.length) {
			children[childCount] = w;
			return childCount++;
		} else {
			return -1;
		}
	}
	public final short insertChild(final Widget w, final int index) {
		// Appends, then moves the widget to index, clamped to the end. For example, with three
		// children, inserting at 1 appends at 3 and moves it to 1, shifting the old 1 and 2 right.
		// When full, the result is -1 and nothing moves.
		final short added = addChild(w), result = (short) Math.min(added, index);
		if (result >= 0) {
			moveChild(added, result);
		}
		return result;
	}
	public Widget removeChild(final Widget child) {
		for (short i = 0; i < childCount; ++i) {
			if (children[i] == child) {
				return removeChildAt(i);
			}
		}
		return null;
	}
	/**
	 * An empty slot returns null and leaves childCount unchanged; otherwise the tail shifts down
	 * and the last slot is cleared.
	 */
	public Widget removeChildAt(final int index) {
		
		final Widget removed = children[index];
		
		if (null != removed) {
			
			final int last = children.length - 1;

			for(int i = index; i < last; ++i) {
				children[i] = children[i + 1];	
			}

			--childCount;
			children[last] = null;	
		}
		
		return removed;
	}
	public final void replaceChild(final Widget w, final int index) {
		// Removing first frees room in a full group before re-inserting at the same index.
		removeChildAt(index);
		System.gc();
		insertChild(w, index);
	}
	/**
	 * Rotates the slice between from and to by one place, keeping the other children's order, and
	 * always reports true.
	 */
	public boolean moveChild(final int from, final int to) {
		
		final Widget moved = children[from];
		
		if (from < to) {
			for (int i = from; i < to; ++i) {
				children[i] = children[i + 1];
			}
		} else {
			for (int i = from; i > to; --i) {
				children[i] = children[i - 1];
			}
		}
		
		children[to] = moved;
		return true;
	}
	public Widget getChild(final int index) {
		return children[index];
	}
	protected void paintContent(final Graphics g) {
		for (int i = 0; i < childCount; ++i) {
			children[i].paint(g);
		}
	}
	public int getCapacity() {
		return children.length;
	}
	public boolean setAlignment(final int alignmentMask) {
		super.setAlignment(alignmentMask);
		if ((alignmentMask & 2) != 0) {
			for (int i = 0; i < childCount; ++i) {
				final Widget w = children[i];
				// The absolute x is read before the child's alignment changes, and then size.x
				// minus it becomes the new x offset.
				final int right = w.getAbsoluteX();
				w.setAlignment(alignmentMask);
				w.setAnchorOffset(size.x - right, w.getAbsoluteY());
			}
		}
		if ((alignmentMask & 1) != 0) {
			for (int i = 0; i < childCount; ++i) {
				final Widget w = children[i];
				final int bottom = w.getAbsoluteY();
				w.setAlignment(alignmentMask);
				w.setAnchorOffset(w.getAbsoluteX(), size.y - bottom);
			}
		}
		return true;
	}
	public boolean rotateAlignment(final int direction) {
		super.rotateAlignment(direction);
		switch (direction) {
		case 4:
			for (int i = 0; i < childCount; ++i) {
				final Widget w = children[i];
				final Point abs = new Point(w.getAbsolutePosition());
				w.rotateAlignment(direction);
				w.setAnchorOffset(size.y - abs.y + (size.x - size.y), abs.x);
			}
			break;
		case 16:
			for (int i = 0; i < childCount; ++i) {
				final Widget w = children[i];
				final Point abs = new Point(w.getAbsolutePosition());
				w.rotateAlignment(direction);
				w.setAnchorOffset(abs.y, size.x - abs.x + (size.y - size.x));
			}
			break;
		case 8:
			for (int i = 0; i < childCount; ++i) {
				final Widget w = children[i];
				final int right = w.getAbsoluteX(), bottom = w.getAbsoluteY();
				w.rotateAlignment(direction);
				w.setAnchorOffset(size.x - right, size.y - bottom);
			}
			break;
		}
		
		return true;
	}
}
