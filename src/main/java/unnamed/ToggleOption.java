/*
 * A button row where up to two rows act as switches. The row at onStateIndex flips the audio pause
 * state and plays a sound, and the row at offStateIndex flips vibration and vibrates. Each switch
 * row's text shows the current state, while every other key or row falls through to the ButtonRow
 * handling. A negative index disables that switch.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class ToggleOption extends ButtonRow {

	protected final byte onStateIndex, offStateIndex;
	protected final String onLabel, offLabel, altOnLabel, altOffLabel;
	protected final int primaryValue, secondaryValue;
	
	public ToggleOption(MenuListener listener, int id, Widget[] children,
			int length, int selectedFontIndex, int selectedIndex,
			int onString, int offString, int altIndex, int altOnString,
			int altOffString, int primaryValue, int secondaryValue) {
		super(listener, id, children, length, 0,
				selectedFontIndex, null);
		
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
		
		onStateIndex = (byte) selectedIndex;
		if (onStateIndex >= 0) {
			onLabel = MidletBase.getString(onString);
			offLabel = MidletBase.getString(offString);
			updateLabel(onStateIndex);
		} else {
			onLabel = offLabel = null;
		}
		
		offStateIndex = (byte) altIndex;
		if (offStateIndex >= 0) {
			altOnLabel = MidletBase.getString(altOnString);
			altOffLabel = MidletBase.getString(altOffString);
			updateLabel(offStateIndex);
		} else {
			altOnLabel = altOffLabel = null;
		}
	}

	/**
	 * Delegates with -1 for both sound values.
	 */
	public ToggleOption(MenuListener listener, int id, BitmapFont font,
			int[] options, int selectedFontIndex, int onStateIndex,
			int onString, int offStateIndex, int offString) {
		this(listener, id, font, options, selectedFontIndex, onStateIndex, 
				onString, offStateIndex, offString, -1, -1);
	}

	/**
	 * In this form the enabled labels come from the option string ids at the switch indices, and
	 * only the disabled labels are separate parameters.
	 */
	public ToggleOption(MenuListener listener, int id, BitmapFont font,
			int[] options, int selectedFontIndex, int selectedIndex,
			int offString, int altIndex, int altOffString,
			int primaryValue, int secondaryValue) {
		super(listener, id, font, options, 0, 0, selectedFontIndex);
		this.primaryValue = primaryValue;
		this.secondaryValue = secondaryValue;
		
		onStateIndex = (byte) selectedIndex;
		if (onStateIndex >= 0) {
			onLabel = MidletBase.getString(options[onStateIndex]);
			offLabel = MidletBase.getString(offString);
			updateLabel(onStateIndex);
		} else {
			onLabel = offLabel = null;
		}
		
		offStateIndex = (byte) altIndex;
		if (offStateIndex >= 0) {
			altOnLabel = MidletBase.getString(options[offStateIndex]);
			altOffLabel = MidletBase.getString(altOffString);
			updateLabel(offStateIndex);
		} else {
			altOnLabel = altOffLabel = null;
		}
	}

	/**
	 * Codes listed here that hit neither switch row fall through to super.keyPressed, as do all
	 * other codes.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case Canvas.LEFT:
		case Canvas.RIGHT:
		case Canvas.FIRE:
		case Canvas.KEY_NUM4:
		case Canvas.KEY_NUM5:
		case Canvas.KEY_NUM6:
		case 16711681:
			if (selectedIndex == onStateIndex) {
				// The pause flag is flipped before updateLabel reads it, so the label shows the
				// new state.
				AudioManager.setPaused(!AudioManager.isPaused());
				AudioManager.playInThread(primaryValue, secondaryValue);
				
				updateLabel(onStateIndex);
				return;
			} else if (selectedIndex == offStateIndex) {
				AudioManager.setVibrationEnabled(!AudioManager
						.isVibrationEnabled());
				AudioManager.vibrate(300);
				updateLabel(offStateIndex);
				return;
			}
		}
		
		super.keyPressed(keyCode);
	}

	/**
	 * Paused audio shows offLabel, and enabled vibration shows altOnLabel. The label is re-centred
	 * in the row because its width changes with its text.
	 */
	protected void updateLabel(byte i) {
		TextLabel label = (TextLabel) getChild(i);
		if (i == onStateIndex) {
			label.setText(AudioManager.isPaused() ? offLabel : onLabel);
		} else if (i == offStateIndex) {
			label.setText(AudioManager.isVibrationEnabled() 
					? altOnLabel : altOffLabel);
		}
		
		label.setOffset(label.getWidth() >> 1, 0);
		label.setAnchorOffset(size.x >> 1, label.getAbsoluteY());
		
		setSelectedIndex(selectedIndex);
	}

}
