/*
 * Text widget that acts as a push button: key 8 or 53 and pointer gestures move it between
 * unfocused (0), pressed (1) and focused (2) states. Each state is shown through a layout origin,
 * and a completed press dispatches an InputEvent of type 7. All input is ignored unless
 * isVisible2() holds.
 */
package unnamed;

public class FocusButton extends TextWidget {
	protected byte focusState;

	public FocusButton(BitmapFont fnt, String str) {
		super(fnt, str);
		setEnabled(true);
	}

	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		if(isVisible2()) {
			switch(keyCode) {
			case 8:
			case 53: {
				syncFocusState(1);
			}
			}
		}
	} // keyPressed

	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
		if(isVisible2()) {
			switch(keyCode) {
			case 8:
			case 53: {
				// A key release fires the event whether or not the press was seen.
				syncFocusState(2);
				dispatchEvent(new InputEvent(this, 7));
				break;
			}
			}
		}
	} // keyReleased

	public void onPointerDragged(int x, int y) {
		super.onPointerDragged(x, y);
		if(isVisible2()) {
			if( contains(x, y) ) {
				syncFocusState(1);
			} else {
				syncFocusState(2);
			}
		}
	} // onPointerDragged(int, int)

	public void onPointerPressed(int x, int y) {
		super.onPointerPressed(x, y);
		if(isVisible2()) {
			if( contains(x, y) ) {
				syncFocusState(1);
			}
		}
	} // onPointerPressed(int, int)

	public void onPointerReleased(int x, int y) {
		super.onPointerReleased(x, y);
		if(isVisible2()) {
			// Dragging outside already dropped the state to 2, so a release after dragging off
			// fires nothing.
			switch(focusState) {
			case 1:
				syncFocusState(2);
				if( contains(x, y) ) {
					dispatchEvent(new InputEvent(this, 7));
				}
				break;
			} // switch ( focusState )
		}
	} // onpPointerReleased()

	/**
	 * Focused buttons take state 2, unfocused ones state 0.
	 */
	public void setFocused(boolean focused) {
		super.setFocused(focused);
		if(focused) {
			syncFocusState(2);
		} else {
			syncFocusState(0);
		}
	}

	protected void syncFocusState(int state) {
		focusState = (byte)state;
		// With no layout manager only focusState changes.
		if(layoutManager != null) {
			switch(state) {
			case 0:
				layoutManager.setOrigin(0);
				break;
			case 1:
				layoutManager.setOrigin(2);
				break;
			case 2:
				layoutManager.setOrigin(1);
				break;
			} // switch ( state )
		}
	} // syncFocusState( int )
}
