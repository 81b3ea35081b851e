package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
   private ImageLoader() {
   }

   public static final Image loadImage(String var0) {
      System.gc();
      Image var1;

      try {
         var1 = Image.createImage(var0);
      } catch (IOException var3) {
         throw sneakyThrow(var3);
      }

      Thread.yield();
      return var1;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable var0) throws T {
      throw (T)var0;
   }
}
