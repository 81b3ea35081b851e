/*
 * Loads an image resource after a garbage collection, yields the thread afterwards, and rethrows
 * an IOException unchecked.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
   private ImageLoader() {
   }

   public static final Image loadImage(String path) {
      System.gc();
      Image image;

      try {
         image = Image.createImage(path);
      } catch (IOException e) {
         throw sneakyThrow(e);
      }

      Thread.yield();
      return image;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
