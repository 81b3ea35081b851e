package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

/**
 * This screen shows a simple loading animation.
 *
 */
public final class LoadingLabel extends TextLabel implements Updatable
{
   /** Time the last dot was added to the loading animation. */
   private long lastDotTime;
   /** The number of dots to append to the loading animation. */
   private byte dotCount;
   /** Thread used to load resources. */
   private Thread loaderThread;
   /** Handler to return to when loading is completed. */
   private final Handler owner;
   /** Flag indicating first paint. */
   private boolean painted;
   /** State to return to when loading fails. */
   private final byte returnState;
   /** Index of the text to show. */
   private final int loadingString;
   /** Flag indicating whether the dot animation runs. */
   private boolean running = true;

   /**
    * Creates the loading screen centered on the display.
    *
    * @param owner Handler to return to when loading completes.
    * @param font Font to use for drawing loading text.
    * @param loadingString Index of the text to show.
    */
   public LoadingLabel(Handler owner,
         BitmapFont font, int loadingString)
   {
      super(font, MidletBase.getString(loadingString));
      returnState = GameMIDlet.getCurrentState();
      this.owner = owner;
      this.loadingString = loadingString;
      // Centred using the size taken from the text. A 100x20 label on a 240x320 screen sits at
      // (70,150).
      setPosition(
            (GameView.screenWidth-size.x)>>1, (GameView.screenHeight-size.y)>>1);

      // With the input handlers cleared, keys and pointer do nothing while loading.
      GameView.setKeyHandler(null);
      GameView.setPointerHandler(null);
   }

   /**
    * Update this screen.
    *
    * @param timePassed Time passed since last update.
    */
   public final void update(int timePassed)
   {
      /* Add dot and wait. */
      if (System.currentTimeMillis()-lastDotTime >= 600L)
      {
         // lastDotTime starts at 0, so the first update passes the 600 ms check. It is not updated
         // while waiting, so this start check runs on every update until the loader starts.
         if (loaderThread == null)
         {
            /* Start loading once this screen is shown and painted. */
            if (GameView.getInstance().getScreen() == this && painted)
            {
               GameView.setKeyHandler(null);
               GameView.setPointerHandler(null);

               // Reached only once this label is the current screen and has painted, so the text
               // shows before loading begins. The thread starts once, since loaderThread stays
               // set.
               loaderThread = new LoaderThread(this, this);
               loaderThread.start();
            }
         }
         else if (running)
         {
            /* Animate the dots. */
            lastDotTime = System.currentTimeMillis();
            // The dot count cycles 0, 1, 2, 3, 0.
            dotCount = (byte) ((dotCount+1) & 3);

            String loading = GameMIDlet.getString(loadingString);

            for (byte i = 0; i < dotCount; i++)
               loading += '.';

            setText(loading);

            try
            {
               // Blocks the updating thread for 600 ms after each dot.
               Thread.sleep(600L);
            }
            catch (Exception ex) { }
         }
      }
   }

   /**
    * @param g Graphics used for rendering.
    */
   public final void paintContent(Graphics g)
   {
      /* Record that the first painting has been done. */
      super.paintContent(g);
      // Set after the superclass paint, so the flag means one full paint has finished.
      painted = true;
   }

   /**
    * Set the running flag for the loading animation.
    *
    * @param flag Running status flag.
    */
   private final void setRunning(boolean flag)
   {
      // Once false, the dots stay at their current count.
      running = flag;
   }

   /**
    * Set the running flag for the loading animation.
    *
    * @param ref Instance of loading screen.
    * @param flag Running status flag.
    */
   static void setRunning(LoadingLabel ref, boolean flag)
   {
      ref.setRunning(flag);
   }

   /**
    * @param ref Instance of loading screen.
    * @return The handler to return to when loading completes.
    */
   static Handler getOwner(LoadingLabel ref)
   {
      return ref.owner;
   }

   /**
    * @param ref Instance of loading screen.
    * @return The state to return to when loading fails.
    */
   static byte getReturnState(LoadingLabel ref)
   {
      return ref.returnState;
   }
}
