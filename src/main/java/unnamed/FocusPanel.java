/*
 * Root screen container that holds one content container in the centre of a border layout and
 * routes keys and pointer input to a single focused widget. setContent swaps the content, clears
 * focus and drag, relays out and rebuilds focusOrder and reverseFocusOrder, the lists of active
 * widgets found by a preorder walk. setFocused keeps focusIndex and reverseFocusIndex in step with
 * those lists, which moveFocus uses when the focused widget has no explicit neighbour. A pointer
 * press records a dragged child that then receives the drags and the release, even outside its
 * bounds.
 */
package unnamed;

import java.util.Vector;

public class FocusPanel extends Container implements Selectable {

	/**
	 * Widget that got the last pointer press; cleared on release, content change and dispose.
	 */
	protected InteractiveWidget draggedChild;

	protected Container content; // main content, null if none
	protected InteractiveWidget focusedChild;
	protected InteractiveWidget[] focusOrder;
	protected short focusIndex;
	protected short reverseFocusIndex;
	protected InteractiveWidget[] reverseFocusOrder;
	/**
	 * False until content is walked; moveFocus and focusFirstChild rebuild lazily while it is
	 * false.
	 */
	protected boolean focusOrderBuilt;

	public FocusPanel() {
		this(null);
	}

	public FocusPanel(Container content) {
		super(3, new BorderLayout());
		setSize(GameView.screenWidth, GameView.screenHeight);
		setContent(content);
	}

	/**
	 * Do <b>NOT</b> call support methods of an disposed object.
	 */
	public void dispose() {
		super.dispose();
		resetFocusOrder();
		setDraggedChild(null);
		setFocused(null);
		setContent((Container)null);
	}

	protected void resetFocusOrder() {
		focusOrder = null;
		reverseFocusOrder = null;
		focusOrderBuilt = false;
		focusIndex = -1;
		reverseFocusIndex = -1;
	} // resetFocusOrder()

	public final Container setContent(Container newContent) {
		return setContent(newContent, true);
	}

	public Container setContent(Container newContent, boolean fix) {
		final Container oldContent = content;
		if(oldContent != null) {
                    // replaceChild takes the old content out of the child list, passing fix
                    // through; the layout also drops it so it is no longer sized.
                    this.replaceChild((Widget)oldContent, fix);
                    layout.removeLayoutComponent(oldContent);
		}
		content = newContent;
		if(newContent != null) {
                    addChild(newContent, "CENTER");
		}
		// Focus and drag may refer to widgets of the old content, so both are cleared before the
		// order is rebuilt.
		setDraggedChild(null);
		setFocused(null);
                relayout();
		buildFocusOrder();
		return oldContent;
	}

	public final FocusPanel getRootContainer() {
		return this;
	}

	protected void setDraggedChild(InteractiveWidget child) {
		draggedChild = child;
	}

	public void setFocused(InteractiveWidget child) {
		// Refocusing the same widget is a no-op; null always passes, so focus can be cleared.
		if(focusedChild == child && child != null) { // already focused
			return;
		}
		final InteractiveWidget prev = focusedChild;
		// Set before prev is told, so prev's handler sees the new child; if that handler refocuses
		// elsewhere, child is not told it gained focus.
		focusedChild = child;
		if(prev != null) {
			prev.setFocused(false);
		}
		if(child != null && focusedChild == child) { // prev.setFocused(false) may have changed the focus
			child.setFocused(true);
		}

		// A child missing from the list leaves the index as it was.
		if(focusOrder != null) {
			for(short i = 0; i < focusOrder.length; ++i) {
				if(focusOrder[i] == child) {
					focusIndex = i;
					break;
				}
			}
		} else {
			focusIndex = -1;
		}
		if(reverseFocusOrder != null) {
			for(short i = 0; i < reverseFocusOrder.length; ++i) {
				if(reverseFocusOrder[i] == child) {
					reverseFocusIndex = i;
					break;
				}
			}
		} else {
			reverseFocusIndex = -1;
		}

		keepInside(child);
	}

	/**
	 * Hands the child to the nearest ancestor that has an anchor, which keeps it inside its visible area.
	 */
	public void keepInside(InteractiveWidget child) {
		if(child != null) {
			Container parent = child.getParent();
			while(parent != null) {
				if(parent.hasAnchor()) {
					parent.keepInside(child);
					return;
				}
				parent = parent.getParent();
			}
		}
	}

	public void focusIfFocusable(InteractiveWidget item) {
		if(item.isActive() && containsChild(item)) {
			setFocused(item);
		}
	}

	public InteractiveWidget getFocused() {
		return focusedChild;
	}

	protected void focusFirstChild() {
		if(!focusOrderBuilt) {
			buildFocusOrder();
		}
		if(content != null && focusOrder != null && focusOrder.length > 0) {
			setFocused(focusOrder[0]);
		}
	}

	/**
	 * Moves the focus in the given direction (1 up, 2 left, 5 right, 6 down).
	 * Neighbours set on the focused widget are used first, else the focus order.
	 */
	public void moveFocus(int dir) {
		// Expects a focused widget; keyPressed only calls this when one is set.
		InteractiveWidget next = getFocused();

		if(!focusOrderBuilt) {
			buildFocusOrder();
		}
		switch(dir) {
		case 1:
			if(next.getPrev() != null) {
				next = next.getPrev();
			} else if(focusOrder != null) {
				// Walks backwards with wrap-around, skipping inactive widgets; if a whole loop
				// finds none, focus stays.
				short i = focusIndex;
				do {
					--i;
					if(i < 0) {
						i = (short)(focusOrder.length - 1);
					}
					final InteractiveWidget cand = focusOrder[i];
					if(cand.isActive()) {
						next = cand;
						break;
					}
				} while(i != focusIndex);
			}
			break;
		case 5:
			if(next.getRightNeighbor() != null) {
				next = next.getRightNeighbor();
			} else if(reverseFocusOrder != null) {
				// Left and right step once through the reverse order with wrap, without checking
				// isActive.
				short i = reverseFocusIndex;
				++i;
				if(i == reverseFocusOrder.length) {
					i = 0;
				}
				next = reverseFocusOrder[i];
			}
			break;
		case 2:
			if(next.getLeftNeighbor() != null) {
				next = next.getLeftNeighbor();
			} else if(reverseFocusOrder != null) {
				short i = reverseFocusIndex;
				--i;
				if(i < 0) {
					i = (short)(reverseFocusOrder.length - 1);
				}
				next = reverseFocusOrder[i];
			}
			break;
		case 6:
			if(next.getNext() != null) {
				next = next.getNext();
			} else if(focusOrder != null) {
				// Example: four widgets, focus at 3, widget 0 inactive: i wraps to 0, skips it,
				// and picks 1.
				short i = focusIndex;
				do {
					++i;
					if(i == focusOrder.length) {
						i = 0;
					}
					final InteractiveWidget cand = focusOrder[i];
					if(cand.isActive()) {
						next = cand;
						break;
					}
				} while(i != focusIndex);
			}
			break;
		default:
			return;
		}
		setFocused(next);
	} // moveFocus( int )


	/**
	 * Rebuilds the focus order as a preorder traversal of the content.
	 */
	public void buildFocusOrder( ) {
		resetFocusOrder( );

		if( content != null ) {

			focusOrder = collectFocusOrder(content, false);
			reverseFocusOrder = collectFocusOrder(content, true);
			
			focusOrderBuilt = true;
		}
	} // buildFocusOrder()

	/**
	 * Copies the collected Vector into an array sized to the number of widgets found; zero widgets
	 * give an empty array.
	 */
	private final InteractiveWidget[] collectFocusOrder(Container parent, boolean revert) {
		Vector items = new Vector();
		collectFocusables(parent, items, revert);

		InteractiveWidget[] focusOrder = new InteractiveWidget[items.size()];
		for(short i = 0; i < focusOrder.length; ++i) {
			focusOrder[i] = (InteractiveWidget)items.elementAt(i);
		}

		return focusOrder;
	}

	/**
	 * Collects the active widgets below parent in preorder.
	 * @param parent
	 * @param xList
	 */
	private final void collectFocusables(Container parent, Vector xList, boolean revert) {
		// An active container is listed before its children; an inactive one is skipped yet still
		// searched.
		if(parent.isActive()) {
			xList.addElement(parent);
		}
		final short childCount = parent.getChildCount();
		for(short i = 0; i < childCount; ++i) {
			final InteractiveWidget child = parent.getInteractiveChild(i);
			if(child instanceof Container) {
				collectFocusables((Container)child, xList, revert);
			} else if(child.isActive()) {
				xList.addElement(child);
			}
		}
	}

	/**
	 * Passes the key to the focused widget and moves the focus if that widget is not selectable.
	 * Focuses the first widget if none is focused.
	 */
	public void keyPressed(int keyCode) {
		if(focusedChild != null) {
			final InteractiveWidget focused = this.focusedChild;
			focused.keyPressed(keyCode);
			if(!focused.isSelectable()) {
                            // The key code doubles as the direction; codes other than 1, 2, 5 and
                            // 6 change nothing.
                            moveFocus(keyCode);
			}
		} else {
                    // With nothing focused, the key only focuses the first widget in the order and
                    // is not passed on.
                    focusFirstChild();
		}
	} // keyPressed( int )

	public void keyReleased( int key ) {
            // Keys are passed only while the focused widget still belongs to this panel's tree.
            if( focusedChild != null && focusedChild.getRootContainer() == this ) {
                focusedChild.keyReleased( key );
            }
	}

	public void onPointerPressed(int x, int y) {
		final Point p = new Point();
                final InteractiveWidget c = findChildAt(x, y, p);
		if(c != null) {
			// p holds the child's offset from findChildAt, so the child gets its own local
			// coordinates.
			x -= p.x;
			y -= p.y;
			if( c.isActive() ) {
                            setFocused( c );
			}
                        c.onPointerPressed(x, y);
                        // Remembered so drags and the release go to this widget even after the
                        // pointer leaves it.
                        setDraggedChild(c);
		}
	}

	public void onPointerDragged(int x, int y) {
		if(draggedChild == null) {
			final Point p = new Point();
			final InteractiveWidget c = findChildAt(x, y, p);
			if(c != null) {
				x -= p.x;
				y -= p.y;
				if( c.isActive() ) {
                                    setFocused( c );
				}
				c.onPointerDragged(x, y);
			}
		} else {
			final Point p = new Point();
			// The offset is recomputed at each event from translateBounds less the child's
			// position.
			draggedChild.translateBounds( p );
			p.subtract(draggedChild.getPosition());
			draggedChild.onPointerDragged(x - p.x, y - p.y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if(draggedChild == null) {
			final Point p = new Point();
			final InteractiveWidget c = findChildAt(x, y, p);
			if(c != null) {
				x -= p.x;
				y -= p.y;
				if( c.isActive() ) {
                                    setFocused( c );
				}
				c.onPointerReleased(x, y);
				setDraggedChild(null);
			}
		} else {
			final Point p = new Point();
			draggedChild.translateBounds( p );
			p.subtract(draggedChild.getPosition());
			draggedChild.onPointerReleased(x - p.x, y - p.y);
			setDraggedChild(null);
		}
	}

	/**
	 * Empty: required by Selectable; the panel has no selected look of its own.
	 */
	public void select() {
	}

	public void deselect() {
	}

	public void moveTo(int posx,int posy) {
		// Sets the size, not the position, to the given values after marking the panel dirty.
		setDirty(true);
		setSize(posx,posy);
	}

}
