package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLabel extends Widget implements KeyListener {
   protected BitmapFont font;
   protected char[] text;

   public TextLabel(BitmapFont var1, String var2) {
      this(var1, var2, true);
   }

   protected TextLabel(BitmapFont var1, String var2, boolean var3) {
      if (var1 == null) {
         throw sneakyThrow(new Exception());
      } else {
         this.setFont(var1);
         this.setText(var2, var3);
      }
   }

   public final void setTextResource(int var1) {
      this.setText(MidletBase.getString(var1));
   }

   public final void setText(String var1) {
      this.setText(var1, true);
   }

   public void setText(String var1, boolean var2) {
      if (var1 == null) {
         var1 = "";
      }

      this.text = var1.toCharArray();
      if (var2) {
         this.setSize(this.font.measureWidth(var1), this.font.getHeight());
      }

   }

   public String getText() {
      return new String(this.text);
   }

   public BitmapFont getFont() {
      return this.font;
   }

   public void setFont(BitmapFont var1) {
      if (var1 == null) {
         throw new NullPointerException();
      } else {
         this.font = var1;
      }
   }

   public void keyPressed(int var1) {
   }

   public void keyReleased(int var1) {
   }

   protected void paintContent(Graphics var1) {
      this.drawText(var1, this.text, this.scratchPoint.x, this.scratchPoint.y);
   }

   public void drawText(Graphics var1, char[] var2, int var3, int var4) {
      int var5 = peekClip().x;
      int var6 = var5 + peekClip().width;
      int var7 = var2.length;

      for(int var8 = 0; var8 < var7 && var3 < var6; ++var8) {
         char var9 = var2[var8];
         byte var10 = this.font.charWidths[var9];
         if (var10 > 0 && var3 + var10 >= var5) {
            // draw one glyph by clipping the font strip
            this.pushClip(var1);
            var1.clipRect(var3, var4, var10, this.font.image.getHeight());
            var1.drawImage(this.font.image, var3 - this.font.charOffsets[var9], var4, 0);
            this.popClip(var1);
         }

         var3 += this.font.charWidths[var9] + this.font.getSpacing();
      }

   }

   public void drawChar(Graphics var1, char var2, int var3, int var4) {
      int var5 = peekClip().x;
      int var6 = var5 + peekClip().width;
      byte var7 = this.font.charWidths[var2];
      if (var7 > 0 && var3 < var6 && var3 + var7 >= var5) {
         this.pushClip(var1);
         var1.clipRect(var3, var4, this.font.charWidths[var2], this.font.image.getHeight());
         var1.drawImage(this.font.image, var3 - this.font.charOffsets[var2], var4, 0);
         this.popClip(var1);
      }

   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable var0) throws T {
      throw (T)var0;
   }
}
