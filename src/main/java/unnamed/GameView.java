/*
 * Runs the game's single full-screen canvas. A thread started by showNotify ticks the overlay, the
 * current screen and the soft keys with the elapsed time, then repaints them. Device key codes
 * pass through keyMap, filled per platform by createInstance, before they reach the static key
 * handler, and touches on soft keys become the matching soft key code. Key presses, key releases
 * and paints take a frame lock so that handlers and painting don't interleave across threads.
 * setScreen picks the update, key, pointer and lifecycle handlers from whichever interfaces the
 * screen implements.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas implements Runnable {

	private boolean hidden;
	private boolean running;
	private Thread thread;
	/**
	 * Milliseconds since the previous frame, clamped to maxFrameTime.
	 */
	private int elapsed;
	
	private Updatable activeUpdatable;
	/**
	 * These handlers are static, so the static setters can replace them independently of
	 * setScreen.
	 */
	private static KeyListener keyHandler;
	private static PointerListener pointerHandler;
	private static Selectable lifecycleHandler;
	/**
	 * A negative colour skips the background fill in paint.
	 */
	private int backgroundColor = 0x000000;
	private Widget overlay;
	private Updatable overlayUpdatable;

	private Widget currentScreen;
	private final Widget[] softKeys = new Widget[3];
	private final Updatable[] softKeyUpdatables = new Updatable[3];

	/**
	 * Upper bound on one frame's elapsed time: a stall of 2000 ms with a cap of 100 advances the
	 * updates by only 100.
	 */
	private final int maxFrameTime;
	
	public static final Hashtable keyMap = new Hashtable();
	private static GameView instance;
	public static int screenWidth, halfWidth, screenHeight, halfHeight;
	/**
	 * Reset to the full screen in sizeChanged and applied as the clip at the start of every paint.
	 */
	public static final Rect clipRect = new Rect();
	/**
	 * busy and frameOwner make up the frame lock that lockFrame takes and unlockFrame releases.
	 */
	private boolean busy;
	private Thread frameOwner;
	private boolean useKeyMap = true;

	private final Graphics graphics;

	protected GameView(int frameTime) {
		super(false);
		setFullScreenMode(true);
		maxFrameTime = frameTime;
		graphics = getGraphics();
	}

	/**
	 * Must run before mapKey or getInstance are used, because both read the static instance.
	 * keyMap is static and is never cleared, so a second call adds to the existing entries.
	 */
	public static final GameView createInstance(int frameTime) {
		instance = new GameView(frameTime);
		instance.setFullScreenMode(true);
		// Sets the static screen sizes from the graphics clip before any widget is laid out.
		instance.sizeChanged(instance.graphics.getClipWidth(),
				instance.graphics.getClipHeight());
		
		// VK_0 -- VK_9 are fixed by the spec
		keyMap.put(new Integer(0), new Integer(0));
		for (int i=Canvas.KEY_NUM0; i<=Canvas.KEY_NUM9; ++i) {
			keyMap.put(new Integer(i), new Integer(i));
		}
		
		// the custom soft key codes map to themselves
		keyMap.put(new Integer(16711681),
				new Integer(16711681));
		keyMap.put(new Integer(16711684),
				new Integer(16711684));
		keyMap.put(new Integer(16711682),
				new Integer(16711682));

		keyMap.put(new Integer(Canvas.KEY_STAR),
				new Integer(Canvas.KEY_STAR));
		keyMap.put(new Integer(Canvas.KEY_POUND),
				new Integer(Canvas.KEY_POUND));
		
		// platform-specific soft key and navigation key codes
		switch (MidletBase.getPlatform()) {

		case 1:
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			break;
	
		case 2:
			keyMap.put(new Integer(-21), 
					new Integer(16711681));
			keyMap.put(new Integer(21), 
					new Integer(16711681));
			
			keyMap.put(new Integer(-23), 
					new Integer(16711684));
			keyMap.put(new Integer(23), 
					new Integer(16711684));
			
			keyMap.put(new Integer(-22), 
					new Integer(16711682));
			keyMap.put(new Integer(22), 
					new Integer(16711682));

			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			break;
			
		case 3:
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			break;

		case 4:
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-202), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			keyMap.put(new Integer(-203), 
					new Integer(16711682));
			keyMap.put(new Integer(-16), 
					new Integer(16711683));
			keyMap.put(new Integer(-204), 
					new Integer(16711683));
			keyMap.put(new Integer(11), 
					new Integer(16711683));
			break;
			
		// These codes are pinned to 0 so that mapKey returns 0 for them and never consults
		// getGameAction.
		case 5:
			int[] validKeys = {-10, -12, -13, -14, -20, -21, -22, -23, 
					-24, -25, -26, -27, -28, -34, -35, -36, -37};
			for (byte i=0; i<validKeys.length; ++i) {
				keyMap.put(new Integer(validKeys[i]), new Integer(0));
			}
			
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			keyMap.put(new Integer(-11), 
					new Integer(16711685));
			break;
			
		case 6:
			keyMap.put(new Integer(-1), 
					new Integer(16711681));	
			keyMap.put(new Integer(105), 
					new Integer(16711681));	
			
			keyMap.put(new Integer(-4), 
					new Integer(16711682));	
			keyMap.put(new Integer(106), 
					new Integer(16711682));	
			
			keyMap.put(new Integer(-12), 
					new Integer(16711683));	
			keyMap.put(new Integer(-12345), 
					new Integer(16711683));
			break;
			
		case 7:
			keyMap.put(new Integer(0xe001), 
					new Integer(16711681));
			keyMap.put(new Integer(-0xe001), 
					new Integer(16711681));

			keyMap.put(new Integer(0xe002), 
					new Integer(16711682));
			keyMap.put(new Integer(-0xe002), 
					new Integer(16711682));

			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			keyMap.put(new Integer(27), 
					new Integer(16711685));
			break;
			
		case 8:
			keyMap.put(new Integer(27), 
					new Integer(16711685));
			
			// On this platform several codes, including 8 itself, all map to 8.
			keyMap.put(new Integer(8),
					new Integer(8));
			keyMap.put(new Integer(-8),
					new Integer(8));
			keyMap.put(new Integer(10), new Integer(8));
			
			short[] invalidKeys = {-150, -151, -19, -21};
			for (byte i=0; i<invalidKeys.length; ++i) {
				keyMap.put(new Integer(invalidKeys[i]), new Integer(0));
			}
			break;
			
		case 10:
			keyMap.put(new Integer(-7), 
					new Integer(16711681));
			keyMap.put(new Integer(-6), 
					new Integer(16711682));
			break;
		
		case 11:
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			break;
			
		default:
			keyMap.put(new Integer(-6), 
					new Integer(16711681));
			keyMap.put(new Integer(-7), 
					new Integer(16711682));
			keyMap.put(new Integer(-8), 
					new Integer(16711683));
			break;
		}
		
		return instance;
	}

	/**
	 * Index 0 anchors a soft key by its bottom-left corner to the screen's bottom-left, index 1 by
	 * its bottom centre to the bottom centre, and index 2 by its bottom-right to the bottom-right.
	 * Example: a 40x20 key at index 1 gets offset (20,20) anchored at (halfWidth, screenHeight).
	 * An index outside 0 to 2 is ignored, and null clears the slot.
	 */
	public final void setSoftKey(int softKeyIndex, Widget softKey) {
		try {
			softKeys[softKeyIndex] = softKey;
			if (softKey instanceof Updatable) {
				softKeyUpdatables[softKeyIndex] = (Updatable) softKey;
			} else {
				softKeyUpdatables[softKeyIndex] = null;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return;
		}
		
		if (softKey != null) {
			Point size = softKey.getSize();
			switch (softKeyIndex) {
			case 0:
				softKey.setOffset(0, size.y);
				softKey.setAnchorOffset(0, screenHeight);
				break;
			case 1:
				softKey.setOffset(size.x >> 1, size.y);
				softKey.setAnchorOffset(halfWidth, screenHeight);
				break;
			case 2:
				softKey.setOffset(size.x, size.y);
				softKey.setAnchorOffset(screenWidth, screenHeight);
				break;
			}
		}
	}

	/**
	 * Every handler is reassigned, so a handler the new screen doesn't implement is cleared
	 * instead of still pointing at the old screen.
	 */
	public final void setScreen(Widget screen) {
		currentScreen = screen;
		System.gc();
		if (currentScreen instanceof Updatable) {
			activeUpdatable = (Updatable) currentScreen;
		} else {
			activeUpdatable = null;
		}

		if (currentScreen instanceof KeyListener) {
			keyHandler = (KeyListener) currentScreen;
		} else {
			keyHandler = null;
		}

		if (currentScreen instanceof PointerListener) {
			pointerHandler = (PointerListener) currentScreen;
		} else {
			pointerHandler = null;
		}

		if (currentScreen instanceof Selectable) {
			lifecycleHandler = (Selectable) currentScreen;
		} else {
			lifecycleHandler = null;
		}
	}
	
	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/**
	 * Gets the key code mapped to the given <code>keyCode</code> (if any),
	 * otherwise its game action, or the key code itself when it has none.
	 * Returns 0 if the game action lookup fails.
	 */
	public static final int mapKey(int keyCode) {
		// The map lookup takes precedence over the game action, so a mapped entry always decides
		// the result.
		Integer mappedKeyInteger = (Integer) keyMap.get(
				new Integer(keyCode));
		if (mappedKeyInteger != null) {
			return mappedKeyInteger.intValue();
		} else {
			try {
				int mapped = instance.getGameAction(keyCode); 
				if (mapped != 0) {
					return mapped;
				} else {
					return keyCode;
				}
			} catch (Exception e) {
				return 0;
			}
		}
	}
	
	/**
	 * Clearing hidden and notifying wakes a run loop parked in wait; start does nothing if the
	 * loop is already running.
	 */
	protected final synchronized void showNotify() {
		hidden = false;
		notifyAll();
		start();


		if (lifecycleHandler != null) {
			lifecycleHandler.select();
		}
	}

	/**
	 * Sending keyReleased(0) reports a key that is held while the canvas hides as released.
	 */
	protected final synchronized void hideNotify() {
		hidden = true;

		try {
			keyReleased(0);
		} catch (Exception e) {
			// do nothing
		}

		AudioManager.stopPlayer(true);

		if (lifecycleHandler != null) {
			lifecycleHandler.deselect();
		}
	}

	/**
	 * The frame draws the overlay or background first, then the screen, then the soft keys, so
	 * soft keys end up on top.
	 */
	public final void paint(Graphics g) {
		lockFrame();
		Widget.scratchPoint.set(0, 0);
		
		setFullScreenMode(true);
		g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
		if (overlay == null) {
			if (backgroundColor >= 0) {
				// if a negative value, don't fill background
				g.setColor(backgroundColor);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
		} else {
			overlay.paint(g);
		}
		
		if (currentScreen != null) {
			currentScreen.paint(g);
		}

		for (int i=0; i<softKeys.length; ++i) {
			if (softKeys[i] != null) {
				softKeys[i].paint(g);
			}
		}
		
		unlockFrame();
	}
	
	/**
	 * Digits, star and pound reach the handler unmapped even when useKeyMap is on; every other
	 * code goes through mapKey.
	 */
	protected final void keyPressed(int keyCode) {
		lockFrame();
		if (keyHandler != null) {
			switch (keyCode) {
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
			case Canvas.KEY_STAR:
			case Canvas.KEY_POUND:
				keyHandler.keyPressed(keyCode);
				break;
			default:
				keyHandler.keyPressed(useKeyMap ? mapKey(keyCode) : keyCode);
				break;
			}
		}
		unlockFrame();
	}

	protected final void pointerDragged(int x, int y) {
		if (pointerHandler != null) {
			pointerHandler.onPointerDragged(x, y);
		}
	}
	
	/**
	 * A touch inside a soft key becomes that soft key's code and is not passed to the pointer
	 * handler. Soft keys are checked in index order, so overlapping keys resolve to the lowest
	 * index.
	 */
	protected final void pointerPressed(int x, int y) {
		for (byte i=0; i<softKeys.length; ++i) {
			if (softKeys[i] != null && softKeys[i].contains(x, y)) {
				switch (i) {
				case 0:
					keyPressed(16711681);
					return;
				case 1:
					keyPressed(16711684);
					return;
				case 2:
					keyPressed(16711682);
					return;
				}
			}
		}
		
		if (pointerHandler != null) {
			pointerHandler.onPointerPressed(x, y);
		}
	}

	protected final void pointerReleased(int x, int y) {
		if (pointerHandler != null) {
			pointerHandler.onPointerReleased(x, y);
		}
	}
	
	protected final void keyReleased(int keyCode) {
		lockFrame();
		if (keyHandler != null) {
			keyHandler.keyReleased(useKeyMap ? mapKey(keyCode) : keyCode);
		}
		unlockFrame();
	}
	
	/**
	 * The loop blocks while hidden. When elapsed is 0 it skips the updates but still repaints, and
	 * serviceRepaints makes each paint finish before the next tick.
	 */
	public final void run() {
		Display.getDisplay(MidletBase.getInstance()).setCurrent(this);

		elapsed = 0;
		long lastTime = System.currentTimeMillis();
		while (running) {
			synchronized (this) {
				while (hidden) {
					try {
						wait();
					} catch (Exception e) {
						// ignore
					}
				}
			}

			elapsed = (int) (System.currentTimeMillis() - lastTime);
			if (elapsed > maxFrameTime) {
				elapsed = maxFrameTime;
			}

			if (elapsed > 0) {
				if (overlayUpdatable != null) {
					overlayUpdatable.update(elapsed);
				}
				
				if (activeUpdatable != null) {
					activeUpdatable.update(elapsed);
				}
				
				for (int i=0; i<softKeyUpdatables.length; ++i) {
					if (softKeyUpdatables[i] != null) {
						softKeyUpdatables[i].update(elapsed);
					}
				}
			}
			// lastTime is taken after the updates, so the time the updates themselves take is not
			// counted in the next frame's elapsed.
			lastTime = System.currentTimeMillis();

			repaint();
			serviceRepaints();
		}
	}
	
	/**
	 * With checkActive false, the overlay is drawn but never updated.
	 */
	public final void setOverlay(Widget widget, boolean checkActive) {
		overlay = widget;
		if (checkActive && widget instanceof Updatable) {
			overlayUpdatable = (Updatable) widget;
		} else {
			overlayUpdatable = null;
		}
	}

	public static final GameView getInstance() {
		return instance;
	}

	public final synchronized void start() {
		if (!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * The loop exits once its current frame finishes, and a later start creates a new thread.
	 */
	public final void stop() {
		running = false;
		thread = null;
	}
	
	/**
	 * The lock is re-entrant for the thread that owns it, while other threads wait until
	 * unlockFrame notifies them.
	 */
	private final synchronized void lockFrame() {
		// the host may call hideNotify from inside a key handler that holds the frame
		while (busy && frameOwner != Thread.currentThread()) {
			try {
				wait();
			} catch (Exception e) {
				// ignore
			}
		}
		
		busy = true;
		frameOwner = Thread.currentThread();
	}
	
	private final synchronized void unlockFrame() {
		busy = false;
		notifyAll();
	}

	/**
	 * Non-positive sizes are ignored. After the static screen sizes are updated, the overlay is
	 * resized to fill the screen, the soft keys are re-anchored to the new edges and the lifecycle
	 * handler is moved to the new size. Example: 240x320 gives halfWidth 120 and halfHeight 160.
	 */
	protected final void sizeChanged(int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		
		// On platform 4 a reported height of 307 becomes 304; other heights pass through
		// unchanged.
		if (MidletBase.getPlatform() == 4) {
			if (height == 307) {
				height -= 3;
			}
		}
		
		super.sizeChanged(width, height);
		screenWidth = width;
		halfWidth = width >> 1;
		
		screenHeight = height;
		halfHeight = height >> 1;
		
		clipRect.set(0, 0, width, height);
		if (overlay != null) {
			overlay.setSize(width, height);
		}
		
		for (int i=0; i<=2; ++i) {
			setSoftKey(i, softKeys[i]);
		}

		if (lifecycleHandler != null) {
			lifecycleHandler.moveTo(width, height);
		}
	}

	public final Widget getScreen() {
		return currentScreen;
	}
	
	public static final void setKeyHandler(KeyListener listener) {
		keyHandler = listener;
	}
	
	public static final void setPointerHandler(PointerListener listener) {
		pointerHandler = listener;
	}
	
	public static final void setLifecycleHandler(Selectable selectable) {
		lifecycleHandler = selectable;
	}

}
