/*
 * Shows a score as a popup that grows from its centre, rises for a random duration and then
 * shrinks away. update drives it as a state machine: 0 hidden, 1 growing, 2 rising, 3 shrinking,
 * then back to hidden. show sets the text, adds the score to the owner's target, places the popup
 * over the tile at the given point and starts state 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

final class ScorePopup extends TextLabel implements Updatable
{
	
	/**
	 * The rise rate is negative, scaled to the screen height; each popup subtracts a random jitter
	 * from it.
	 */
	private static final short riseSpeed = (short) -(GameView.screenHeight >> 4)
	,jitterRange = (short) (GameView.screenHeight >> 3)
	,minDuration = (short) (GameMIDlet.isLowMemory() ? 500 : 1000)
	,maxDuration = (short) (GameMIDlet.isLowMemory() ? 1000 : 1700);
	
	private short timer;
	private final FixedRateCounter counter = new FixedRateCounter();
	private byte state;
	private final GameScreen owner;
	
	public ScorePopup(final GameScreen owner) {
		super(GameMIDlet.getFont(4), null);
		this.owner = owner;
		setClip(new Rect());
		setState((byte) 0);
	}
	public final void update(int elapsedTime) {
		
		switch (state) {
		
		// The grow and shrink phases both last 210 ms.
		case 1: 
			
			timer += elapsedTime;
			
			if (timer < 210) {
				// The clip grows linearly and stays centred on the absolute position; at 105 ms,
				// for example, it is half the width and half the height.
				final int width = getWidth() * timer / 210
				,height = getHeight() * timer / 210;
				clip.set(getAbsoluteX() - (width >> 1), getAbsoluteY() - (height >> 1)
						, width, height);
			}  else {
				setState((byte) 2);
			}
		
			break;
		
		case 2: 
			
			timer -= elapsedTime;
			
			if (timer > 0) {
				translate(0, counter.accumulate(elapsedTime));
			} else {
				setState((byte) 3);
			}
			
			break;
			
		case 3:
			
			timer -= elapsedTime;
			
			if (timer > 0) {
				// The shrink reuses the grow formula while the timer counts down from 210.
				final int width = getWidth() * timer / 210
				,height = getHeight() * timer / 210;
				clip.set(getAbsoluteX() - (width >> 1), getAbsoluteY() - (height >> 1)
						, width, height);
			}  else {
				setState((byte) 0);
			}
			
			break;
		}	
		
} 						   
	
	public final void show(final Point absolutePosition, final int score) {
		setText(String.valueOf(score));
		alignTo(Graphics.HCENTER | Graphics.VCENTER);
		GameScreen.addTargetScore(owner, score);
		setAnchorOffset(GameScreen.getBoardGroup(owner).getPosition().add(
		GameScreen.getTileAt(owner, absolutePosition).getAbsolutePosition()
		));
		setState((byte) 1);
	}
	
	private final void setState(final byte state) {
		
		switch (state) {
		
		case 0: setVisible(false); break;
		case 1: setVisible(true);
			counter.setRate(riseSpeed - MathUtil.random(jitterRange));
		timer = 0; 
		// An empty clip hides the text until growing starts.
		clip.set(0, 0, 0, 0); 
		break;
		
		case 2:
			timer = (short) (minDuration + MathUtil.random(maxDuration));
			// While rising, a full-screen clip lets the text move anywhere.
			clip.set(0, 0, GameView.screenWidth, GameView.screenHeight);
			break;
		
		case 3: timer = 210; break;
		}
		
		this.state = state;
	}

	static byte stateOf(final ScorePopup popup) {
		return popup.state;
	}
}
