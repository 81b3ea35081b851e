package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MultiTapTextField extends TextLabel implements Updatable, PointerListener {
   protected final Hashtable keyMap = new Hashtable();
   protected char[] currentChars;
   protected int lastKey;
   protected int pendingKey;
   protected boolean multiTapActive;
   protected short keyTimer;
   protected byte charIndex;
   protected byte inputMode = 0;
   protected byte capsMode;
   protected short cursorPos;
   protected boolean wrapCursor;
   protected Widget trailer;
   protected short blinkOnTicks = 500;
   protected short blinkOffTicks = 250;
   protected short blinkElapsed;
   protected short textLength;
   protected byte cursorStyle = 0;
   protected char maskChar = 42;
   protected Widget maskImage;
   protected boolean active;
   protected short scrollOffset;
   protected final FillPanel cursor;
   protected int activeCursorColor = 16777215;
   protected int idleCursorColor = 13688814;
   protected final Button screen;

   public MultiTapTextField(Button var1, BitmapFont var2, String var3, int var4, byte var5, boolean var6) {
      super(var2, var3);
      this.screen = var1;
      this.setCapacity(var4);
      this.setInputMode(var5);
      // characters reachable from keys 0-9 and '*', in multi-tap order
      char[][] var12 = new char[][]{{' ', '0', '\n', '+', '-', '=', '%', ':', ';', '$', '*', '#'}, {'.', ',', '?', '!', '1', '_', '@', '/', 39, '"'}, {'a', 'b', 'c', '2', 225, 227, 224, 231}, {'d', 'e', 'f', '3', 233, 234}, {'g', 'h', 'i', '4', 237}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6', 241}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8', 250}, {'w', 'x', 'y', 'z', '9'}, {' ', '(', ')', '[', ']', '{', '}', '<', '>', '\\'}};
      Vector var13 = new Vector();

      for(int var7 = 0; var7 < var12.length; ++var7) {
         char[] var14 = var12[var7];

         int var9;
         for(var9 = 0; var9 < var14.length; ++var9) {
            char var10 = var14[var9];
            // only keep characters the font can draw
            if (var2.charWidth(var10) > 0) {
               var13.addElement(new Character(var10));
            }
         }

         char[] var15 = new char[var13.size()];

         for(var9 = 0; var9 < var15.length; ++var9) {
            var15[var9] = (char)(Character)var13.elementAt(var9);
         }

         int var8 = var7 < var12.length - 1 ? '0' + var7 : 42;
         this.keyMap.put(new Integer(var8), var15);
         var13.removeAllElements();
      }

      if (var6) {
         this.cursor = new FillPanel(this.idleCursorColor);
         this.setSize(this.size.x, this.size.y + 2);
      } else {
         this.cursor = null;
      }

      if (var3 != null && var3.length() > 0) {
         this.setText(var3, false);
      }

   }

   public String getText() {
      return new String(this.text, 0, this.textLength);
   }

   public void setTrailer(Widget var1) {
      this.trailer = var1;
      this.updateScrollOffset();
   }

   public void update(int var1) {
      if (this.active) {
         this.keyTimer += var1;
         switch(this.pendingKey) {
         case 0:
            if (this.multiTapActive && this.keyTimer >= 800) {
               this.resetMultiTap(true);
            }
            break;
         case 2:
         case 5:
            // key repeat for cursor movement
            if (this.keyTimer >= 180) {
               this.keyPressed(this.pendingKey);
            }
            break;
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            // long press on a digit key enters the digit itself
            if (this.multiTapActive && this.keyTimer >= 400) {
               this.putChar((char)('0' + this.lastKey - 48));
               this.pendingKey = 0;
               this.keyTimer = 0;
            }
            break;
         case 16711683:
            // holding delete clears everything before the cursor
            if (this.keyTimer >= 1000) {
               while(this.cursorPos > 0) {
                  this.deleteChar();
               }
            }
         }

         // blink the trailer
         if (this.trailer != null && this.blinkOffTicks > 0) {
            this.blinkElapsed += var1;
            if (this.trailer.isVisible()) {
               if (this.blinkElapsed >= this.blinkOnTicks) {
                  this.blinkElapsed -= this.blinkOnTicks;
                  this.trailer.setVisible(false);
               }
            } else if (this.blinkElapsed >= this.blinkOffTicks) {
               this.blinkElapsed -= this.blinkOffTicks;
               this.trailer.setVisible(true);
            }
         }
      }

   }

   private final void resetMultiTap(boolean var1) {
      this.multiTapActive = false;
      this.charIndex = 0;
      if (var1) {
         this.lastKey = 0;
      }

   }

   protected boolean insertChar(char var1) {
      if (this.textLength < this.text.length) {
         short var2 = this.textLength;

         while(var2 > this.cursorPos) {
            this.text[var2] = this.text[var2 - 1];
            --var2;
         }

         this.putChar(var1);
         ++this.textLength;
         ++this.cursorPos;
         this.updateScrollOffset();
         return true;
      }

      return false;
   }

   public void setText(String var1, boolean var2) {
      if (var1 == null) {
         var1 = "";
         this.textLength = 0;
      } else {
         this.textLength = (short)var1.length();
      }

      if (this.text != null) {
         this.textLength = (short)Math.min((int)this.textLength, this.text.length);
         var1.getChars(0, this.textLength, this.text, 0);
      }

      if (var2) {
         this.setSize(this.font.measureWidth(var1), this.font.getHeight());
      }

      this.setCursor(this.textLength);
   }

   public final int getCapacity() {
      return this.text.length;
   }

   public void deleteChar() {
      if (this.textLength > 0) {
         if (this.cursorPos > 0) {
            this.resetMultiTap(false);
            short var1 = (short)(this.cursorPos - 1);

            while(var1 < this.textLength - 1) {
               this.text[var1] = this.text[var1 + 1];
               ++var1;
            }

            --this.textLength;
            --this.cursorPos;
            this.updateScrollOffset();
         }

      } else {
         this.screen.dispatchEvent(new InputEvent(this.screen, 8));
      }
   }

   public void keyReleased(int var1) {
      if (this.active) {
         if (var1 != this.lastKey) {
            switch(var1) {
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
               this.resetMultiTap(true);
               break;
            default:
            }
         }

         this.pendingKey = 0;
      }

   }

   public void keyPressed(int var1) {
      if (this.active) {
         if (this.pendingKey != 0) {
            this.keyReleased(this.pendingKey);
         }

         int var2 = this.lastKey;
         this.pendingKey = var1;
         this.lastKey = var1;
         this.keyTimer = 0;
         switch(var1) {
         case 1:
         case 6:
            this.screen.setSelectable(false);
            break;
         case 2:
            this.setCursor(this.cursorPos - 1);
            break;
         case 5:
            this.setCursor(this.cursorPos + 1);
            break;
         case 35:
            this.setCapsMode((this.capsMode + 1) % 4);
            break;
         case 42:
         case 48:
         case 49:
         case 50:
         case 51:
         case 52:
         case 53:
         case 54:
         case 55:
         case 56:
         case 57:
            switch(this.inputMode) {
            case 1:
               this.insertChar((char)('0' + this.lastKey - 48));
               this.resetMultiTap(true);
               break;
            default:
               this.currentChars = (char[])((char[])this.keyMap.get(new Integer(var1)));
               switch(var2) {
               case 42:
               case 48:
               case 49:
               case 50:
               case 51:
               case 52:
               case 53:
               case 54:
               case 55:
               case 56:
               case 57:
                  if (var1 != var2) {
                     if (this.multiTapActive) {
                        this.resetMultiTap(false);
                        this.charIndex = 0;
                        this.multiTapActive = this.insertChar(this.currentChars[0]);
                     }
                  } else if (this.multiTapActive) {
                     // same key again: cycle through its characters
                     this.cycleChar();
                     this.multiTapActive = true;
                  }
                  break;
               default:
                  this.charIndex = 0;
                  this.multiTapActive = this.insertChar(this.currentChars[0]);
               }
            }
            break;
         case 16711682:
            this.keyPressed(16711683);
            break;
         case 16711683:
            this.deleteChar();
         }
      }

   }

   public void setCapacity(int var1) {
      if (var1 > 0) {
         try {
            char[] var2 = this.text;
            this.text = new char[var1];
            this.textLength = (short)Math.min(this.textLength, var1);
            if (this.cursorPos > this.textLength) {
               this.setCursor(this.cursorPos);
            }

            if (var2 != null) {
               System.arraycopy(var2, 0, this.text, 0, Math.min(var2.length, var1));
            }
         } catch (Exception var3) {
         }
      }

   }

   protected void setCursor(int var1) {
      if (this.wrapCursor) {
         var1 = (var1 + this.textLength + 1) % (this.textLength + 1);
      }

      this.resetMultiTap(true);
      this.cursorPos = (short)MathUtil.clamp(var1, 0, this.textLength);
      this.updateScrollOffset();
   }

   public void setInputMode(byte var1) {
      switch(var1) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         this.inputMode = var1;
      default:
      }
   }

   public final void setActive(boolean var1) {
      this.active = var1;
      if (this.cursor != null) {
         if (var1) {
            this.cursor.setFillColor(this.activeCursorColor);
         } else {
            this.cursor.setFillColor(this.idleCursorColor);
         }
      }

      if (!var1) {
         this.resetMultiTap(true);
      }

   }

   public void setSize(int var1, int var2) {
      super.setSize(var1, var2);
      if (this.cursor != null) {
         this.cursor.setSize(this.size);
      }

      this.updateScrollOffset();
   }

   protected void paintContent(Graphics var1) {
      int var2 = this.scratchPoint.x + this.scrollOffset;
      int var3 = 0;
      int var4 = 0;
      if (this.cursor != null) {
         this.cursor.paint(var1);
      }

      int var5 = this.scratchPoint.x + var1.getClipWidth();
      switch(this.inputMode) {
      case 3:
         int var6 = Math.min((int)this.cursorPos, this.text.length) - (this.multiTapActive ? 1 : 0);

         while(var4 < var6 && var2 < var5) {
            switch(this.cursorStyle) {
            case 0:
               this.drawChar(var1, this.maskChar, var2, this.scratchPoint.y + 0);
               var2 += this.font.charWidth(this.maskChar);
               break;
            case 1:
               this.maskImage.setPosition(var2, 0);
               this.maskImage.paint(var1);
               var2 += this.font.charWidth(this.text[var4]);
            }

            ++var4;
         }

         // the character still being cycled is shown in plain text
         if (!this.multiTapActive) {
            break;
         }
      default:
         while(var4 < this.cursorPos && var4 < this.text.length && var2 < var5) {
            this.drawChar(var1, this.text[var4], var2, this.scratchPoint.y + 0);
            var2 += this.font.charWidth(this.text[var4]);
            ++var4;
         }
      }

      if (this.active && this.trailer != null) {
         this.trailer.setPosition(var2 - this.scratchPoint.x, 0);
         this.trailer.paint(var1);
         var2 += this.trailer.getWidth();
      }

      switch(this.inputMode) {
      case 3:
         int var7 = Math.min(this.textLength, this.text.length);

         while(var4 < var7 && var2 < var5) {
            switch(this.cursorStyle) {
            case 0:
               this.drawChar(var1, this.maskChar, var2, this.scratchPoint.y + 0);
               var2 += this.font.charWidth(this.maskChar);
               break;
            case 1:
               this.maskImage.setPosition(var2, 0);
               this.maskImage.paint(var1);
               var2 += this.font.charWidth(this.text[var4]);
            }

            ++var4;
         }
         break;
      default:
         while(var4 < this.textLength && var4 < this.text.length && var2 < var5) {
            this.drawChar(var1, this.text[var4], var2, this.scratchPoint.y + 0);
            var2 += this.font.charWidth(this.text[var4]);
            ++var4;
         }
      }
   }

   public final void setCapsMode(int var1) {
      this.capsMode = (byte)var1;
   }

   protected void cycleChar() {
      byte var1 = this.charIndex;

      do {
         this.charIndex = (byte)((this.charIndex + 1) % this.currentChars.length);
         if (this.font.charWidth(this.currentChars[this.charIndex]) != 0) {
            break;
         }
      } while(this.charIndex != var1);

      this.putChar(this.currentChars[this.charIndex]);
   }

   protected final void updateScrollOffset() {
      if (this.text != null) {
         int var1 = this.trailer == null ? 0 : this.trailer.getWidth();

         for(int var2 = 0; var2 < this.cursorPos && var2 < this.text.length; ++var2) {
            var1 += this.font.charWidth(this.text[var2]);
         }

         this.scrollOffset = (short)Math.min(0, this.size.x - var1);
      }

   }

   private final void putChar(char var1) {
      int var2 = this.multiTapActive ? Math.max(this.cursorPos - 1, 0) : this.cursorPos;
      boolean var3 = false;
      switch(this.capsMode) {
      case 0:
         this.text[var2] = var1;
         break;
      case 1:
         this.text[var2] = Character.toUpperCase(var1);
         break;
      case 2:
      case 3:
         // capitalize at the start of text, after sentence ends and, in mode 2, after separators
         if (var2 == 0) {
            var3 = true;
         }

         if (!var3) {
            switch(this.text[var2 - 1]) {
            case '\t':
            case ' ':
            case '(':
            case ')':
            case '*':
            case '+':
            case ',':
            case '-':
            case '/':
            case ':':
            case ';':
            case '=':
            case '[':
            case '\\':
            case ']':
            case '_':
            case '{':
            case '}':
               if (this.capsMode != 3) {
                  var3 = true;
               }
               break;
            case '\n':
            case '\r':
            case '!':
            case '.':
            case '?':
               var3 = true;
            }
         }

         this.text[var2] = var3 ? Character.toUpperCase(var1) : var1;
      }

      this.updateScrollOffset();
   }

   public void onPointerDragged(int var1, int var2) {
      this.onPointerPressed(var1, var2);
   }

   public void onPointerPressed(int var1, int var2) {
      var2 -= this.position.y;
      if (var2 >= 0 && var2 <= this.size.y) {
         var1 -= this.position.x;
         if (var1 >= 0 && var1 <= this.size.x) {
            int var3 = this.scrollOffset;

            int var4;
            for(var4 = 0; var4 < this.cursorPos; ++var4) {
               switch(this.inputMode) {
               case 3:
                  switch(this.cursorStyle) {
                  case 0:
                     var3 += this.font.charWidth(this.maskChar);
                     break;
                  case 1:
                     var3 += this.font.charWidth(this.text[var4]);
                  }
                  break;
               default:
                  var3 += this.font.charWidth(this.text[var4]);
               }

               if (var3 >= var1) {
                  this.setCursor(var4);
                  return;
               }
            }

            if (this.trailer != null) {
               var3 += this.trailer.getWidth();
            }

            for(var4 = this.cursorPos; var4 < this.text.length; ++var4) {
               switch(this.inputMode) {
               case 3:
                  switch(this.cursorStyle) {
                  case 0:
                     var3 += this.font.charWidth(this.maskChar);
                     break;
                  case 1:
                     var3 += this.font.charWidth(this.text[var4]);
                  }
                  break;
               default:
                  var3 += this.font.charWidth(this.text[var4]);
               }

               if (var3 >= var1) {
                  this.setCursor(var4);
                  return;
               }
            }

            this.setCursor(this.textLength);
         }
      }
   }

   public void onPointerReleased(int var1, int var2) {
   }
}
