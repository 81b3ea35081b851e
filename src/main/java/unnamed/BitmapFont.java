package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class BitmapFont {
   protected final Image image;
   protected final byte[] charWidths = new byte[256];
   protected final short[] charOffsets = new short[256];
   protected byte spacing;

   protected BitmapFont(Image var1) {
      this.image = var1;
   }

   public static final BitmapFont loadFixed(String var0, String var1) {
      return fromFixedImage(ImageLoader.loadImage(var0), var1);
   }

   public static final BitmapFont fromFixedImage(Image var0, String var1) {
      BitmapFont var2 = new BitmapFont(var0);

      byte var3;
      try {
         if (var0.getWidth() % var1.length() != 0) {
            throw new Exception();
         }

         var3 = (byte)(var0.getWidth() / var1.length());
      } catch (Exception var6) {
         throw sneakyThrow(var6);
      }

      char[] var4 = new char[var1.length()];
      var1.getChars(0, var1.length(), var4, 0);

      for(int var5 = 0; var5 < var4.length; ++var5) {
         var2.charWidths[var4[var5]] = var3;
      }

      var2.computeOffsets(var4);
      return var2;
   }

   public static final BitmapFont loadVariable(String var0, String var1) {
      return fromVariableImage(ImageLoader.loadImage(var0), var1);
   }

   public static final BitmapFont fromVariableImage(Image var0, String var1) {
      BitmapFont var2 = new BitmapFont(var0);
      DataInputStream var3 = null;

      try {
         // resource layout: count, then the widths, then the characters
         InputStream var4 = var2.getClass().getResourceAsStream(var1);
         var3 = new DataInputStream(var4);
         int var5 = var3.readUnsignedByte();
         byte[] var6 = new byte[var5];

         int var7;
         for(var7 = 0; var7 < var5; ++var7) {
            var6[var7] = (byte)var3.readUnsignedByte();
         }

         char[] var11 = new char[var5];

         for(var7 = 0; var7 < var5; ++var7) {
            char var8 = (char)var3.readUnsignedByte();
            var11[var7] = var8;
            var2.charWidths[var8] = var6[var7];
         }

         var2.computeOffsets(var11);
         System.gc();
      } catch (Exception var9) {
         throw sneakyThrow(var9);
      } finally {
         try {
            if (var3 != null) {
               var3.close();
            }
         } catch (Exception var10) {
         }

      }

      return var2;
   }

   protected final void computeOffsets(char[] var1) {
      short var2 = 0;

      for(int var3 = 0; var3 < var1.length; ++var3) {
         this.charOffsets[var1[var3]] = var2;
         var2 += this.charWidths[var1[var3]];
      }

   }

   public final int measureWidth(String var1) {
      return this.measureWidth(var1.toCharArray());
   }

   public int measureWidth(char[] var1) {
      int var2 = 0;

      for(int var3 = 0; var3 < var1.length; ++var3) {
         var2 += this.charWidth(var1[var3]);
      }

      return var2 > 0 ? var2 - this.spacing : 0;
   }

   public int charWidth(char var1) {
      return this.charWidths[var1] > 0 ? this.charWidths[var1] + this.spacing : 0;
   }

   public final Image getImage() {
      return this.image;
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final void setSpacing(int var1) {
      this.spacing = (byte)var1;
   }

   public final byte getSpacing() {
      return this.spacing;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable var0) throws T {
      throw (T)var0;
   }
}
