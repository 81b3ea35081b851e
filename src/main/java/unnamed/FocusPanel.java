package unnamed;

import java.util.Vector;

public class FocusPanel extends Container implements Selectable {

	protected Widget2 draggedChild;

	protected Container content; // main content, null if none
	protected Widget2 focused2;
	protected Widget2[] focusOrder;
	protected short focusIndex;
	protected short reverseFocusIndex;
	protected Widget2[] reverseFocusOrder;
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
		findAnchoredAncestor();
		setDraggedChild(null);
		setFocused((Widget2)null);
		setContent((Container)null);
	}

	protected void findAnchoredAncestor() {
		focusOrder = null;
		reverseFocusOrder = null;
		focusOrderBuilt = false;
		focusIndex = -1;
		reverseFocusIndex = -1;
	} // findAnchoredAncestor()

	public final Container setContent(Container newContent) {
		return setContent(newContent, true);
	}

	public Container setContent(Container newContent, boolean fix) {
		final Container oldContent = content;
		if(oldContent != null) {
                    this.replaceChild((Widget)oldContent, fix);
                    layout.removeLayoutComponent((Widget2)oldContent);
		}
		content = newContent;
		if(newContent != null) {
                    addChild(newContent, "CENTER");
		}
		setDraggedChild(null);
		setFocused((Widget2)null);
                relayout();
		buildFocusOrder();
		return oldContent;
	}

	public final FocusPanel getRootContainer() {
		return this;
	}

	protected void setDraggedChild(Widget2 c2) {
		draggedChild = c2;
	}

	public void setFocused(Widget2 c2) {
		if(focused2 == c2 && c2 != null) { // already focused
			return;
		}
		final Widget2 prev = focused2;
		focused2 = c2;
		if(prev != null) {
			prev.setFocused(false);
		}
		if(c2 != null && focused2 == c2) { // prev.setFocused(false) may have changed the focus
			c2.setFocused(true);
		}

		if(focusOrder != null) {
			for(short i = 0; i < focusOrder.length; ++i) {
				if(focusOrder[i] == c2) {
					focusIndex = i;
					break;
				}
			}
		} else {
			focusIndex = -1;
		}
		if(reverseFocusOrder != null) {
			for(short i = 0; i < reverseFocusOrder.length; ++i) {
				if(reverseFocusOrder[i] == c2) {
					reverseFocusIndex = i;
					break;
				}
			}
		} else {
			reverseFocusIndex = -1;
		}

		keepInside(c2);
	}

	/**
	 * Hands the child to the nearest ancestor that has an anchor, which keeps it inside its visible area.
	 */
	public void keepInside(Widget2 child) {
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

	public void focusIfFocusable(Widget2 item) {
		if(item.isActive() && containsChild(item)) {
			setFocused(item);
		}
	}

	public Widget2 getFocused() {
		return focused2;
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
		Widget2 next = getFocused();

		if(!focusOrderBuilt) {
			buildFocusOrder();
		}
		switch(dir) {
		case 1:
			if(next.getPrev() != null) {
				next = next.getPrev();
			} else if(focusOrder != null) {
				short i = focusIndex;
				do {
					--i;
					if(i < 0) {
						i = (short)(focusOrder.length - 1);
					}
					final Widget2 cand = focusOrder[i];
					if(cand.isActive()) {
						next = cand;
						break;
					}
				} while(i != focusIndex);
			}
			break;
		case 5:
			if(next.getChild() != null) {
				next = next.getChild();
			} else if(reverseFocusOrder != null) {
				short i = reverseFocusIndex;
				++i;
				if(i == reverseFocusOrder.length) {
					i = 0;
				}
				next = reverseFocusOrder[i];
			}
			break;
		case 2:
			if(next.getLast() != null) {
				next = next.getLast();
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
				short i = focusIndex;
				do {
					++i;
					if(i == focusOrder.length) {
						i = 0;
					}
					final Widget2 cand = focusOrder[i];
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
		findAnchoredAncestor( );

		if( content != null ) {

			focusOrder = collectFocusOrder(content, false);
			reverseFocusOrder = collectFocusOrder(content, true);
			
			focusOrderBuilt = true;
		}
	} // buildFocusOrder()

	private final Widget2[] collectFocusOrder(Container parent, boolean revert) {
		Vector items = new Vector();
		collectFocusables(parent, items, revert);

		Widget2[] focusOrder = new Widget2[items.size()];
		for(short i = 0; i < focusOrder.length; ++i) {
			focusOrder[i] = (Widget2)items.elementAt(i);
		}

		return focusOrder;
	}

	/**
	 * Collects the active widgets below parent in preorder.
	 * @param parent
	 * @param xList
	 */
	private final void collectFocusables(Container parent, Vector xList, boolean revert) {
		if(parent.isActive()) {
			xList.addElement(parent);
		}
		final short childCount = parent.getChildCount();
		for(short i = 0; i < childCount; ++i) {
			final Widget2 child = parent.getChild2(i);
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
		if(focused2 != null) {
			final Widget2 focused = this.focused2;
			focused.keyPressed(keyCode);
			if(!focused.isSelectable()) {
                            moveFocus(keyCode);
			}
		} else {
                    focusFirstChild();
		}
	} // keyPressed( int )

	public void keyReleased( int key ) {
            if( focused2 != null && focused2.getRootContainer() == this ) {
                focused2.keyReleased( key );
            }
	}

	public void onPointerDragged(int x, int y) {
		final Point p = new Point();
                final Widget2 c = findChildAt(x, y, p);
		if(c != null) {
			x -= p.x;
			y -= p.y;
			if( c.isActive() ) {
                            setFocused( c );
			}
                        c.onPointerDragged(x, y);
                        setDraggedChild(c);
		}
	}

	public void onPointerPressed(int x, int y) {
		if(draggedChild == null) {
			final Point p = new Point();
			final Widget2 c = findChildAt(x, y, p);
			if(c != null) {
				x -= p.x;
				y -= p.y;
				if( c.isActive() ) {
                                    setFocused( c );
				}
				c.onPointerPressed(x, y);
			}
		} else {
			final Point p = new Point();
			draggedChild.translateBounds( p );
			p.subtract(draggedChild.getPosition());
			draggedChild.onPointerPressed(x - p.x, y - p.y);
		}
	}

	public void onPointerReleased(int x, int y) {
		if(draggedChild == null) {
			final Point p = new Point();
			final Widget2 c = findChildAt(x, y, p);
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

	public void select() {
	}

	public void deselect() {
	}

	public void moveTo(int posx,int posy) {
		setDirty(true);
		setSize(posx,posy);
	}

}
