/*
 * Flows a container's interactive children into rows that wrap at the available width, or into
 * columns that wrap at the available height. layoutContainer sizes and positions each child and
 * records the overall extent with setMaxSize. preferredLayoutSize runs the same measurement
 * without touching the children. In column mode an anchored container can restart the pass once
 * per anchor, with the space that anchor takes removed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Simple layout implementation that lays out children in rows or columns.
 */
public class FlowLayout extends Layout
{

	/** Lays out children in rows; any other orientation lays them out in columns. */
	private static final byte HORIZONTAL = 0;

	/**
	 * HORIZONTAL means rows; any other value means columns.
	 */
	private byte orientation;
	
	/** The alignment of this container's children. */
	private byte alignmentMask = Graphics.LEFT;

	/** The horizontal and the vertical distance between components. */
	public final Point gap = new Point();
	
	public FlowLayout() {
		this(HORIZONTAL);
	}
	
	public FlowLayout(final byte orientation) {
		this.orientation = orientation;
	}
	
	/**
	 * Creates a new layout with the specified orientation and alignment.
	 * 
	 * @param alignmentMask the left, center, or right alignment of this container's components
	 */
	public FlowLayout(final byte orientation, final int alignmentMask) {
		this(orientation);
		this.alignmentMask = (byte) alignmentMask;
	}

	public void layoutContainer(Container container) {
		
		int width, maxWidth = 0, maxHeight = 0, 
		maxColumnWidth = 0, maxRowHeight = 0;
		
		
		int containerWidth = container.getAvailableWidth();
		int containerHeight = container.getAvailableHeight();
		
		final boolean hasStartAnchor = container.isStartAnchored()
		&& container.getStartAnchor() != null;
		
		final boolean hasEndAnchor = container.isEndAnchored()
		&& container.getEndAnchor() != null;
		
		boolean startUsed = false, endUsed = false;
		
		// Keeps only the bits for the cross axis. The column switch compares the result for
		// equality, so a mask with more than one horizontal bit falls back to left placement.
		final int alignment = orientation == HORIZONTAL
			? alignmentMask & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)
			: alignmentMask & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		
		final short childCount = container.getChildCount();

		for (int totalWidth = 0, totalHeight = 0, i = 0; i < childCount; ++i) {
			
			final InteractiveWidget child = container.getInteractiveChild(i);
			
			// Each child is sized to its resolved bounds clamped to the available size, so a child
			// at index 0 never wraps.
			final Point bounds = new Point(child.resolveBounds(
					new Point(containerWidth, containerHeight)));
		
			if (bounds.x > containerWidth) {
				bounds.x = containerWidth;
			}
			
			if (bounds.y > containerHeight) {
				bounds.y = containerHeight;
			}
			
			child.setSize(bounds.x, bounds.y);
			
			if (HORIZONTAL == orientation) {
				// With a start anchor (flag set and anchor present), rows never wrap. Example:
				// width 100, gap.x 4 and children 40 wide give x 0 and 44, then 88 + 40 > 100
				// wraps the third child to x 0 of a new row, placed below the tallest child plus
				// gap.y.
				if (!hasStartAnchor && totalWidth + bounds.x > containerWidth) {
					
					totalWidth = bounds.x + gap.x;
					
					if (i > 0) {
						totalHeight += (maxRowHeight + gap.y);
						maxRowHeight = 0;
					}
					
					child.setPosition(0, totalHeight);
				} else {
					child.setPosition(totalWidth, totalHeight);
					totalWidth += (bounds.x + gap.x);
				}
				
				if (bounds.y > maxRowHeight) {
					maxRowHeight = bounds.y;
				}
				
				if (totalWidth > maxWidth) {
					maxWidth = totalWidth;
				}
				// Running height of all rows so far, including the current row and a trailing gap.
				width = totalHeight + maxRowHeight + gap.y;
				if (width > maxHeight) {
					maxHeight = width;
				}
			} else {
				
				// With an end anchor, columns never wrap; overflow is handled by the restart below
				// instead.
				if (!hasEndAnchor && totalHeight + bounds.y > containerHeight) {
				
					totalHeight = bounds.y + gap.y;
					
					if (i > 0) {
						totalWidth += (maxColumnWidth + gap.x);
						maxColumnWidth = 0;
					}
					
					switch (alignment) {
					case Graphics.HCENTER:
						// Centering uses the full container width whatever column the child is in;
						// for example, (100 - 30) >> 1 = 35.
						child.setPosition((containerWidth - child.getWidth()) >> 1, 0);
						break;
						
					case Graphics.RIGHT:
						child.setPosition(containerWidth - child.getWidth(), 0);
						break;
					default:
						child.setPosition(totalWidth, 0);
					}
					
				} else {
					switch (alignment) {
					case Graphics.HCENTER:
						child.setPosition((containerWidth - child.getWidth()) >> 1, totalHeight);
						break;
						
					case Graphics.RIGHT:
						child.setPosition(containerWidth - child.getWidth(), totalHeight);
						break;
					default:
						child.setPosition(totalWidth, totalHeight);
					}
					
					totalHeight += (bounds.y + gap.y);
					if (bounds.x > maxWidth) {
						maxWidth = bounds.x;
					}
				}
				
				// Once the column height passes the container's actual height, the pass restarts
				// from child 0 (i becomes -1, then ++i) with the end anchor's width removed;
				// endUsed limits this to one restart.
				if (hasEndAnchor && !endUsed && totalHeight + child.getHeight() 
						> container.getHeight()) {
			
					endUsed = true;
					i = -1;
					containerWidth -= container.getEndAnchor().getWidth();
					maxHeight = maxColumnWidth = maxWidth = maxRowHeight =
						totalWidth = totalHeight = 0;
					continue;
				}
				
				// Does the same for the start anchor, removing its height instead; with both
				// anchors there are at most two restarts.
				if (hasStartAnchor && !startUsed 
						&& totalWidth + child.getWidth() 
						> container.getWidth()) {
			
					startUsed = true;
					i = -1;
					containerHeight -= container.getStartAnchor().getHeight();
					maxHeight = maxColumnWidth = maxWidth = maxRowHeight =
						totalWidth = totalHeight = 0;
					continue;
				}
				
				if (bounds.x > maxColumnWidth) {
					maxColumnWidth = bounds.x;
				}
				
				if (totalHeight > maxHeight) {
					maxHeight = totalHeight;
				}
				
				width = totalWidth + maxColumnWidth + gap.x; 
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
		}
		
		// Records the measured extent, trailing gaps included, as the container's max size.
		container.setMaxSize(new Point(maxWidth, maxHeight));
	}

	/**
	 * Measures like layoutContainer but does not size or place children. A null limit becomes
	 * Integer.MAX_VALUE on both axes, so nothing wraps. Bounds are not clamped here, and the i > 0
	 * checks stop the first child from opening a new row or column.
	 */
	public Point preferredLayoutSize(Container container, Point preferredSize) {
		int width, maxWidth = 0, maxHeight = 0, 
		maxColumnWidth = 0, maxRowHeight = 0, totalWidth = 0, totalHeight = 0;

		final boolean hasStartAnchor = container.isStartAnchored()
		&& container.getStartAnchor() != null;
		
		final boolean hasEndAnchor = container.isEndAnchored()
		&& container.getEndAnchor() != null;
		
		boolean startUsed = false, endUsed = false;
		
		if (null == preferredSize) {
			preferredSize = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
		}
		
		final short childCount = container.getChildCount();
		
		for (int i = 0; i < childCount; ++i) {
			
			final InteractiveWidget child = container.getInteractiveChild(i);
			
			final Point bounds = child.resolveBounds(preferredSize);
			
			if (HORIZONTAL == orientation) {
				if (totalWidth + bounds.x > preferredSize.x) {
					totalWidth = bounds.x + gap.x;
					
					if (i > 0) {
						totalHeight += (maxRowHeight + gap.y);
						maxRowHeight = 0;
					}
				} else {
					totalWidth += (bounds.x + gap.x);
				}
				
				if (bounds.y > maxRowHeight) {
					maxRowHeight = bounds.y;
				}
				
				if (totalWidth > maxWidth) {
					maxWidth = totalWidth;
				}
				width = totalHeight + maxRowHeight + gap.y;
				if (width > maxHeight) {
					maxHeight = width;
				}
				
			} else {
				
				if (totalHeight + bounds.y > preferredSize.y) {
					totalHeight = bounds.y + gap.y;
					
					if (i > 0) {
						totalWidth += (maxColumnWidth + gap.x);
						maxColumnWidth = 0;
					}
					
				} else {
					totalHeight += (bounds.y + gap.y);
					if (bounds.x > maxWidth) {
						maxWidth = bounds.x;
					}
				}
				
				
				// Here the start anchor is checked before the end anchor, and each restart lowers
				// the limit inside preferredSize itself, so the caller's Point changes too.
				if (hasStartAnchor && !startUsed 
						&& totalWidth + child.getWidth() 
						>  container.getWidth()) {

					startUsed = true;
					i = -1;
					preferredSize.y -= container.getStartAnchor().getHeight();
					maxColumnWidth = maxHeight = maxRowHeight = maxWidth =
						totalWidth = totalHeight = 0;
					continue;
				}
				
				if (hasEndAnchor && !endUsed && totalHeight + child.getHeight() 
						> container.getHeight()) {
			
					endUsed = true;
					i = -1;
					preferredSize.x -= container.getEndAnchor().getWidth();
					maxColumnWidth = maxHeight = maxRowHeight = maxWidth =
						totalWidth = totalHeight = 0;
					continue;
				}
				
				if (bounds.x > maxColumnWidth) {
					maxColumnWidth = bounds.x;
				}
				
				if (totalHeight > maxHeight) {
					maxHeight = totalHeight;
				}
				
				width = totalWidth + maxColumnWidth + gap.x; 
				if (width > maxWidth) {
					maxWidth = width;
				}
			}
		}
		
		return new Point(maxWidth, maxHeight);
	}

}
