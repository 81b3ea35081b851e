/*
 * Keeps five high scores in a static array ordered from highest to lowest and shows them as a
 * centred list of numbered labels. On first use, show builds the single instance and loads the
 * scores; every call then refreshes the labels. submitScore inserts a score, saves it and starts a
 * blinking highlight on its row, which update drives until a key closes the screen. The array is
 * written and read as five ints through writeTo and readFrom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import screens.GameMIDlet;

public final class HighScoreScreen extends SelectableList implements 
StreamSerializable {
	
	private static final int MAX_SCORES = 5;
	private static final int[] scores = new int[MAX_SCORES];
	
	private static String recordStoreName;
	private static int recordId;
	private final TextLabel titleLabel;
	private final TextLabel[] scoreLabels = new TextLabel[MAX_SCORES];
	
	private static HighScoreScreen instance;

	private byte highlightIndex = -1;
	/**
	 * Blink half-period in milliseconds; update toggles the highlighted row's visibility each time
	 * it elapses.
	 */
	private final short highlightPeriod = 388;
	private int highlightTimer;
	
	private HighScoreScreen(BitmapFont font) {
		// The height grows from a 4 pixel top margin by the title height plus 8, then by each
		// label's height plus 4.
		super(null, 0, 6);
		
		int padding = 4;
		int y = 4;
		titleLabel = new TextLabel(font, null); 
		addChild(titleLabel);
		y += titleLabel.getSize().y;
		y += (padding << 1);
		
		for (int i=0; i<scoreLabels.length; ++i) {
			scoreLabels[i] = new TextLabel(font, null);
			TextLabel scoreLabel = scoreLabels[i];
			scoreLabel.setOffset(scoreLabel.getSize().x >> 1, 0);
			scoreLabel.setAnchorOffset(GameView.halfWidth, y);
			
			y += (scoreLabel.getSize().y + padding);
			addChild(scoreLabels[i]);
		}
		
		setSize(GameView.screenWidth, y);
		setOffset(size.x >> 1, size.y >> 1);
		setAnchorOffset(GameView.halfWidth, GameView.halfHeight);
	}
	
	/**
	 * Only the first call's font, store name and record id are used; later arguments are ignored.
	 */
	public static final HighScoreScreen show(BitmapFont font, 
			String recordStoreName, int recordId) {
		// created and loaded only once
		if (instance == null) {
			instance = new HighScoreScreen(font);
			
			HighScoreScreen.recordStoreName = recordStoreName;
			HighScoreScreen.recordId = recordId;
			
			loadScores();
		}
		
		instance.updateLabels();
		
		return instance;
	}

	/**
	 * Requires show to have run, because it writes into instance. Only a strictly higher score is
	 * inserted: with scores 10000, 8000, 6000, 4000, 2000, a score of 7000 gives 10000, 8000,
	 * 7000, 6000, 4000 and highlights row 2, while a tie with the lowest entry returns false.
	 */
	public static final boolean submitScore(int newScore) {
		for (int i=0; i<scores.length; ++i) {
			if (newScore > scores[i]) {
				for (int j=scores.length-1; j>i; --j) {
					scores[j] = scores[j - 1];
				}

				instance.highlightIndex = (byte) i;
				instance.highlightTimer = 0;
				scores[i] = newScore;
				
				try {
					GameMIDlet.saveRecord(recordStoreName, recordId, instance);
				} catch (Exception e) {
					// ignore
				}

				return true;
			}
		}

		return false;
	}
	
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
		case 16711681:
		case 16711682:
		case 16711683:
		case 16711685:
			clearHighlight();
			GameMIDlet.changeState(4);
			break;
		}
	}

	public final void writeTo(DataOutputStream output) throws IOException {
		for (int i=0; i<MAX_SCORES; ++i) {
			output.writeInt(scores[i]);
		}
	}

	public final void readFrom(DataInputStream input) {
		try {
			for (int i=0; i<MAX_SCORES; ++i) {
				scores[i] = input.readInt();
			}
		} catch (Throwable e) {
			// Rethrows the read failure unchanged even though readFrom declares no checked
			// exception.
			throw sneakyThrow(e);
		}
	}
	
	private final void updateLabels() {
		titleLabel.setText(GameMIDlet.getString(5));
		titleLabel.setOffset(titleLabel.getSize().x >> 1, 0);
		// Each label is re-centred because its width follows its text, and it keeps its current
		// vertical position.
		titleLabel.setAnchorOffset(GameView.halfWidth, titleLabel.getAbsoluteY());

		for (byte i=0; i<scoreLabels.length; ++i) {
			TextLabel label = scoreLabels[i];
			// Each row shows its 1-based rank, e.g. "1. 10000".
			label.setText(new StringBuffer().append(i + 1).append(". ")
					.append(String.valueOf(scores[i])).toString());
			label.setOffset(label.getSize().x >> 1, 0);
			label.setAnchorOffset(GameView.halfWidth, label.getAbsoluteY());
		}
	}

	public final void update(int elapsed) {
		super.update(elapsed);
		
		// if any highlight to be handled...
		if (highlightIndex >= 0) {
			// Example: a timer at 380 plus 50 ms reaches 430, which toggles the row and keeps 42
			// for the next period.
			highlightTimer += elapsed;
			// blink time has occurred...
			if (highlightTimer >= highlightPeriod) {
				// clear timer and roll over any excess:
				highlightTimer %= highlightPeriod;
				
				// toggle blink label state:
				scoreLabels[highlightIndex].setVisible(
						!scoreLabels[highlightIndex].isVisible());
			}
		}
	}

	private final void clearHighlight() {
		if (highlightIndex >= 0) {
			scoreLabels[highlightIndex].setVisible(true);
		}
		
		highlightIndex = -1;
	}

	private static final void loadScores() {
		try {
			GameMIDlet.loadRecord(recordStoreName, recordId, instance);
		} catch (Exception e1) {
			// no stored scores yet: fill in defaults and save them
			for (int i=0; i<MAX_SCORES; ++i) {
				// The defaults run 10000, 8000, 6000, 4000, 2000.
				scores[i] = (MAX_SCORES - i) * 2000;
			}
			
			try {
				GameMIDlet.saveRecord(recordStoreName, recordId, instance);
			} catch (Exception e2) {
				// ignore
			}
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
