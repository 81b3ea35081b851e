/*
 * Runs a level-based match-three game on a 7x7 grid of Fruit tiles, from dealing the board to
 * passing, failing or ending the game. Keys and taps move a cursor and start swaps through
 * trySwap. Tiles and effect sprites then report back through onFinished, which decides whether to
 * clear runs, undo the swap, refill a column or let a cascade continue; selectionMode records
 * where the board is in that cycle. A time bar (targetFill) drains in update while the board waits
 * for input and grows with every cleared tile; reaching fillGoal passes the level, and emptying it
 * costs one of three lives. Score and bar are shown through FixedRateCounter easing towards their
 * targets, and setGameState with onStateFinished drives the level messages on a countdown timer.
 * initStatics loads the shared sprites and font that the constructor builds from, so it has to run
 * before an instance is made.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class GameScreen extends ChildContainer implements Selectable, KeyListener, PointerListener, SpriteListener
{
	/**
	 * Board size in cells; tiles is indexed [x][y], and onFinished decodes a tile handle h as
	 * column h % 7, row h / 7.
	 */
	private static final byte TILES_WIDE = 7, TILES_HIGH = 7;
	/**
	 * Selection modes: IDLE waits for a pick, PICKED has a tile chosen so the next direction swaps
	 * it, BUSY covers a swap or cascade in progress, and SWAPPING_BACK is an undone swap still
	 * animating. targetFill only drains in the three modes other than BUSY.
	 */
	private static final byte MODE_IDLE = 0;
	private static final byte MODE_PICKED = 1;
	private static final byte MODE_BUSY = 2;
	private static final byte MODE_SWAPPING_BACK = 3;
	/**
	 * Upper run length in the clearMatch case that turns one tile of a 4-, 5- or 6-tile run into a
	 * special tile (state 8).
	 */
	private static final byte MAX_MATCHES = 6;
	// minimum number of tiles in a match
	private static final byte MIN_MATCHES = 3;
	/**
	 * Size of the explosion effect pool; findFreeExplosion restarts a random one when all are
	 * busy.
	 */
	private static final byte EXPLOSIONS = 24;
	/**
	 * Fill goal before level scaling. startLevel lowers it by 126000 * level / 15 with level
	 * capped at 15, so level 5 gives 98000 and level 15 onward gives 14000.
	 */
	private static final int BASE_FILL_GOAL = 140000;

	/**
	 * Only LEVEL_START, LEVEL_PASSED, LEVEL_FAILED and FILLING set a timer that ends them on their
	 * own.
	 */
	private static final byte STATE_LEVEL_START = 1;
	private static final byte STATE_PLAYING = 2;
	private static final byte STATE_LEVEL_PASSED = 3;
	private static final byte STATE_LEVEL_FAILED = 4;
	private static final byte STATE_GAME_OVER = 5;
	private static final byte STATE_PAUSED = 6;
	private static final byte STATE_FILLING = 7;

	// ids that sprites report back through onFinished
	private static final int HINT_UPDATE = -123;
	/**
	 * Effect handles are a base plus the pool index: 1000..1023 for explosions and 2000..2006 for
	 * liquify groups. Any other handle that is not HINT_UPDATE is taken as a tile index.
	 */
	private static final int EXPLOSION_UPDATE = 1000;
	private static final int LIQUIFY_UPDATE = 2000;

	private byte state;
	/**
	 * Countdown in milliseconds for the current state; zero means the state waits for input
	 * instead of ending by itself.
	 */
	private short timer;
	/**
	 * Score multiplier for the current chain. Entering MODE_IDLE sets it back to level, and it
	 * rises by one per cleared run and per exploded tile.
	 */
	private short comboLevel;
	private short matchedCount;
	/**
	 * Score actually earned; score trails behind it for display, while game over submits this
	 * value.
	 */
	private int targetScore;
	private short level;
	private int score;

	private final TextLabel scoreText;
	/**
	 * Right edge the score text is aligned to, refreshed by setSize.
	 */
	private short scoreX;
	private final TextView messageBox;

	private final FixedRateCounter scoreCounter = new FixedRateCounter();
	private final Fruit[][] tiles;
	private final ChildContainer boardGroup = new ChildContainer(50);
	private final Point cellSize;
	
	/**
	 * Cursor cell, kept on the board by setCursor's wrap.
	 */
	private final Point cursorPos = new Point();
	private byte selectionMode;
	private final Group cursorSprite;
	private final ImageSprite swapSprite;
	private final AnimatedSprite modeIcon;
	private static ImageSprite cursorImage;

	/**
	 * Cell and direction of the last swap. onFinished reads them to look for runs at both swapped
	 * cells, and resetSwap reads them to undo the swap.
	 */
	private final Point swapDirection = new Point();
	private final Point swapOrigin = new Point();
	/**
	 * Held while trySwapCells temporarily exchanges two entries of tiles.
	 */
	private final ThreadLock swapGuard = new ThreadLock();
	/**
	 * targetFill is the bar's real value and fillGoal the value that passes the level.
	 * fillProgress counts milliseconds of drain, and the drain speeds up past 160000 and again
	 * past 320000.
	 */
	private int targetFill, fillProgress, fillGoal;
	/**
	 * Bar value on screen, eased towards targetFill by fillCounter.
	 */
	private int displayedFill;
	private final FixedRateCounter fillCounter = new FixedRateCounter();
	/**
	 * Fill added per cleared tile, from 1176 at level 0 down to 83 at level 15 and above.
	 */
	private int dropStep;
	private final AnimatedSprite hintSprite;
	/**
	 * Milliseconds of waiting before a hint shows itself; setHintActive(false) resets it.
	 */
	private int hintTimer;
	/**
	 * Lives left; as each is lost, hearts[livesLeft] switches to its lost sequence.
	 */
	private byte livesLeft = 3;
	private final AnimatedSprite[] hearts = new AnimatedSprite[3];
	/**
	 * Fewer score popups on low-memory devices; findFreeScorePopup reuses one when none is free.
	 */
	private static final byte popupCount = (byte) (GameMIDlet.isLowMemory() ? 12 : 20);
	private final ScorePopup[] scorePopups = new ScorePopup[popupCount];
	private final RainEffect effects;
	private final ProgressBar fillBar;
	private final ImageSprite clockIcon;
	private static BitmapFont scoreFont;
	private final FillPanel headerBar = new FillPanel(0xECDDAB);
	private final FillPanel bottomBar = new FillPanel(0xECDDAB);
	private final FillPanel subBar = new FillPanel(0xECDDAB);	
	private final FillPanel footerBar = new FillPanel(0xECDDAB);
	private final BorderPanel frame;
	private final ImageSprite scoreBorder, scoreBar;
	private final FillPanel scoreFill;
	private static ImageSprite scoreFillImage;
	private static ImageSprite scoreBorderImage;
	/**
	 * Special tiles (state 8) left when a level is passed. startLevel places the same number of
	 * state-10 tiles on the next board and counts this back to zero.
	 */
	private byte bonusCount;
	
	private final ImageSprite logoSprite;
	
	private final AnimatedSprite hintButton;

	/**
	 * One group per pooled effect, each holding five sprites selected by fruit index; null when
	 * the frame set is not loaded.
	 */
	private final OptionList[] explosions, liquifyEffects;
	private static AnimatedSprite[] liquifyFrames;
	private static AnimatedSprite[] explosionFrames;
	private static AnimatedSprite heartFrame;
	private static AnimatedSprite arrowFrame;
	private static AnimatedSprite hintFrame;

	/**
	 * Builds every sprite once so that all levels reuse them; setSize at the end lays them out for
	 * the screen.
	 */
	public GameScreen()
	{
		super(90);
		
		addChild(headerBar);
		addChild(bottomBar);
		addChild(subBar);
		addChild(footerBar);
		
		frame = new BorderPanel();
		addChild(frame);
		
		// "Lux" logo
		logoSprite = new ImageSprite("/lux.png");
		addChild(logoSprite);

		// Each tile is owned by this screen, so its animation events come back through onFinished.
		tiles = new Fruit[TILES_WIDE][TILES_HIGH];
		for(byte x = 0; x < TILES_WIDE; ++x)
		{
			for(byte y = 0; y < TILES_HIGH; ++y)
			{
				final Fruit fruit = new Fruit(0);
				tiles[x][y] = fruit;
				fruit.setOwner(this);
				boardGroup.addChild(fruit);
			}
		}
		// Pixel size of one cell, taken from the first tile, so every tile is assumed to share it.
		cellSize = new Point(tiles[0][0].getSize());
		boardGroup.setSize(cellSize.x * TILES_WIDE, cellSize.y * TILES_HIGH);
		addChild(boardGroup);
		
		// The frame extends four pixels past the board on every side.
		frame.setSize(boardGroup.getSize().add(8, 8));
		
		// status bar: a gold bar and a border
		scoreBorder = new ImageSprite(scoreBorderImage);
		addChild(scoreBorder);
		scoreBar = new ImageSprite(scoreBorder);
		scoreBar.setAlignment(2);
		addChild(scoreBar);
		
		scoreFill = new FillPanel(scoreFillImage);
		// Starts with zero width; setSize gives the score fill its real width of up to 100 pixels.
		scoreFill.setSize(0, scoreFill.getChild().getHeight());
		addChild(scoreFill);

		scoreBorder.setPosition(scoreFill.getX() - scoreBorder.getWidth(), scoreBar.getY());
	
		fillBar = new ProgressBar(false);
		addChild(fillBar);
		// Zero width until setSize sizes the bar for the layout.
		fillBar.setSize(0, fillBar.getHeight());
		
		clockIcon = new ImageSprite("/clock.png");
		addChild(clockIcon);
		
		hintSprite = new AnimatedSprite(hintFrame);
		hintSprite.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		hintSprite.setOwner(this, HINT_UPDATE);
		addChild(hintSprite);
		
		effects = new RainEffect();
		addChild(effects);

		scoreText = new TextLabel(scoreFont, "0");
		scoreX = (short) scoreBar.getX();
		addChild(scoreText);
		
		cursorSprite = new ChildContainer(2);
		swapSprite = new ImageSprite(cursorImage);
		swapSprite.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		cursorSprite.addChild(swapSprite);
		modeIcon = new AnimatedSprite(arrowFrame);
		modeIcon.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		cursorSprite.addChild(modeIcon);
		cursorSprite.setSize(modeIcon.getSize());
		swapSprite.setAnchorOffset(cursorSprite.getWidth() >> 1, cursorSprite.getHeight() >> 1);
		cursorSprite.alignTo(Graphics.HCENTER | Graphics.VCENTER);
		addChild(cursorSprite);
		// Starts in BUSY, so the bar does not drain and FIRE does not pick until a tile event
		// switches to IDLE. The cursor starts in the middle cell, (3, 3).
		setSelectionMode(MODE_BUSY);
		setCursor(TILES_WIDE >> 1, TILES_HIGH >> 1);
		
		// create heart sprites
		for(byte i = 0; i < 3; ++i)
		{
			final AnimatedSprite sprite = new AnimatedSprite(heartFrame);
			hearts[i] = sprite;
			addChild(sprite);
		}
		
		// The hint button exists only with pointer input, and every later use checks it for null.
		if(GameView.getInstance().hasPointerEvents())
		{
			hintButton = new AnimatedSprite("/hint_button");
			addChild(hintButton);
		}
		else
		{
			hintButton = null;
		}

		// Seven liquify groups, each with one sprite per fruit index; their handles are
		// LIQUIFY_UPDATE plus the group index.
		if(liquifyFrames == null)
		{
			liquifyEffects = null;
		}
		else
		{
			liquifyEffects = new OptionList[TILES_WIDE];
			for(byte j = 0; j < TILES_WIDE; ++j)
			{
				final OptionList explosionGroup = new OptionList();
				liquifyEffects[j] = explosionGroup;
				explosionGroup.setSize(liquifyFrames[0].getSize());
				explosionGroup.alignTo(Graphics.HCENTER | Graphics.TOP);
				addChild(explosionGroup);
				
				for(byte i = 0; i < 5; ++i)
				{
					final AnimatedSprite sprite = new AnimatedSprite(liquifyFrames[i]);
					sprite.alignTo(Graphics.HCENTER | Graphics.TOP);
					sprite.setOwner(this, LIQUIFY_UPDATE + j);
					explosionGroup.addChild(sprite);
				}
			}
		}
		
		// Pool of 24 explosion groups built the same way, with handles EXPLOSION_UPDATE plus the
		// index.
		if(explosionFrames == null)
		{
			explosions = null;
		}
		else
		{
			explosions = new OptionList[EXPLOSIONS];
			for(byte j = 0; j < EXPLOSIONS; ++j)
			{
				final OptionList explosionGroup = new OptionList();
				explosions[j] = explosionGroup;
				explosionGroup.setSize(explosionFrames[0].getSize());
				explosionGroup.alignTo(Graphics.VCENTER | Graphics.HCENTER);
				addChild(explosionGroup);
				
				for(byte i = 0; i < 5; ++i)
				{
					final AnimatedSprite sprite = new AnimatedSprite(explosionFrames[i]);
					sprite.alignTo(Graphics.VCENTER | Graphics.HCENTER);
					sprite.setOwner(this, EXPLOSION_UPDATE + j);
					explosionGroup.addChild(sprite);
				}
			}
		}
		
		for(byte i = 0; i < popupCount; ++i)
		{
			scorePopups[i] = new ScorePopup(this);
			addChild(scorePopups[i]);
		}
		
		// setSize below resizes the box to the final screen width.
		messageBox = new TextView(GameMIDlet.getFont(3), "", getWidth());
		addChild(messageBox);
		setSize(GameView.screenWidth, GameView.screenHeight);
	}
	
	/**
	 * Loads the sprites and font shared by all screens. Application state 6 or a low-memory device
	 * selects type 2: one plain sprite copied for all five palettes. Otherwise type 0 builds five
	 * sprites from the .bin data, each tinted with Fruit.createPalette(i).
	 */
	public static final void initStatics()
	{
		int liquifyType = 0, explosionType = 0;
		final String lDir = "/liquify/l";
		final String eDir = "/explosion/e";
		switch(GameMIDlet.getCurrentState())
		{
			case 6:
				liquifyType = 2;
				explosionType = 2;
				break;
			default:
				if(GameMIDlet.isLowMemory())
				{
					liquifyType = 2;
					explosionType = 2;
				}
				break;
		}
		switch(liquifyType)
		{
			case 0:
				// one colored sprite per palette
				liquifyFrames = new AnimatedSprite[5];
				for(byte i = 4; i >= 0; --i)
				{
					final ColorPair[] colors = Fruit.createPalette(i);
					liquifyFrames[i] = new AnimatedSprite(lDir + ".bin", lDir, colors);
				}
				break;
			case 2:
				// one sprite shared by all palettes
				liquifyFrames = new AnimatedSprite[5];
				// Index 4 is loaded first so that the other four can be built as copies of it.
				liquifyFrames[4] = new AnimatedSprite(lDir);
				for(byte i = 4; i >= 0; --i)
				{
					if(i != 4)
						liquifyFrames[i] = new AnimatedSprite(liquifyFrames[4]);
				}
				break;
		}
		switch(explosionType)
		{
			case 0:
				explosionFrames = new AnimatedSprite[5];
				for(byte i = 4; i >= 0; --i)
				{
					final ColorPair[] colors = Fruit.createPalette(i);
					explosionFrames[i] = new AnimatedSprite(eDir + ".bin", eDir, colors);
				}
				break;
			case 2:
				explosionFrames = new AnimatedSprite[5];
				explosionFrames[4] = new AnimatedSprite(eDir);
				for(byte i = 4; i >= 0; --i)
				{
					if(i != 4)
						explosionFrames[i] = new AnimatedSprite(explosionFrames[4]);
				}
				break;
		}
		
		scoreFont = BitmapFont.loadFixed("/font_score.png", "0123456789");
		scoreFont.setSpacing(1);

		heartFrame = new AnimatedSprite("/heart");
		arrowFrame = new AnimatedSprite("/arrows");
		cursorImage = new ImageSprite("/game_cursor.png");
		scoreFillImage = new ImageSprite("/score_fill.png");
		scoreBorderImage = new ImageSprite("/score_border.png");
		hintFrame = new AnimatedSprite("/hint");
	}

	/**
	 * PAUSED freezes everything. FILLING keeps children still while its timer runs, and every
	 * other state animates the children first.
	 */
	public final void update(int delta)
	{
		switch(state)
		{
			case STATE_PAUSED:
				return;
			case STATE_FILLING:
				break;
			default:
				super.update(delta);
				break;
		}
		// A timer set by setGameState fires onStateFinished once, when it crosses zero; a timer of
		// zero never fires.
		if(timer > 0)
		{
			timer -= delta;
			if(timer <= 0)
			{
				onStateFinished();
			}
		}
		
		switch(state)
		{
			case STATE_PLAYING:
				switch(selectionMode)
				{
					case MODE_IDLE:
					case MODE_PICKED:
					case MODE_SWAPPING_BACK:
						// The bar drains only while waiting for input; during BUSY, targetFill
						// stays put.
						if(targetFill > 0)
						{
							if(targetFill >= fillGoal)
							{
								setGameState(STATE_LEVEL_PASSED);
							}
							else
							{
								fillProgress += delta;
								// After 160000 ms of drain the rate rises by 15%, and after 320000
								// ms by 27%: a 50 ms frame drains 57, then 63. The scaled delta is
								// also what addFill and addScore receive below.
								if(fillProgress >= 160000)
								{
									if(fillProgress < 320000)
									{
										delta = (delta * 115) / 100;
									}
									else
									{
										delta = (delta * 127) / 100;
									}
								}
								addGoal(-delta);
								
								// The hint countdown runs only while no hint is shown.
								if(!hintSprite.isVisible() && hintTimer > 0)
								{
									hintTimer -= delta;
									if(hintTimer <= 0)
									{
										setHintActive(true);
									}
								}
							}
						}
						else
						{
							// The bar ran empty, so a life is lost and its heart shown as lost.
							// The state change that follows stops this branch from running again.
							--livesLeft;
							hearts[livesLeft].setSequence(1);
							if(livesLeft > 0)
							{
								setGameState(STATE_LEVEL_FAILED);
							}
							else
							{
								setGameState(STATE_GAME_OVER);
							}
						}
						break;
				}
				break;
		}
		// The bar is left alone during the level-start message, so it keeps the nearly empty value
		// startLevel drew.
		if(state != STATE_LEVEL_START)
		{
			addFill(delta, false);
		}
		addScore(delta, false);
	}
	
	/**
	 * Only PLAYING and GAME_OVER react to keys; in GAME_OVER any key goes on to score submission.
	 */
	public final void keyPressed(final int keyCode)
	{
		switch(state)
		{
			case STATE_PLAYING:
				switch(keyCode)
				{
					case Canvas.UP:
					case Canvas.KEY_NUM2:
						moveCursor(0, -1);
						break;
					case Canvas.LEFT:
					case Canvas.KEY_NUM4:
						moveCursor(-1, 0);
						break;
					case Canvas.RIGHT:
					case Canvas.KEY_NUM6:
						moveCursor(1, 0);
						break;
					case Canvas.DOWN:
					case Canvas.KEY_NUM8:
						moveCursor(0, 1);
						break;
					// Diagonals only move the free cursor; moveCursor ignores them while a tile is
					// picked.
					case Canvas.KEY_NUM1:
						moveCursor(-1, -1);
						break;
					case Canvas.KEY_NUM3:
						moveCursor(1, -1);
						break;
					case Canvas.KEY_NUM7:
						moveCursor(-1, 1);
						break;
					case Canvas.KEY_NUM9:
						moveCursor(1, 1);
						break;
					// FIRE toggles between IDLE and PICKED; in BUSY or SWAPPING_BACK it does
					// nothing.
					case Canvas.FIRE:
					case Canvas.KEY_NUM5:
						switch(selectionMode)
						{
							case MODE_IDLE:
								setSelectionMode(MODE_PICKED);
								break;
							case MODE_PICKED:
								setSelectionMode(MODE_IDLE);
								break;
						}
						break;
					case Canvas.KEY_POUND:
					case Canvas.KEY_STAR:
					case Canvas.KEY_NUM0:
						// a hint costs time
						if(setHintActive(true))
						{
							// Charged only when setHintActive found a move and showed the hint, so
							// pressing while a hint is showing or the board is busy costs nothing.
							addGoal(-1400);
						}
						break;
					// These three key codes pause the game.
					case 0xFF0002:
					case 0xFF0003:
					case 0xFF0005:
						setGameState(STATE_PAUSED);
						break;
				}
				break;
			case STATE_GAME_OVER:
				onStateFinished();
				break;
		}
	}
	
	public final void keyReleased(final int keyCode)
	{
	}
	
	/**
	 * While idle, a drag slides the cursor. In other modes it counts as a press, so dragging from
	 * a picked tile onto a neighbour swaps them.
	 */
	public final void onPointerDragged(final int x, final int y)
	{
		if(boardGroup.contains(x, y))
		{
			switch(selectionMode)
			{
				case MODE_IDLE:
					setCursorAt(screenToCell(x, y));
					break;
				default:
					onPointerPressed(x, y);
					break;
			}
		}
		else if(hintButton != null && !hintButton.contains(x, y))
		{
			// Leaving the hint button while dragging returns it to frame 0.
			hintButton.setFrame(0);
		}
	}
	
	/**
	 * On the board, a tap in IDLE picks the tapped cell. In PICKED it swaps with an adjacent
	 * tapped cell, or moves the pick to any other cell, including the same one.
	 */
	public final void onPointerPressed(final int x, final int y)
	{
		switch(state)
		{
			case STATE_PLAYING:
				if(boardGroup.contains(x, y))
				{
					final Point cell = screenToCell(x, y);

					switch(selectionMode)
					{
						case MODE_IDLE:
							setCursorAt(cell);
							setSelectionMode(MODE_PICKED);
							break;
						case MODE_PICKED:
							if(!isAdjacentToCursor(cell))
							{
								setCursorAt(cell);
							}
							else
							{
								moveCursor(cell.x - cursorPos.x, cell.y - cursorPos.y);
							}
							break;
					}
					if(hintButton != null)
					{
						hintButton.setFrame(0);
					}
				}
				else if(hintButton != null)
				{
					if(hintButton.contains(x, y))
					{
						hintButton.setFrame(1);
						// The button goes through the hint key path, including its time cost.
						keyPressed(Canvas.KEY_STAR);
					}
					else
						hintButton.setFrame(0);
				}
				break;
			default:
				// Outside PLAYING a tap acts as FIRE, which only GAME_OVER answers.
				keyPressed(Canvas.FIRE);
				break;
		}
	}
	
	public final void onPointerReleased(final int x, final int y)
	{
		if(hintButton != null)
		{
			hintButton.setFrame(0);
		}
	}

	/**
	 * Returns the first idle explosion group, or a random busy one to restart when all 24 are in
	 * use; it is only called when explosions is not null.
	 */
	private final OptionList findFreeExplosion()
	{
		for(byte i = 0; i < EXPLOSIONS; ++i)
		{
			if(explosions[i].hasNoSelection())
				return explosions[i];
		}
		return explosions[MathUtil.nextInt(EXPLOSIONS)];
	}

	/**
	 * Same search over the seven liquify groups; clearMatch only calls it when liquifyEffects is
	 * not null.
	 */
	private final OptionList findFreeLiquify()
	{
		for(byte i = 0; i < TILES_WIDE; ++i)
		{
			if(liquifyEffects[i].hasNoSelection())
				return liquifyEffects[i];
		}
		return liquifyEffects[MathUtil.nextInt(TILES_WIDE)];
	}

	/**
	 * Prefers a popup in state 0; otherwise it reuses the last one found in state 3, or index 0 if
	 * none is in either state.
	 */
	private final ScorePopup findFreeScorePopup()
	{
		byte len = 0;
		for(byte i = 0; i < popupCount; ++i)
		{
			switch(ScorePopup.stateOf(scorePopups[i]))
			{
				case 0:
					return scorePopups[i];
				case 3:
					len = i;
					break;
			}
		}
		return scorePopups[len];
	}
	
	/**
	 * Integer division gives the cell under a point inside the board. With the board at x 20 and
	 * 32-pixel cells, x 90 gives column 2. Callers check boardGroup.contains first.
	 */
	private final Point screenToCell(final int screenX, final int screenY)
	{
		return new Point(
				(screenX - boardGroup.getX()) / cellSize.x,
				(screenY - boardGroup.getY()) / cellSize.y);
	}

	/**
	 * IDLE and BUSY move the free cursor. In PICKED an orthogonal step swaps, and only a swap that
	 * stays on the board ends the pick by going BUSY. SWAPPING_BACK ignores movement.
	 */
	private final void moveCursor(final int xDir, final int yDir)
	{
		switch(selectionMode)
		{
			case MODE_IDLE:
			case MODE_BUSY:
				moveCursorBy(xDir, yDir);
				break;
			case MODE_PICKED:
				if(xDir == 0 || yDir == 0)
				{
					if(trySwap(cursorPos, new Point(cursorPos.x + xDir, cursorPos.y + yDir)))
					{
						setSelectionMode(MODE_BUSY);
					}
				}
				break;
		}
	}
	
	/**
	 * Only b is range-checked, since a is the cursor or the swap origin, both on the board. The
	 * two tiles animate past each other with a code chosen by axis and are exchanged in tiles at
	 * once, so the array already shows the outcome while the animation runs.
	 */
	private final boolean trySwap(final Point a, final Point b)
	{
		if(b.x >= 0 && b.x < TILES_WIDE && b.y >= 0 && b.y < TILES_HIGH)
		{
			final Point dir = b.difference(a);
			tiles[a.x][a.y].moveToCell(b.x, b.y, dir.x == 0 ? (byte) 3 : (byte) 2);
			tiles[b.x][b.y].moveToCell(a.x, a.y, dir.x == 0 ? (byte) 3 : (byte) 2);
			
			final Fruit temp = tiles[a.x][a.y];
			tiles[a.x][a.y] = tiles[b.x][b.y];
			tiles[b.x][b.y] = temp;
			
			swapOrigin.set(a);
			swapDirection.set(dir);
			
			return true;
		}
		return false;
	}

	private final boolean isAdjacentToCursor(final Point a)
	{
		return isNeighbor(a.x, a.y);
	}

	/**
	 * Compares tiles by identity; null arrays, and an array compared with itself, never share.
	 */
	private final boolean sharesTile(final Fruit[] a, final Fruit[] b)
	{
		if(a == null || b == null || a == b)
			return false;
		for(byte i = 0; i < a.length; ++i)
		{
			for(byte j = 0; j < b.length; ++j)
			{
				if(a[i] == b[j])
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True only for the four orthogonal neighbours; the cursor's own cell and the diagonals give
	 * false.
	 */
	private final boolean isNeighbor(final int x, final int y)
	{
		final int
				xDifference = Math.abs(x - cursorPos.x),
				yDifference = Math.abs(y - cursorPos.y);
		return
				xDifference == 1 && yDifference == 0 || 
				xDifference == 0 && yDifference == 1;
	}
	
	private final void moveCursorBy(final int xDir, final int yDir)
	{
		setCursor(cursorPos.x + xDir, cursorPos.y + yDir);
	}

	/**
	 * Adding the board size before the modulo wraps a step past either edge: x -1 becomes 6 and x
	 * 7 becomes 0. The sprite is then anchored at the cell centre in screen pixels.
	 */
	private final void setCursor(final int x, final int y)
	{
		cursorPos.set((TILES_WIDE + x) % TILES_WIDE, (TILES_HIGH + y) % TILES_HIGH);
		cursorSprite.setAnchorOffset(
				boardGroup.getX() +
				cursorPos.x * cellSize.x + (cellSize.x >> 1),
				boardGroup.getY() +
				cursorPos.y * cellSize.y + (cellSize.y >> 1));
	}
	
	private final void setCursorAt(final Point a)
	{
		setCursor(a.x, a.y);
	}
	
	/**
	 * Entering IDLE ends a chain, so the combo multiplier falls back to the level and the matched
	 * count to zero. The arrow icon shows only while a tile is picked.
	 */
	private final void setSelectionMode(final byte mode)
	{
		switch(mode)
		{
			case MODE_IDLE:
				comboLevel = level;
				matchedCount = 0;
				break;
		}
		selectionMode = mode;
		modeIcon.setVisible(mode == MODE_PICKED);
	}

	/**
	 * Clears the timer and the message first, so each case only sets what it needs; the cursor is
	 * shown only in PLAYING.
	 */
	public final void setGameState(final int state)
	{
		this.state = (byte) state;
		timer = 0;
		messageBox.setVisible(false);
		cursorSprite.setVisible(state == STATE_PLAYING);
		switch(state)
		{
			case STATE_LEVEL_START:
				showMessage(GameMIDlet.getString(42) + level);
				timer = 3000;
				break;
			case STATE_PLAYING:
				messageBox.setVisible(false);
				if(!AudioManager.isPlaying())
				{
					// Unless music is already playing, starts one of two tracks at even odds.
					AudioManager.playInThread(MathUtil.nextInt(128) < 64 ? 4 : 5, -1);
				}
				break;
			case STATE_LEVEL_PASSED:
				setSelectionMode(MODE_BUSY);
				showMessage(GameMIDlet.getString(42) + level + GameMIDlet.getString(44));
				timer = 3000;
				// Snaps the shown score to the earned one before the message appears.
				addScore(0, true);
				AudioManager.play(1);
				break;
			case STATE_LEVEL_FAILED:
				showMessage(GameMIDlet.getString(43));
				AudioManager.play(2);
				timer = 3000;
				break;
			case STATE_GAME_OVER:
				setSelectionMode(MODE_BUSY);
				showMessage(GameMIDlet.getString(40));
				AudioManager.play(3);
				break;
			case STATE_PAUSED:
				// Pausing hands control to application state 16.
				GameMIDlet.changeState(16);
				break;
			case STATE_FILLING:
				// FILLING returns to PLAYING after 1050 ms.
				timer = 1050;
				break;
		}
	}
	
	/**
	 * Runs when a state's timer runs out, or from a key or tap in GAME_OVER.
	 */
	private final void onStateFinished()
	{
		switch(state)
		{
			case STATE_LEVEL_START:
			case STATE_FILLING:
				setGameState(STATE_PLAYING);
				break;
			case STATE_LEVEL_PASSED:
				// bonusCount carries the special tiles left on the board into the next startLevel
				// before application state 22 takes over.
				for(byte cx = 0; cx < TILES_WIDE; ++cx)
				{
					for(byte cy = TILES_HIGH - 1; cy >= 0; --cy)
					{
						// counts the tiles in state 8 left on the board
						if(tileAt(cx, cy).getState() == 8)
						{
							++bonusCount;
						}
					}
				}
				GameMIDlet.changeState(22);
				break;
			case STATE_LEVEL_FAILED:
				GameMIDlet.changeState(23);
				break;
			case STATE_GAME_OVER:
				// Submits the earned score, not the eased display value.
				GameMIDlet.submitScoreAndShow(targetScore);
				break;
		}
	}
	
	public final void nextLevel()
	{
		startLevel(level + 1);
	}
	
	public final void restartLevel()
	{
		startLevel(level);
	}
	
	public final short getLevel()
	{
		return level;
	}
	
	/**
	 * Deals a new board, then resets the bar and difficulty for the level, clears the effect
	 * pools, re-seeds carried special tiles and shows the level-start message.
	 */
	private final void startLevel(final int level)
	{
		this.level = (short) level;
		// Deals again whenever the dealt board has no possible move.
		do
		{
			for(byte ix = 0; ix < TILES_WIDE; ++ix)
			{
				// Each column starts a random height above the board, and each tile, from the
				// bottom up, sits a further random amount higher, so the tiles drop in staggered.
				int dy = -boardGroup.getHeight() - MathUtil.nextInt(boardGroup.getHeight());

				for(byte iy = TILES_HIGH - 1; iy >= 0; --iy)
				{
					final Fruit tile = tiles[ix][iy];
					tile.setFruit((byte) -1);

					dy -= MathUtil.nextInt(tile.getHeight());
					tile.resetAt(ix, iy, dy);
				}
			}
			
			// Find any existing matches
			Fruit[][] matches = findAllMatches();
			do
			{
				// re-roll matched tiles until the board has no matches
				for(int i = 0; i < matches.length; ++i)
				{
					for(int j = 0; j < matches[0].length; ++j)
					{
						matches[0][j].setFruit((byte) -1);
					}
				}
				matches = findAllMatches();
			}
			while(matches.length > 0);
		}
		while(!hasAnyMove());
		// Difficulty stops growing at level 15.
		final byte cappedLevel = (byte) Math.min(level, 15);
		
		fillGoal = BASE_FILL_GOAL + (-126000 * cappedLevel) / 15;
		// Drawing a fill of 1 at once leaves the bar nearly empty during the level-start message.
		// Once that state ends, the bar eases from 0 towards half the goal.
		targetFill = 1;
		displayedFill = 0;
		addFill(0, true);
		targetFill = fillGoal >> 1;
		displayedFill = 0;
		fillProgress = 0;
		
		// Level 5 gives 1176 - 364 = 812 per tile, since Java division truncates -364.33.
		dropStep = 1176 + (-1093 * cappedLevel) / 15;
		
		if(explosions != null)
		{
			for(byte i = 0; i < EXPLOSIONS; ++i)
			{
				explosions[i].clearSelection();
			}
		}
		if(liquifyEffects != null)
		{
			for(byte i = 0; i < TILES_WIDE; ++i)
			{
				liquifyEffects[i].clearSelection();
			}
		}
		// Each carried special tile goes to a random cell not in state 8 and is set to state 10.
		while(bonusCount > 0)
		{
			final int
					x = MathUtil.nextInt(TILES_WIDE),
					y = MathUtil.nextInt(TILES_HIGH);
			final Fruit fruit = tileAt(x, y);
			if(fruit.getState() != 8)
			{
				--bonusCount;
				fruit.setState((byte) 10);
			}
		}
		// Hides any hint and restarts its countdown for the new level.
		setHintActive(false);
		setGameState(STATE_LEVEL_START);
	}
	
	/**
	 * Moves score towards targetScore at the counter's rate, or at once when immediate, and snaps
	 * to the target on reaching it. Nothing happens once it has caught up.
	 */
	private final void addScore(final int amount, final boolean immediate)
	{
		if(score < targetScore)
		{
			if(immediate)
			{
				score = targetScore;
			}
			else
			{
				score += scoreCounter.accumulate(amount);
				if(score >= targetScore)
				{
					if(score > 9999999)
					{
						score = 9999999;
					}
					score = targetScore;
				}
			}
			refreshScoreText();
		}
	}
	
	/**
	 * The sign of the counter's rate gives the direction, so the bar can ease down as well as up;
	 * it snaps to targetFill on reaching or passing it.
	 */
	private final void addFill(final int amount, final boolean immediate)
	{
		if(displayedFill != targetFill)
		{
			if(immediate)
			{
				displayedFill = targetFill;
			}
			else
			{
				displayedFill += fillCounter.accumulate(amount);
				if(fillCounter.getRate() > 0 && displayedFill >= targetFill || 
						fillCounter.getRate() < 0 && displayedFill <= targetFill)
				{
					displayedFill = targetFill;
				}
			}
			fillBar.setProgress(displayedFill, fillGoal);
		}
	}
	
	public static final AnimatedSprite getHintFrame()
	{
		return hintFrame;
	}

	/**
	 * Right-aligns the number at scoreX.
	 */
	private final void refreshScoreText()
	{
		scoreText.setText(String.valueOf(score));
		scoreText.setPosition(scoreX - scoreText.getWidth(), scoreText.getY());
	}

	/**
	 * Sets the counter's rate to half the remaining gap; addGoal does the same for the bar.
	 */
	private final void addTarget(final int amount)
	{
		targetScore += amount;
		scoreCounter.setRateAndReset((targetScore - score) >> 1, false);
	}

	/**
	 * The drain calls this every frame, so the fill rate keeps following the current gap.
	 */
	private final void addGoal(final int amount)
	{
		targetFill += amount;
		fillCounter.setRateAndReset((targetFill - displayedFill) >> 1, false);
	}
	
	/**
	 * Centres the box vertically and spans the full width.
	 */
	private final void showMessage(final String text)
	{
		messageBox.setText("<ALN_H>" + text);
		messageBox.setSize(getWidth(), messageBox.getTotalHeight());
		messageBox.setPosition(0, (size.y - messageBox.getHeight()) >> 1);
		messageBox.setVisible(true);
	}

	public final int getTargetScore()
	{
		return targetScore;
	}

	/// Returns every sub-run of the longest line of equal tiles through the cell.
	private final Fruit[][] findMatches(final int x, final int y)
	{
		// Walks out from the cell in all four directions while the fruit matches, which finds the
		// run's ends. matchesHorizontal and matchesVertical are each run length minus one.
		final Fruit fruit = tiles[x][y];
		
		int left, right, top, bottom;
		
		int i = left = x;
		while(i > 0 && tiles[i - 1][y].sameFruitAs(fruit))
		{
			--i;
		}
		left = i;

		i = right = x;
		while(i < TILES_WIDE - 1 && tiles[i + 1][y].sameFruitAs(fruit))
		{
			++i;
		}
		right = i;

		i = top = y;
		while(i > 0 && tiles[x][i - 1].sameFruitAs(fruit))
		{
			--i;
		}
		top = i;

		i = bottom = y;
		while(i < TILES_HIGH - 1 && tiles[x][i + 1].sameFruitAs(fruit))
		{
			++i;
		}
		bottom = i;
		int matchesHorizontal = right - left;
		int matchesVertical = bottom - top;
		
		// Triangular numbers: a run of n tiles holds (n-2)(n-1)/2 sub-runs of three or more, found
		// at index n - 3. Five tiles give 6: one of 5, two of 4 and three of 3.
		final byte matchVariations[] = { 1, 3, 6, 10, 15, 21, 28 };
		// A horizontal run is used only when it is strictly longer than the vertical one;
		// otherwise the vertical one is tried.
		if(matchesHorizontal > matchesVertical && matchesHorizontal >= MIN_MATCHES - 1)
		{
			final byte lines = matchVariations[matchesHorizontal - (MIN_MATCHES - 1)];
			final byte maxWidth = (byte) (matchesHorizontal + 1);
			final Fruit[][] matches = new Fruit[lines][];
			int len = maxWidth;
			// Sub-runs are written longest first, so index 0 is always the whole run. For four
			// tiles at columns 1 to 4 the order is 1-4, 1-3, 2-4.
			for(int offset = 0; offset < lines; --len)
			{
				for(int j = 0, linesLeft = maxWidth - len; j <= linesLeft; ++offset, ++j)
				{
					final Fruit[] line = new Fruit[len];
					matches[offset] = line;

					for(int start = 0; start < len; ++start)
					{
						final int match = left + start + j;
						line[start] = tileAt(match, y);
					}
				}
			}
			return matches;
		}
		else if(matchesVertical >= MIN_MATCHES - 1)
		{
			final byte lines = matchVariations[matchesVertical - (MIN_MATCHES - 1)];
			final byte maxWidth = (byte) (matchesVertical + 1);
			final Fruit[][] matches = new Fruit[lines][];
			int len = maxWidth;
			for(int offset = 0; offset < lines; --len)
			{
				for(int j = 0, linesLeft = maxWidth - len; j <= linesLeft; ++offset, ++j)
				{
					final Fruit[] line = new Fruit[len];
					matches[offset] = line;
					for(int start = 0; start < len; ++start)
					{
						final int match = top + start + j;
						line[start] = tileAt(x, match);
					}
				}
			}

			return matches;
		}
		// No run of three or more passes through this cell.
		return new Fruit[][] { };
	}
	
	/// Finds all horizontal or vertical chains of the same color, dropping the shorter of overlapping chains.
	private final Fruit[][] findAllMatches()
	{
		// matches is the list that gets pruned, while allMatches keeps every entry to compare
		// against.
		final Vector matches = new Vector();
		final Vector allMatches = new Vector();
		for(byte x = 0; x < TILES_WIDE; ++x)
		{
			for(byte y = 0; y < TILES_HIGH; ++y)
			{
				final Fruit[][] temp = findMatches(x, y);
				for(byte i = 0; i < temp.length; ++i)
				{
					if(temp[i] != null)
					{
						allMatches.addElement(temp[i]);
						matches.addElement(temp[i]);
					}
				}
			}
		}
		final int allMatchCount = allMatches.size();
		// Every cell of a run yields its own copies of the run's sub-runs, so the list starts full
		// of overlaps. Of two entries that share a tile, the shorter is removed, or the one from
		// matches on a tie. j only advances when no tile is shared or the chosen entry was already
		// gone.
		for(int i = 0; i < allMatchCount; i++)
		{
			for(int j = i + 1; j < matches.size();)
			{
				final Fruit[] cx = (Fruit[]) allMatches.elementAt(i);
				final Fruit[] cy = (Fruit[]) matches.elementAt(j);
				if(sharesTile(cx, cy))
				{
					if(!matches.removeElement(cx.length < cy.length ? cx : cy))
					{
						++j;
					}
				}
				else
					++j;
			}
		}
		
		final Fruit[][] matchArray = new Fruit[matches.size()][];
		for(byte i = 0; i < matchArray.length; ++i)
		{
			matchArray[i] = (Fruit[]) matches.elementAt(i); 
		}
		return matchArray;
	}

	private final boolean hasMatchAt(final int x, final int y)
	{
		return findMatches(x, y).length > 0;
	}
	
	/**
	 * Tests a swap without animation: it exchanges two entries and checks for a run at (x, y), and
	 * the finally block always puts them back and releases the guard. An off-board direction is
	 * set to 0, so the cell swaps with itself and only an existing run counts.
	 */
	private final boolean trySwapCells(final int x, final int y, int xDir, int yDir)
	{
		swapGuard.acquire();
		final Fruit fruit = tiles[x][y];
		if(x + xDir >= TILES_WIDE || x + xDir < 0)
			xDir = 0;
		if(y + yDir >= TILES_HIGH || y + yDir < 0)
			yDir = 0;
		try
		{
			tiles[x][y] = tiles[x + xDir][y + yDir];
			tiles[x + xDir][y + yDir] = fruit;
			
			// Only the cell receiving the neighbour is checked. hasMoveAt tries every cell in
			// every direction, so the neighbour's side is covered when that cell is tested.
			return hasMatchAt(x, y);
		}
		finally
		{
			tiles[x + xDir][y + yDir] = tiles[x][y];
			tiles[x][y] = fruit;
			swapGuard.release();
		}
	}

	/// Determines whether the board has a match or a swap that makes one.
	private final boolean hasAnyMove()
	{
		for(byte x = 0; x < TILES_WIDE; ++x)
		{
			for(byte y = 0; y < TILES_HIGH; ++y)
			{
				if(hasMatchAt(x, y) || hasMoveAt(x, y))
				{
					return true;
				}
			}
		}
		return false;
	}
	
	private final boolean hasMoveAt(final int x, final int y)
	{
		return 
			trySwapCells(x, y, -1, 0) ||
			trySwapCells(x, y, 1, 0) ||
			trySwapCells(x, y, 0, -1) ||
			trySwapCells(x, y, 0, 1);
	}
	
	private final Fruit tileAtPoint(final Point cell)
	{
		return tileAt(cell.x, cell.y);
	}
	
	private final Fruit tileAt(final int x, final int y)
	{
		return tiles[x][y];
	}
	
	/**
	 * True only when every tile reports idle, so matches are judged after all motion stops.
	 */
	private final boolean isBoardSettled()
	{
		for(byte x = 0; x < TILES_WIDE; ++x)
		{
			for(byte y = 0; y < TILES_HIGH; ++y)
			{
				if(!tileAt(x, y).isIdle())
					return false;
			}
		}
		return true;
	}

	/**
	 * Sprites report here when an animation ends. The hint handle is checked first, then liquify
	 * before explosion, since every liquify handle is also at least EXPLOSION_UPDATE.
	 */
	public final void onFinished(int handle, int resultCode)
	{
		if(handle == HINT_UPDATE)
		{
			setHintActive(false);
			return;
		}
		if(liquifyEffects != null && handle >= LIQUIFY_UPDATE)
		{
			liquifyEffects[handle - LIQUIFY_UPDATE].clearSelection();
			return;
		}
		if(explosions != null && handle >= EXPLOSION_UPDATE)
		{
			explosions[handle - EXPLOSION_UPDATE].clearSelection();
			return;
		}

		// otherwise the handle is a tile index
		final Point cell = new Point(handle % TILES_WIDE, handle / TILES_WIDE);
		final Fruit fruit = tileAtPoint(cell);
		// The result code is offset by the tile's fruit index, and subtracting it leaves the
		// event: 10 and 15 lead to a column refill, 20 to checking the last swap and 25 to a
		// cascade check.
		final byte newState = (byte) (resultCode - fruit.getFruit());
		switch(newState)
		{
			case 10:
			case 15:
			{
				// Marks this tile as done. The refill waits while any tile in the column is in
				// state 4, 5, 6 or 9, so the last tile there to finish starts it.
				fruit.setState((byte) 7);
				for(byte y = 0; y < TILES_HIGH; ++y)
				{
					switch(tileAt(cell.x, y).getState())
					{
						case 4:
						case 5:
						case 6:
						case 9:
							return;
					}
				}
				// move cleared tiles to the top of the column and drop them in again
				int row = -1;
				// Scanning top to bottom, each state-7 tile shifts the tiles above it down one row
				// and takes row 0. It is then placed above the board at row -1, -2 and so on with
				// a growing random gap, given a new fruit and dropped to row 0. Code 15 drops with
				// plain moves; code 10 adds each tile's vertical speed plus a random start.
				int offsetY = -MathUtil.nextInt(fruit.getHeight() >> 1);
				for(int yPos = 0; yPos < TILES_HIGH; ++yPos)
				{
					final Fruit tile = tileAt(cell.x, yPos);
					switch(tile.getState())
					{
						case 7:
							for(int iRun = yPos; iRun > 0; --iRun)
							{
								tiles[cell.x][iRun] = tiles[cell.x][iRun - 1];
								if(newState == 15)
								{
									tiles[cell.x][iRun - 1].moveToCell(cell.x, iRun, (byte) 1);
								}
								else
								{
									tiles[cell.x][iRun - 1].moveToCell(cell.x, iRun, (byte) 1, tileAt(cell.x, iRun - 1).getVelocityY() + tile.randomStartY());
								}
							}
							tiles[cell.x][0] = tile;
							tile.placeAt(cell.x, row, offsetY);
							tile.setFruit((byte) -1);
							--row;
							offsetY -= MathUtil.nextInt(tile.getHeight() * 3 >> 1);
							if(newState == 15)
							{
								tile.moveToCell(cell.x, 0, (byte) 1);
							}
							else
							{
								tile.moveToCell(cell.x, 0, (byte) 1, tileAt(cell.x, yPos).getVelocityY() + tile.randomStartY());
							}
							break;
					}
				}
				break;
			}
			case 20:
				// Once everything is still, the full run through each swapped cell is cleared. A
				// BUSY swap that made no run is undone, and when that undo finishes, SWAPPING_BACK
				// returns to IDLE.
				if(isBoardSettled())
				{
					final Fruit[][] first = findMatches(swapOrigin.x, swapOrigin.y);
					if(first.length > 0)
						clearMatch(first[0]);

					final Fruit[][] second = findMatches(swapOrigin.x + swapDirection.x, swapOrigin.y + swapDirection.y);
					if(second.length > 0)
						clearMatch(second[0]);

					if(selectionMode == MODE_BUSY && first.length <= 0 && second.length <= 0)
					{
						resetSwap();
					}
					else if(selectionMode == MODE_SWAPPING_BACK)
					{
						setSelectionMode(MODE_IDLE);
					}
				}
				break;
			case 25:
				// Cascade step: clears every run the fall made, or ends the chain in IDLE when
				// none is left.
				if(isBoardSettled())
				{
					Fruit[][] matches = findAllMatches();
					if(matches.length > 0)
					{
						for(int i = 0; i < matches.length; ++i)
						{
							clearMatch(matches[i]);
						}
					}
					else
						setSelectionMode(MODE_IDLE);
				}
				break;
		}
	}

	public final void onFrame(int handle, int resultCode)
	{
	}

	/**
	 * Swapping the same pair again restores both tiles. The new mode keeps the undo's own finish
	 * from triggering a second undo.
	 */
	private final void resetSwap()
	{
		trySwap(swapOrigin, swapOrigin.add(swapDirection));
		setSelectionMode(MODE_SWAPPING_BACK);
	}
	
	/**
	 * With true, shows a hint only in IDLE and when none is showing. The search starts at a random
	 * cell and wraps through all 49 cells, column by column, until hasMoveAt finds one, then
	 * returns true. With false, hides the hint and restarts hintTimer: 60000 ms at level 0, 42333
	 * at level 5, 7000 from level 15.
	 */
	private final boolean setHintActive(final boolean active)
	{
		if(active)
		{
			if(selectionMode == MODE_IDLE && !hintSprite.isVisible())
			{
				hintSprite.setVisible(true);
				hintSprite.setSequence(1);
				final int cx = MathUtil.nextInt(TILES_WIDE);
				final int cy = MathUtil.nextInt(TILES_HIGH);
				int x = cx;
				do
				{
					int y = cy;
					do
					{
						if(hasMoveAt(x, y))
						{
							hintSprite.setAnchorOffset(boardGroup.getPosition().add(tileAt(x, y).getAbsolutePosition()));
							return true;
						}
						y = (y + 1) % TILES_HIGH;
					}
					while(y != cy);
					x = (x + 1) % TILES_WIDE;
				}
				while(x != cx);
			}
		}
		else
		{
			hintSprite.setVisible(false);
			hintSprite.setSequence(0);
			hintTimer = 7000 + 53000 * (15 - Math.min(level, 15)) / 15;
		}
		return false;
	}

	/**
	 * Clears one run: picks the tile that becomes special, starts the effects, moves the other
	 * tiles to their meeting point, and pays score and bar time.
	 */
	private final void clearMatch(final Fruit[] match)
	{
		int matchCenter = -1, specialState = -1;
		boolean triggerCombination = false;
		
		final Point average = new Point();
		switch(match.length)
		{
			case 4:
			case 5:
			case MAX_MATCHES:
				// the end nearer to the board center becomes the special tile
				final Point matchStart = match[0].getCell(), matchEnd = match[match.length - 1].getCell();
				// For 4 to 6 tiles, the run's end nearer the middle row or column becomes special,
				// or the last end on a tie. Rows 0 to 3 give distances 3 and 0, so index 3.
				if(matchStart.x == matchEnd.x)
				{
					matchCenter = Math.abs(matchStart.y - (TILES_HIGH >> 1)) < Math.abs(matchEnd.y - (TILES_HIGH >> 1)) ? 0 : match.length - 1;
				}
				else
				{
					matchCenter = Math.abs(matchStart.x - (TILES_WIDE >> 1)) < Math.abs(matchEnd.x - (TILES_WIDE >> 1)) ? 0 : match.length - 1;
				}
				// If that end is already special, the first tile in the run not in state 8 or 9 is
				// used instead.
				switch(match[matchCenter].getState())
				{
					case 8:
					case 9:
						for(byte i = 0; i < match.length; ++i)
						{
							switch(match[i].getState())
							{
								case 8:
								case 9:
									break;
								default:
									matchCenter = i;
									i = (byte) match.length;
									break;
							}
						}
						break;
				}
				specialState = 8;
				// Vibrates 350 ms per tile over three: 350 ms for 4 tiles, 1050 ms for 6.
				AudioManager.vibrate((match.length - MIN_MATCHES) * 350);
				
				// get the average location of the match
				average.set(match[0].getPosition().add(match[match.length - 1].getPosition()).divide(2));
				break;
			default:
				// Other lengths look for a special tile. If one is found, each plain tile gets its
				// own liquify effect and is moved to its own position instead of the midpoint.
				for(byte i = 0; i < match.length; ++i)
				{
					switch(match[i].getState())
					{
						case 8:
						case 9:
							i = (byte) match.length;
							triggerCombination = true;
							break;
					}
				}
				if(!triggerCombination)
				{
					// get the average location of the match
					average.set(match[0].getPosition().add(match[match.length - 1].getPosition()).divide(2));
				}
				break;
		}
		
		// Index of the tile given true in moveTo: the one before the special tile, or 1 when the
		// special tile is first. With no special tile, matchCenter is -1, so rx is -2 and matches
		// no index.
		final int rx = matchCenter == 0 ? 1 : matchCenter - 1;
		
		// The liquify effect is centred half a tile right of the midpoint between the run's ends
		// and picks the sprite for the run's fruit.
		if(!triggerCombination && liquifyEffects != null)
		{
			final OptionList liquify = findFreeLiquify();
			liquify.setAnchorOffset(
					average.x + boardGroup.getX() + (match[0].getWidth() >> 1),
					average.y + boardGroup.getY());
			liquify.select(match[0].getFruit());
		}
		for(byte i = 0; i < match.length; ++i)
		{
			// Special tiles explode, already cleared tiles (state 9) are skipped, the chosen tile
			// becomes special, and the rest slide to average.
			if(match[i].getState() == 8)
			{
				explodeTile(match[i]);
			}
			else if(match[i].getState() != 9)
			{
				if(i == matchCenter)
				{
					match[i].setState((byte) specialState);
				}
				else
				{
					if(triggerCombination)
					{
						average.set(match[i].getPosition());
						if(liquifyEffects != null)
						{
							final OptionList liquify = findFreeLiquify();
							liquify.setAnchorOffset(
									average.x + boardGroup.getX() + (match[i].getWidth() >> 1),
									average.y + boardGroup.getY());
							liquify.select(match[i].getFruit());
						}
					}
					
					match[i].moveTo(average, triggerCombination || i == rx);
				}
			}
		}
		// With combo 2 and four tiles the gain is 2 * (10 + 5) = 30, shown over the run's middle
		// tile.
		final int scoreGain = comboLevel * (10 + (match.length - MIN_MATCHES) * 5);
		findFreeScorePopup().show(match[match.length >> 1].getCell(), scoreGain);
		
		// Each cleared run raises the multiplier for the rest of the chain and adds length *
		// dropStep to the bar.
		++comboLevel;
		matchedCount += match.length;
		addGoal(match.length * dropStep);
		setHintActive(false);
	}
	
	/// Clears the tile and its neighbours, chaining into neighbouring tiles in state 8.
	private final void explodeTile(final Fruit center)
	{
		// The 3x3 box is clamped to the board, so a corner tile clears only 4 cells. The centre is
		// cleared first, which puts it in state 9, so a neighbour's chained explosion skips it
		// instead of looping back.
		final Point centerCell = center.getCell();
		final Point min = new Point(Math.max(0, centerCell.x - 1), Math.max(0, centerCell.y - 1));
		final Point max = new Point(Math.min(centerCell.x + 1, TILES_WIDE - 1), Math.min(centerCell.y + 1, TILES_HIGH - 1));
		AudioManager.vibrate(500);
		clearTile(center);
		// Each explosion raises the combo, so chained explosions pay more per tile.
		++comboLevel;
		for(int x = min.x; x <= max.x; ++x)
		{
			for(int y = min.y; y <= max.y; ++y)
			{
				final Fruit tile = tileAt(x, y);
				if(tile != center)
				{
					if(tile.getState() == 8)
					{
						explodeTile(tile);
					}
					else if(tile.getState() != 9)
					{
						clearTile(tile);
					}
				}
			}
		}
	}

	/// Remove a tile from the grid.
	private final void clearTile(final Fruit tile)
	{
		// Pays 10 * comboLevel and starts an explosion and a rain effect at the tile. It then adds
		// dropStep to the bar and starts the tiles above falling.
		++matchedCount;
		tile.setState((byte) 9);
		
		final int scoreGain = 10 * comboLevel;
		
		findFreeScorePopup().show(tile.getCell(), scoreGain);
		
		if(explosions != null)
		{
			final OptionList scoreGroup = findFreeExplosion();
			scoreGroup.select(tile.getFruit());
			scoreGroup.setAnchorOffset(tile.getAbsolutePosition().add(boardGroup.getPosition()));
		}
		effects.emit(tile.getFruit(), boardGroup.getPosition().add(tile.getAbsolutePosition()));
		
		addGoal(dropStep);
		propagate(tile);
	}

	/// make sure rows above fall to fill this empty space
	private final void propagate(final Fruit tile)
	{
		// Only idle tiles above start falling one row, each with a larger start value than the
		// last. tiles itself is reordered only in onFinished's refill branch.
		final Point cell = tile.getCell();
		int startX = tile.randomStartX();
		for(int y = cell.y - 1; y >= 0; --y)
		{
			final Fruit fruit = tileAt(cell.x, y);
			if(fruit.isIdle())
			{
				fruit.moveToCell(fruit.getCell().x, y + 1, (byte) 1, startX);
				startX += fruit.randomStartY();
			}
		}
	}

	/**
	 * Lays everything out for the screen size. Landscape applies when the screen is under 280 high
	 * and wider than tall, with the board at the right edge. A short portrait under 320 high puts
	 * the board right below the score bar; any other size is a tall portrait.
	 */
	public final void setSize(final int width, final int height)
	{
		super.setSize(width, height);

		final boolean landscape = height < 280 && width > height;
		if(landscape)
		{
			boardGroup.setPosition(
					GameView.screenWidth - boardGroup.getWidth() - 8,
					GameView.halfHeight - (boardGroup.getHeight() >> 1));
		}
		else if(height < 320)
		{
			boardGroup.setPosition(GameView.halfWidth - (boardGroup.getWidth() >> 1), scoreBorder.getHeight() + 2 + 6);
		}
		else
		{
			// (height - 320) >> 2 pushes the board down by a quarter of any height over 320; at
			// height 400 its bottom sits at y 301.
			boardGroup.setPosition(GameView.halfWidth - (boardGroup.getWidth() >> 1), (height - 320 >> 2) + 320 - 39 - boardGroup.getHeight());
		}
		// A static field, so every Fruit sees the new board position.
		Fruit.origin = boardGroup.getPosition();

		frame.setPosition(boardGroup.getPosition().difference(4, 4));
		frame.setSize(boardGroup.getSize().add(8, 8));
		
		if(landscape)
		{
			// The logo is shown only where there is room beside the board (landscape) or above it.
			if(boardGroup.getX() > logoSprite.getWidth() + 4)
			{
				logoSprite.setPosition(frame.getX() - logoSprite.getWidth() - 4, frame.getY());
				logoSprite.setVisible(true);
			}
			else
				logoSprite.setVisible(false);
		}
		else if(boardGroup.getY() > logoSprite.getHeight() + 4)
		{
			logoSprite.setPosition(frame.getX(), frame.getY() - logoSprite.getHeight() - 4);
			logoSprite.setVisible(true);
		}
		else
			logoSprite.setVisible(false);

		final boolean logoVisible = logoSprite.isVisible();
		if(landscape)
		{
			scoreBar.setPosition(
					frame.getX() - scoreBar.getWidth() - 4,
					16 + (logoVisible ? logoSprite.getY() + logoSprite.getHeight() : frame.getY()));
		}
		else if(height < 320)
		{
			scoreBar.setPosition(
					frame.getX() + scoreBorder.getWidth() + scoreBar.getWidth() + 100,
					2);
		}
		else
		{
			scoreBar.setPosition(
					frame.getX() + frame.getWidth() - scoreBar.getWidth(),
					(logoVisible ? logoSprite.getY() : frame.getY() - 8 - hearts[0].getHeight() - scoreBar.getHeight()));
		}
		// The score fill is 100 pixels wide, narrower in landscape when the space left of the
		// score bar is short.
		final short scoreWidth = (short) (landscape ? Math.min(scoreBar.getX() - scoreBorder.getWidth() - 2, 100) : 100);
		scoreFill.setPosition(scoreBar.getX() - scoreWidth, scoreBar.getY());
		scoreFill.setSize(scoreWidth, scoreFill.getHeight());
		scoreBorder.setPosition(scoreFill.getX() - scoreBorder.getWidth(), scoreBar.getY());

		if(landscape || height >= 320)
		{
			if(hintButton == null)
			{
				for(byte i = 0; i < hearts.length; ++i)
				{
					// Hearts are right-aligned to the score bar's right edge, heart i sitting (3 -
					// i) heart widths in from it.
					hearts[i].setPosition(
							scoreBar.getX() + scoreBar.getWidth() - hearts[i].getWidth() * (3 - i),
							scoreFill.getY() + scoreFill.getHeight() + 4);
				}
			}
			else
			{
				hintButton.setPosition(scoreBorder.getX(), scoreFill.getY() + scoreFill.getHeight() + 4);

				for(byte i = 0; i < hearts.length; ++i)
				{
					hearts[i].setPosition(
							scoreBar.getX() + scoreBar.getWidth() - hearts[i].getWidth() * (3 - i),
							hintButton.getY() + (hintButton.getHeight() - hearts[i].getHeight() >> 1));
				}
			}
		}
		else
		{
			for(byte i = 0; i < hearts.length; ++i)
			{
				hearts[i].setPosition(
						boardGroup.getX() + (boardGroup.getWidth()) - hearts[i].getWidth() * (3 - i),
						scoreBorder.getY() + (scoreBorder.getHeight() - hearts[i].getHeight() >> 1));
			}
		}
		
		if(landscape)
		{
			fillBar.setSize(
					frame.getX() - 4 - scoreBorder.getX(),
					fillBar.getHeight());
			
			clockIcon.setPosition(
					scoreBorder.getX(),
					hearts[0].getY() + hearts[0].getHeight() + 16);

			fillBar.setPosition(
					scoreBorder.getX(),
					clockIcon.getY() + clockIcon.getHeight() + 2);
		}
		else
		{
			if(hintButton != null)
			{
				hintButton.setPosition(boardGroup.getX(), MathUtil.clamp(
						boardGroup.getY() + boardGroup.getHeight() + 10, height - hintButton.getHeight()));

				clockIcon.setPosition(hintButton.getX() + hintButton.getWidth() + 5,
						hintButton.getY() + (hintButton.getHeight() - clockIcon.getHeight() >> 1));
			}
			else
			{
				clockIcon.setPosition(boardGroup.getX(), MathUtil.clamp(
						boardGroup.getY() + boardGroup.getHeight() + 10, height - fillBar.getHeight()));
			}
			fillBar.setPosition(
					clockIcon.getX() + clockIcon.getWidth() + 1,
					clockIcon.getY() + 2);
			fillBar.setSize(
					boardGroup.getX() + boardGroup.getWidth() - fillBar.getX() - 1,
					fillBar.getHeight());
		}

		// scoreX follows the bar so that refreshScoreText keeps right-aligning to it.
		scoreX = (short) scoreBar.getX();
		scoreText.setPosition(scoreX - scoreText.getWidth(), scoreBar.getY() + (scoreBar.getHeight() - scoreText.getHeight() >> 1));
		// Re-anchors the cursor sprite, whose position depends on the board's.
		setCursorAt(cursorPos);
		messageBox.setSize(width, messageBox.getTotalHeight());
		messageBox.setPosition(0, (height - messageBox.getHeight()) >> 1);
		
		// The four panels cover the screen around the board: a header above, two side strips level
		// with the frame, and a bottom panel below them.
		headerBar.setSize(getWidth(), boardGroup.getY() + 2);
		subBar.setPosition(0, headerBar.getHeight());
		subBar.setSize(frame.getX() + 2, frame.getHeight() - 4 - 2);
		footerBar.setSize(subBar.getSize());
		footerBar.setPosition(getWidth() - footerBar.getWidth(), headerBar.getHeight());
		bottomBar.setPosition(0, subBar.getY() + subBar.getHeight());
		bottomBar.setSize(getWidth(), getHeight() - bottomBar.getY());
	}
	
	/**
	 * Selecting the screen during play opens the pause state.
	 */
	public final void select()
	{
		if(state == STATE_PLAYING)
		{
			setGameState(STATE_PAUSED);
		}
	}

	public final void deselect()
	{
	}

	/**
	 * Takes a width and height; layout only runs when the size actually changes.
	 */
	public final void moveTo(int x, int y)
	{
		if(x != size.x || y != size.y)
		{
			setSize(x, y);
		}
	}

	/**
	 * Static access to private members for other classes in the package.
	 */
	static void addTargetScore(GameScreen screen, int amount)
	{
		screen.addTarget(amount);
	}

	static Fruit getTileAt(GameScreen screen, Point cell)
	{
		return screen.tileAtPoint(cell);
	}

	static ChildContainer getBoardGroup(GameScreen screen)
	{
		return screen.boardGroup;
	}
}
