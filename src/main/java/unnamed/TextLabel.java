/*
 * Widget that draws a char array with a BitmapFont, clipping one glyph at a time out of the font's
 * strip image. setText replaces the characters and, when asked, resizes the widget to the measured
 * width and font height; the constructor calls it, so subclass overrides run during construction.
 * Drawing skips glyphs outside the current clip from peekClip and stops at its right edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget implements KeyListener {
   protected BitmapFont font;
   protected char[] text;

   public TextLabel(BitmapFont font, String label) {
      this(font, label, true);
   }

   protected TextLabel(BitmapFont font, String label, boolean resize) {
      if (font == null) {
         // A null font is rejected with an unchecked-thrown Exception before any field is set.
         throw sneakyThrow(new Exception());
      } else {
         this.setFont(font);
         this.setText(label, resize);
      }
   }

   public final void setTextResource(int stringId) {
      this.setText(MidletBase.getString(stringId));
   }

   public final void setText(String label) {
      this.setText(label, true);
   }

   public void setText(String label, boolean resize) {
      if (label == null) {
         label = "";
      }

      // A null label becomes empty text.
      this.text = label.toCharArray();
      if (resize) {
         this.setSize(this.font.measureWidth(label), this.font.getHeight());
      }

   }

   public String getText() {
      return new String(this.text);
   }

   public BitmapFont getFont() {
      return this.font;
   }

   public void setFont(BitmapFont font) {
      if (font == null) {
         throw new NullPointerException();
      } else {
         this.font = font;
      }
   }

   public void keyPressed(int keyCode) {
   }

   public void keyReleased(int keyCode) {
   }

   protected void paintContent(Graphics g) {
      this.drawText(g, this.text, this.scratchPoint.x, this.scratchPoint.y);
   }

   public void drawText(Graphics g, char[] chars, int x, int y) {
      int clipLeft = peekClip().x;
      int clipRight = clipLeft + peekClip().width;
      int length = chars.length;

      // Each character indexes the 256-entry font tables, so it must be below 256.
      for(int i = 0; i < length && x < clipRight; ++i) {
         char c = chars[i];
         byte width = this.font.charWidths[c];
         // Only glyphs with a width that reach past the clip's left edge are drawn.
         if (width > 0 && x + width >= clipLeft) {
            // draw one glyph by clipping the font strip
            this.pushClip(g);
            g.clipRect(x, y, width, this.font.image.getHeight());
            // The clip selects the glyph's box while the strip is shifted left by the glyph's
            // offset: offset 20, width 5 at x 100 draws the strip at 80 and shows its columns 20
            // to 24.
            g.drawImage(this.font.image, x - this.font.charOffsets[c], y, 0);
            this.popClip(g);
         }

         // Advances by the raw width plus spacing, so a character without a glyph still moves x by
         // the spacing.
         x += this.font.charWidths[c] + this.font.getSpacing();
      }

   }

   public void drawChar(Graphics g, char c, int x, int y) {
      int clipLeft = peekClip().x;
      int clipRight = clipLeft + peekClip().width;
      byte width = this.font.charWidths[c];
      if (width > 0 && x < clipRight && x + width >= clipLeft) {
         this.pushClip(g);
         // Same clip-and-shift drawing as drawText, for one character.
         g.clipRect(x, y, this.font.charWidths[c], this.font.image.getHeight());
         g.drawImage(this.font.image, x - this.font.charOffsets[c], y, 0);
         this.popClip(g);
      }

   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
