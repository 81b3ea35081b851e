package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the advertising SDK's start screen (AdvertTorpedoLi). It shows
 * no ads and uses no network: it paints a blank screen, hands over to the game
 * on a key press or a tap, and leaves the application on the right soft key.
 */
public class AdvertTorpedoLi extends Canvas
{
   /** Key code of the right soft key. */
   private static final int RIGHT_SOFT_KEY = -7;

   /** The one instance. */
   private static AdvertTorpedoLi instance;

   /** The MIDlet this screen belongs to. */
   private final ExtendTorpedoMidlet midlet;

   private AdvertTorpedoLi(MIDlet midlet)
   {
      this.midlet = (ExtendTorpedoMidlet) midlet;
   }

   /**
    * @param midlet The MIDlet this screen belongs to.
    * @return The one instance of the start screen.
    */
   public static AdvertTorpedoLi Instance(MIDlet midlet)
   {
      if (instance == null)
         instance = new AdvertTorpedoLi(midlet);

      return instance;
   }

   /** @return True: the start screen is shown before the game. */
   public boolean isStartScreen()
   {
      return true;
   }

   protected void paint(Graphics g)
   {
      g.setColor(0xffffff);
      g.fillRect(0, 0, getWidth(), getHeight());
   }

   protected void keyPressed(int keyCode)
   {
      if (keyCode == RIGHT_SOFT_KEY)
         midlet.destroyOriginApp();
      else
         handOver();
   }

   protected void pointerPressed(int x, int y)
   {
      handOver();
   }

   /**
    * Starts the game from its own thread: startOriginApp() waits until the
    * game's canvas is current, which needs this event thread to be free.
    */
   private void handOver()
   {
      new Thread()
      {
         public void run()
         {
            midlet.startOriginApp();
         }
      }.start();
   }
}
