/*
 * Holds a font as one horizontal strip image plus per-character width and x-offset tables indexed
 * by character code, so only codes 0 to 255 are usable. The static loaders fill the width table
 * from either a fixed cell width derived from the image width or a resource listing widths and
 * characters, then computeOffsets lays the glyphs side by side in the order given. measureWidth
 * and charWidth add the adjustable spacing, and TextLabel reads the tables directly to clip single
 * glyphs out of the image. Load failures surface as the original exception, thrown unchecked.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class BitmapFont {
   protected final Image image;
   /**
    * A zero width marks a character the font cannot draw; charWidth returns 0 for it and the
    * drawing code skips it.
    */
   protected final byte[] charWidths = new byte[256];
   protected final short[] charOffsets = new short[256];
   protected byte spacing;

   protected BitmapFont(Image image) {
      this.image = image;
   }

   public static final BitmapFont loadFixed(String imagePath, String chars) {
      return fromFixedImage(ImageLoader.loadImage(imagePath), chars);
   }

   public static final BitmapFont fromFixedImage(Image image, String chars) {
      BitmapFont font = new BitmapFont(image);

      byte width;
      try {
         if (image.getWidth() % chars.length() != 0) {
            throw new Exception();
         }

         // Every listed character gets the same width, e.g. a 160-pixel strip with 16 characters
         // gives 10 each; an empty string fails in the division and is rethrown the same way as an
         // uneven width.
         width = (byte)(image.getWidth() / chars.length());
      } catch (Exception e) {
         throw sneakyThrow(e);
      }

      char[] charArray = new char[chars.length()];
      chars.getChars(0, chars.length(), charArray, 0);

      for(int i = 0; i < charArray.length; ++i) {
         font.charWidths[charArray[i]] = width;
      }

      font.computeOffsets(charArray);
      return font;
   }

   public static final BitmapFont loadVariable(String imagePath, String dataPath) {
      return fromVariableImage(ImageLoader.loadImage(imagePath), dataPath);
   }

   public static final BitmapFont fromVariableImage(Image image, String dataPath) {
      BitmapFont font = new BitmapFont(image);
      DataInputStream data = null;

      try {
         // resource layout: count, then the widths, then the characters
         InputStream stream = font.getClass().getResourceAsStream(dataPath);
         data = new DataInputStream(stream);
         // The count is 0 to 255 and each character code is read as an unsigned byte, so both
         // always fit the 256-entry tables.
         int count = data.readUnsignedByte();
         byte[] widths = new byte[count];

         int i;
         for(i = 0; i < count; ++i) {
            widths[i] = (byte)data.readUnsignedByte();
         }

         char[] chars = new char[count];

         for(i = 0; i < count; ++i) {
            char c = (char)data.readUnsignedByte();
            chars[i] = c;
            font.charWidths[c] = widths[i];
         }

         font.computeOffsets(chars);
         System.gc();
      } catch (Exception e) {
         throw sneakyThrow(e);
      } finally {
         try {
            if (data != null) {
               data.close();
            }
         } catch (Exception ignored) {
         }

      }

      return font;
   }

   protected final void computeOffsets(char[] chars) {
      // Offsets are running sums of widths in strip order, e.g. widths 5, 3, 7 give offsets 0, 5,
      // 8.
      short offset = 0;

      for(int i = 0; i < chars.length; ++i) {
         this.charOffsets[chars[i]] = offset;
         offset += this.charWidths[chars[i]];
      }

   }

   public final int measureWidth(String text) {
      return this.measureWidth(text.toCharArray());
   }

   public int measureWidth(char[] text) {
      int width = 0;

      for(int i = 0; i < text.length; ++i) {
         width += this.charWidth(text[i]);
      }

      // Each drawable character adds its width plus spacing and the final spacing is removed:
      // widths 5 and 6 with spacing 1 give 13 - 1 = 12.
      return width > 0 ? width - this.spacing : 0;
   }

   public int charWidth(char c) {
      return this.charWidths[c] > 0 ? this.charWidths[c] + this.spacing : 0;
   }

   public final Image getImage() {
      return this.image;
   }

   public final int getHeight() {
      return this.image.getHeight();
   }

   public final void setSpacing(int spacing) {
      // Truncated to a byte, so values outside -128 to 127 wrap.
      this.spacing = (byte)spacing;
   }

   public final byte getSpacing() {
      return this.spacing;
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
