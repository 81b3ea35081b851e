/*
 * Builds a vertical, horizontally centred menu from text labels or given widgets, optionally under
 * a header, and keeps one entry selected. The selection wraps around, is kept from settling below
 * minIndex, and is saved per group id in a table shared by all rows. A row rebuilt with the same
 * id therefore reopens on its previous entry. Each selection change also shifts the row vertically
 * so the chosen child lies on screen.
 */
package unnamed;

import java.util.Hashtable;

public class ButtonRow extends SelectableList {
	/**
	 * Entry chosen and fired by the three alternate keys in keyPressed; a negative value turns
	 * those keys off.
	 */
	protected final byte fallbackIndex;
	protected final byte minIndex;
	/**
	 * Maps group id to last selected index; static, so it outlives each row.
	 */
	protected final static Hashtable lastSelections = new Hashtable();

	public ButtonRow(MenuListener dl, int id, BitmapFont fnt, int[] stringIds, int pad, int minIndex, int fallbackIndex) {
		this(dl, id, fnt, stringIds, pad, minIndex, fallbackIndex, null);
	}

	public ButtonRow(MenuListener dl, int id, BitmapFont fnt, int[] stringIds, int pad, int minIndex, int fallbackIndex, Widget header) {
		this(dl, id, fnt, stringIds, null, null, pad, minIndex, fallbackIndex, header);
	}

	public ButtonRow(MenuListener dl, int id, Widget[] buttons, int pad, int minIndex, int fallbackIndex, Widget header) {
		this(dl, id, null, new int[buttons.length], buttons, null, pad, minIndex, fallbackIndex, header);
	}

	protected ButtonRow(MenuListener dl, int id, BitmapFont fnt, int[] stringIds, Widget[] buttons, String[] labels, int pad, int minIndex, int fallbackIndex, Widget header) {
		// A header becomes child 0 and shifts every entry by one, so a minIndex of 1 keeps it from
		// being selected.
		super(dl, id, stringIds.length + ((header == null) ? 0 : 1));
		this.fallbackIndex = (byte)fallbackIndex;
		this.minIndex = (byte)minIndex;
		final int fontHeight = (fnt == null) ? 0 : fnt.getImage().getHeight();
		int cy = 0;
		if(header != null) {
			addChild(header);
			header.setOffset(header.getWidth() >> 1, 0);
			header.setAnchorOffset(GameView.halfWidth, 0);
			cy += header.getHeight();
		}
		if(buttons == null) {
			cy += fontHeight >> 1;
			for(int i = 0; i < stringIds.length; i++) {
				final TextLabel tb = new TextLabel(fnt, (labels == null) ? MidletBase.getString(stringIds[i]) : labels[i]);
				addChild(tb);
				tb.setOffset(tb.getWidth() >> 1, 0);
				tb.setAnchorOffset(GameView.halfWidth, cy);
				cy += fontHeight + pad;
			}
		} else {
			for(int i = 0; i < buttons.length; i++) {
				addChild(buttons[i]);
				buttons[i].setOffset(buttons[i].getWidth() >> 1, 0);
				buttons[i].setAnchorOffset(GameView.halfWidth, cy);
				cy += buttons[i].getHeight() + pad;
			}
		}
		setWrapAround(true);
		final Integer i = (Integer)lastSelections.get(new Integer(id));
		if(i == null) {
			setSelectedIndex(minIndex);
		} else {
			final int ind = i.intValue();
			// A saved fallback selection is not restored; 0 is asked for instead, which
			// setSelectedIndex may raise to minIndex.
			if(ind == fallbackIndex) {
				setSelectedIndex(0);
			} else {
				setSelectedIndex(ind);
			}
		}
		setSize(GameView.screenWidth, cy + (fontHeight >> 1));
		setOffset(GameView.halfWidth, size.y >> 1);
		setAnchorOffset(GameView.halfWidth, GameView.halfHeight);
		// Repeated now that size and anchor are set, so the scroll check runs against the final
		// position.
		setSelectedIndex(selectedIndex); // causes selected button to slide to visible area on the screen
	}

	public ButtonRow(MenuListener dl, int id, BitmapFont fnt, int[] stringIds) {
		this(dl, id, fnt, stringIds, 0, 0, stringIds.length - 1);
	}

	public void keyPressed(int keyCode) {
		// 53 is the key code passed on as the select key
		switch(keyCode) {
		case 16711681:
			super.keyPressed(53);
			break;
		case 16711682:
		case 16711683:
		case 16711685:
			if(fallbackIndex >= 0) {
				setSelectedIndex(fallbackIndex);
				super.keyPressed(53);
			}
			break;
		default:
			super.keyPressed(keyCode);
		}
	}

	public final void setSelectedIndex(int index) {
		final int prev = selectedIndex;
		super.setSelectedIndex(index);
		// Example with minIndex 1 and 4 children: wrapping forward from 3 lands on 0, and since
		// prev is the last child, 1 is chosen. Stepping back from 1 lands on 0, so with
		// wrap-around the last child, 3, is chosen.
		if(selectedIndex <= minIndex) {
			if(prev < minIndex || prev == childCount - 1) {
				super.setSelectedIndex(minIndex);
			} else if(prev == minIndex && selectedIndex < minIndex) {
				if(minIndex == 0) {
					super.setSelectedIndex(0);
				} else {
					super.setSelectedIndex((wrapAround) ? childCount - 1 : minIndex);
				}
			}
		}
		lastSelections.put(new Integer(groupId), new Integer(selectedIndex));
		// scroll so that the selected child is on the screen
		final Widget tmp = getChild(selectedIndex);
		final int ty = getY() + tmp.getY();
		// Screen height 320, ty 300, child height 40: the row moves up by 20 so the child's bottom
		// meets the screen edge.
		if(ty < 0) {
			setPosition(getX(), -tmp.getY());
		} else if(ty + tmp.getHeight() > GameView.screenHeight) {
			setPosition(getX(), getY() + GameView.screenHeight - ty - tmp.getHeight());
		}
	}

	protected final int indexAt(int x, int y) {
		x -= position.x;
		y -= position.y;
		// Starts at minIndex so entries below it, such as a header, never take a tap; -1 means no
		// hit.
		for(byte i = minIndex; i < childCount; i++) {
			if(children[i].contains(x, y))
				return i;
		}
		return -1;
	}
}
