/*
 * Keypad text entry field built on TextLabel: digit and '*' presses insert characters from per-key
 * lists filtered to what the font can draw, and further presses of the same key cycle the
 * character just inserted. update(elapsed) drives the timers: multi-tap commit after 800 ms,
 * cursor key repeat, long-press digits, hold-to-clear and the blinking trailer drawn at the
 * cursor. Text lives in a fixed-capacity buffer of which textLength characters are used, cursorPos
 * stays within 0..textLength, and scrollOffset shifts drawing left so the cursor stays inside the
 * width. Keys and timers act only after setActive(true).
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MultiTapTextField extends TextLabel implements Updatable, PointerListener {
   /**
    * Maps Integer key codes, '0' to '9' and '*', to the char arrays built in the constructor.
    */
   protected final Hashtable keyMap = new Hashtable();
   protected char[] currentChars;
   /**
    * Last pressed key; compared on the next press to tell a repeat press of the same key from a
    * new key, and cleared to 0 to force a fresh character.
    */
   protected int lastKey;
   /**
    * Key currently held, or 0; update uses it for repeat, long-press and hold-delete timing.
    */
   protected int pendingKey;
   /**
    * True while the character before the cursor may still be replaced by cycling; putChar then
    * writes at cursorPos - 1.
    */
   protected boolean multiTapActive;
   /**
    * Milliseconds since the last press, reset on every keyPressed.
    */
   protected short keyTimer;
   protected byte charIndex;
   /**
    * 1 inserts digits directly and 3 masks the text when painting; any other accepted mode uses
    * multi-tap unmasked.
    */
   protected byte inputMode = 0;
   /**
    * 0 keeps case, 1 upper-cases everything, 2 and 3 capitalize automatically (see putChar).
    */
   protected byte capsMode;
   protected short cursorPos;
   protected boolean wrapCursor;
   protected Widget trailer;
   protected short blinkOnTicks = 500;
   protected short blinkOffTicks = 250;
   /**
    * Time accumulated in the current blink phase; only the remainder past a phase length is
    * carried over.
    */
   protected short blinkElapsed;
   /**
    * Number of used characters in text; text.length is the capacity.
    */
   protected short textLength;
   /**
    * In masked mode, 0 draws maskChar for each character and 1 paints maskImage instead.
    */
   protected byte cursorStyle = 0;
   protected char maskChar = 42;
   protected Widget maskImage;
   protected boolean active;
   /**
    * Zero or negative pixel shift applied when drawing, from updateScrollOffset.
    */
   protected short scrollOffset;
   protected final FillPanel cursor;
   protected int activeCursorColor = 16777215;
   protected int idleCursorColor = 13688814;
   protected final Button screen;

   public MultiTapTextField(Button button, BitmapFont font, String label, int capacity, byte mode, boolean showCursor) {
      super(font, label);
      this.screen = button;
      this.setCapacity(capacity);
      this.setInputMode(mode);
      // characters reachable from keys 0-9 and '*', in multi-tap order
      char[][] keyChars = new char[][]{{' ', '0', '\n', '+', '-', '=', '%', ':', ';', '$', '*', '#'}, {'.', ',', '?', '!', '1', '_', '@', '/', 39, '"'}, {'a', 'b', 'c', '2', 225, 227, 224, 231}, {'d', 'e', 'f', '3', 233, 234}, {'g', 'h', 'i', '4', 237}, {'j', 'k', 'l', '5'}, {'m', 'n', 'o', '6', 241}, {'p', 'q', 'r', 's', '7'}, {'t', 'u', 'v', '8', 250}, {'w', 'x', 'y', 'z', '9'}, {' ', '(', ')', '[', ']', '{', '}', '<', '>', '\\'}};
      Vector drawable = new Vector();

      for(int key = 0; key < keyChars.length; ++key) {
         char[] candidates = keyChars[key];

         int i;
         for(i = 0; i < candidates.length; ++i) {
            char c = candidates[i];
            // only keep characters the font can draw
            if (font.charWidth(c) > 0) {
               drawable.addElement(new Character(c));
            }
         }

         // Copies the filtered characters out so each key gets an array of exactly the drawable
         // ones; if the font lacks 225, key 2 becomes a, b, c, 2, 227, 224, 231.
         char[] mapped = new char[drawable.size()];

         for(i = 0; i < mapped.length; ++i) {
            mapped[i] = ((Character)drawable.elementAt(i)).charValue();
         }

         int keyCode = key < keyChars.length - 1 ? '0' + key : 42;
         this.keyMap.put(new Integer(keyCode), mapped);
         // The vector is reused for the next key, so it must be emptied here.
         drawable.removeAllElements();
      }

      if (showCursor) {
         this.cursor = new FillPanel(this.idleCursorColor);
         // Adds two pixels of height; setSize also sizes the cursor fill to match.
         this.setSize(this.size.x, this.size.y + 2);
      } else {
         this.cursor = null;
      }

      if (label != null && label.length() > 0) {
         // During super construction the overridden setText ran while text was still null, so only
         // a length was recorded and nothing copied; setCapacity then gave an empty buffer, and
         // this call copies the label in.
         this.setText(label, false);
      }

   }

   public String getText() {
      // Returns only the used part of the buffer, not the whole capacity.
      return new String(this.text, 0, this.textLength);
   }

   public void setTrailer(Widget widget) {
      this.trailer = widget;
      // The trailer width counts toward the scroll offset, so it is recomputed.
      this.updateScrollOffset();
   }

   public void update(int elapsed) {
      if (this.active) {
         this.keyTimer += elapsed;
         switch(this.pendingKey) {
         case 0:
            // No key held: after 800 ms the cycled character is committed and lastKey cleared, so
            // the next press of the same key inserts a new character.
            if (this.multiTapActive && this.keyTimer >= 800) {
               this.resetMultiTap(true);
            }
            break;
         case 2:
         case 5:
            // key repeat for cursor movement
            if (this.keyTimer >= 180) {
               // keyPressed resets keyTimer to 0, so the cursor keeps moving every 180 ms while
               // held.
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
               // putChar replaces the character before the cursor because multi-tap is still
               // active; holding 5 for 400 ms turns the inserted 'j' into '5'. pendingKey 0 stops
               // this from repeating.
               this.putChar((char)('0' + this.lastKey - 48));
               this.pendingKey = 0;
               this.keyTimer = 0;
            }
            break;
         case 16711683:
            // holding delete clears everything before the cursor
            if (this.keyTimer >= 1000) {
               // keyTimer is not reset, so once 1000 ms pass the whole text before the cursor goes
               // in one update.
               while(this.cursorPos > 0) {
                  this.deleteChar();
               }
            }
         }

         // blink the trailer
         if (this.trailer != null && this.blinkOffTicks > 0) {
            // Subtracting the phase length keeps the overshoot: with a 500 ms on phase, reaching
            // 520 hides the trailer and carries 20 into the off phase. blinkOffTicks of 0 disables
            // blinking.
            this.blinkElapsed += elapsed;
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

   private final void resetMultiTap(boolean clearKey) {
      this.multiTapActive = false;
      this.charIndex = 0;
      // Clearing lastKey makes the next digit press count as a new key instead of a repeat.
      if (clearKey) {
         this.lastKey = 0;
      }

   }

   protected boolean insertChar(char c) {
      if (this.textLength < this.text.length) {
         short i = this.textLength;

         // Shifts characters from the cursor onward one place right to open a gap at cursorPos.
         while(i > this.cursorPos) {
            this.text[i] = this.text[i - 1];
            --i;
         }

         // putChar writes into the gap at cursorPos when no multi-tap is active; caps rules apply
         // here.
         this.putChar(c);
         ++this.textLength;
         ++this.cursorPos;
         this.updateScrollOffset();
         return true;
      }

      // A full buffer inserts nothing, and callers store this false in multiTapActive so later
      // presses do not cycle.
      return false;
   }

   public void setText(String label, boolean resize) {
      if (label == null) {
         label = "";
         this.textLength = 0;
      } else {
         // Text longer than the capacity is cut to fit: a 10-character label in an 8-character
         // buffer keeps 8.
         this.textLength = (short)label.length();
      }

      if (this.text != null) {
         this.textLength = (short)Math.min((int)this.textLength, this.text.length);
         label.getChars(0, this.textLength, this.text, 0);
      }

      if (resize) {
         // The size is measured from the whole label, even if it was cut to fit.
         this.setSize(this.font.measureWidth(label), this.font.getHeight());
      }

      // Places the cursor at the end of the text and resets multi-tap.
      this.setCursor(this.textLength);
   }

   public final int getCapacity() {
      return this.text.length;
   }

   public void deleteChar() {
      if (this.textLength > 0) {
         // With the cursor at 0 and text present, nothing is deleted.
         if (this.cursorPos > 0) {
            this.resetMultiTap(false);
            short i = (short)(this.cursorPos - 1);

            // Shifts everything after the cursor one place left over the deleted character.
            while(i < this.textLength - 1) {
               this.text[i] = this.text[i + 1];
               ++i;
            }

            --this.textLength;
            --this.cursorPos;
            this.updateScrollOffset();
         }

      } else {
         // When the text is already empty, an InputEvent with code 8 goes to the screen instead.
         this.screen.dispatchEvent(new InputEvent(this.screen, 8));
      }
   }

   public void keyReleased(int keyCode) {
      if (this.active) {
         // Releasing the same key keeps multi-tap alive so the next press cycles; releasing
         // another digit or '*' ends it.
         if (keyCode != this.lastKey) {
            switch(keyCode) {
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

         // Stops repeat, long-press and hold-delete timing.
         this.pendingKey = 0;
      }

   }

   public void keyPressed(int keyCode) {
      if (this.active) {
         if (this.pendingKey != 0) {
            // A still-held key is released first so its state does not carry over into the new
            // press.
            this.keyReleased(this.pendingKey);
         }

         // Captured before lastKey is overwritten so the repeat-press check below can compare
         // keys.
         int previousKey = this.lastKey;
         this.pendingKey = keyCode;
         this.lastKey = keyCode;
         this.keyTimer = 0;
         switch(keyCode) {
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
            // Cycles the caps mode through 0, 1, 2, 3 and back to 0.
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
               // The digit typed is the key's own character; resetMultiTap(true) makes every press
               // insert a new one.
               this.insertChar((char)('0' + this.lastKey - 48));
               this.resetMultiTap(true);
               break;
            default:
               this.currentChars = (char[])this.keyMap.get(new Integer(keyCode));
               switch(previousKey) {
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
                  // A different key while cycling commits the old character and inserts the new
                  // key's first one; with multi-tap inactive neither branch inserts anything.
                  if (keyCode != previousKey) {
                     if (this.multiTapActive) {
                        this.resetMultiTap(false);
                        this.charIndex = 0;
                        // With key 2 giving a, b, c, pressing 2 inserts 'a' at cursorPos 0 and
                        // moves the cursor to 1; pressing 2 again within 800 ms cycles, and
                        // putChar overwrites index 0 with 'b'.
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
                  // Reached when the previous key was not a digit or '*', including after a
                  // timeout cleared lastKey, so a fresh character is inserted.
                  this.multiTapActive = this.insertChar(this.currentChars[0]);
               }
            }
            break;
         case 16711682:
            // The nested call sets pendingKey to 16711683, so the hold-delete timer in update
            // applies to this key too.
            this.keyPressed(16711683);
            break;
         case 16711683:
            this.deleteChar();
         }
      }

   }

   public void setCapacity(int capacity) {
      if (capacity > 0) {
         try {
            char[] oldText = this.text;
            this.text = new char[capacity];
            // The used length shrinks to the new capacity and the cursor is clamped into it before
            // the old characters are copied.
            this.textLength = (short)Math.min(this.textLength, capacity);
            if (this.cursorPos > this.textLength) {
               this.setCursor(this.cursorPos);
            }

            if (oldText != null) {
               // Capacity 0 or below is ignored; exceptions here are swallowed, leaving whatever
               // state was reached.
               System.arraycopy(oldText, 0, this.text, 0, Math.min(oldText.length, capacity));
            }
         } catch (Exception e) {
         }
      }

   }

   protected void setCursor(int index) {
      if (this.wrapCursor) {
         // With wrapping, moving left from 0 lands at the end and moving right past the end lands
         // at 0: with textLength 4, -1 becomes 4 and 5 becomes 0.
         index = (index + this.textLength + 1) % (this.textLength + 1);
      }

      // Any cursor move commits the character being cycled.
      this.resetMultiTap(true);
      this.cursorPos = (short)MathUtil.clamp(index, 0, this.textLength);
      this.updateScrollOffset();
   }

   public void setInputMode(byte mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
         // Values outside 0 to 4 leave the current mode unchanged.
         this.inputMode = mode;
      default:
      }
   }

   public final void setActive(boolean value) {
      this.active = value;
      if (this.cursor != null) {
         if (value) {
            this.cursor.setFillColor(this.activeCursorColor);
         } else {
            this.cursor.setFillColor(this.idleCursorColor);
         }
      }

      if (!value) {
         // Deactivating commits any character being cycled.
         this.resetMultiTap(true);
      }

   }

   public void setSize(int width, int height) {
      super.setSize(width, height);
      if (this.cursor != null) {
         // The cursor fill always covers the whole field, and a new width changes the scroll
         // offset.
         this.cursor.setSize(this.size);
      }

      this.updateScrollOffset();
   }

   protected void paintContent(Graphics g) {
      int x = this.scratchPoint.x + this.scrollOffset;
      int i = 0;
      if (this.cursor != null) {
         // The cursor fill is painted first, under the text.
         this.cursor.paint(g);
      }

      int right = this.scratchPoint.x + g.getClipWidth();
      switch(this.inputMode) {
      case 3:
         // While multi-tap is active the last character before the cursor is left out of masking.
         int end = Math.min(this.cursorPos, this.text.length) - (this.multiTapActive ? 1 : 0);

         while(i < end && x < right) {
            switch(this.cursorStyle) {
            case 0:
               this.drawChar(g, this.maskChar, x, this.scratchPoint.y + 0);
               x += this.font.charWidth(this.maskChar);
               break;
            case 1:
               this.maskImage.setPosition(x, 0);
               this.maskImage.paint(g);
               x += this.font.charWidth(this.text[i]);
            }

            ++i;
         }

         // the character still being cycled is shown in plain text
         if (!this.multiTapActive) {
            // With multi-tap active this falls through into the plain loop, which continues from i
            // and draws the character still being cycled unmasked.
            break;
         }
      default:
         while(i < this.cursorPos && i < this.text.length && x < right) {
            this.drawChar(g, this.text[i], x, this.scratchPoint.y + 0);
            x += this.font.charWidth(this.text[i]);
            ++i;
         }
      }

      if (this.active && this.trailer != null) {
         // Drawn at the current pen position, so the trailer sits right at the cursor.
         this.trailer.setPosition(x - this.scratchPoint.x, 0);
         this.trailer.paint(g);
         x += this.trailer.getWidth();
      }

      switch(this.inputMode) {
      case 3:
         // Everything after the cursor is masked in this mode.
         int end = Math.min(this.textLength, this.text.length);

         while(i < end && x < right) {
            switch(this.cursorStyle) {
            case 0:
               this.drawChar(g, this.maskChar, x, this.scratchPoint.y + 0);
               x += this.font.charWidth(this.maskChar);
               break;
            case 1:
               this.maskImage.setPosition(x, 0);
               this.maskImage.paint(g);
               x += this.font.charWidth(this.text[i]);
            }

            ++i;
         }
         break;
      default:
         while(i < this.textLength && i < this.text.length && x < right) {
            this.drawChar(g, this.text[i], x, this.scratchPoint.y + 0);
            x += this.font.charWidth(this.text[i]);
            ++i;
         }
      }
   }

   public final void setCapsMode(int mode) {
      // Stored without a range check; keyPressed keeps it within 0 to 3.
      this.capsMode = (byte)mode;
   }

   protected void cycleChar() {
      byte start = this.charIndex;

      do {
         // Steps to the next drawable candidate, wrapping: with a, b, c, 2 and index 3, the next
         // is 0, 'a'. It stops after a full circle if none is drawable.
         this.charIndex = (byte)((this.charIndex + 1) % this.currentChars.length);
         if (this.font.charWidth(this.currentChars[this.charIndex]) != 0) {
            break;
         }
      } while(this.charIndex != start);

      // putChar overwrites the character before the cursor because multi-tap is active.
      this.putChar(this.currentChars[this.charIndex]);
   }

   protected final void updateScrollOffset() {
      if (this.text != null) {
         // Width up to the cursor, counting the trailer that is drawn there.
         int width = this.trailer == null ? 0 : this.trailer.getWidth();

         for(int i = 0; i < this.cursorPos && i < this.text.length; ++i) {
            width += this.font.charWidth(this.text[i]);
         }

         // Shifts left only when the cursor passes the right edge: a 50-pixel field with 70 pixels
         // before the cursor gives -20.
         this.scrollOffset = (short)Math.min(0, this.size.x - width);
      }

   }

   private final void putChar(char c) {
      // While cycling, the character before the cursor is replaced; otherwise the gap at cursorPos
      // that insertChar opened is filled.
      int index = this.multiTapActive ? Math.max(this.cursorPos - 1, 0) : this.cursorPos;
      boolean upper = false;
      switch(this.capsMode) {
      case 0:
         this.text[index] = c;
         break;
      case 1:
         this.text[index] = Character.toUpperCase(c);
         break;
      case 2:
      case 3:
         // capitalize at the start of text, after sentence ends and, in mode 2, after separators
         if (index == 0) {
            upper = true;
         }

         if (!upper) {
            switch(this.text[index - 1]) {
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
               // Separators trigger a capital only in mode 2; after '(' mode 2 capitalizes and
               // mode 3 keeps the case typed.
               if (this.capsMode != 3) {
                  upper = true;
               }
               break;
            case '\n':
            case '\r':
            case '!':
            case '.':
            case '?':
               // Line breaks and sentence ends capitalize in both automatic modes.
               upper = true;
            }
         }

         this.text[index] = upper ? Character.toUpperCase(c) : c;
      }

      this.updateScrollOffset();
   }

   public void onPointerDragged(int x, int y) {
      this.onPointerPressed(x, y);
   }

   public void onPointerPressed(int x, int y) {
      // Converts the touch to field-local coordinates; touches outside the field are ignored.
      y -= this.position.y;
      if (y >= 0 && y <= this.size.y) {
         x -= this.position.x;
         if (x >= 0 && x <= this.size.x) {
            int offset = this.scrollOffset;

            int i;
            // Walks characters from the scroll offset, accumulating widths as painted, and puts
            // the cursor at the first character whose right edge reaches x: with 6-pixel
            // characters and no scroll, x 10 gives index 1.
            for(i = 0; i < this.cursorPos; ++i) {
               switch(this.inputMode) {
               case 3:
                  switch(this.cursorStyle) {
                  case 0:
                     offset += this.font.charWidth(this.maskChar);
                     break;
                  case 1:
                     offset += this.font.charWidth(this.text[i]);
                  }
                  break;
               default:
                  offset += this.font.charWidth(this.text[i]);
               }

               if (offset >= x) {
                  this.setCursor(i);
                  return;
               }
            }

            if (this.trailer != null) {
               // Skips the trailer drawn at the cursor before measuring the characters after it.
               offset += this.trailer.getWidth();
            }

            // Runs to the capacity, but setCursor clamps any index past textLength to the end.
            for(i = this.cursorPos; i < this.text.length; ++i) {
               switch(this.inputMode) {
               case 3:
                  switch(this.cursorStyle) {
                  case 0:
                     offset += this.font.charWidth(this.maskChar);
                     break;
                  case 1:
                     offset += this.font.charWidth(this.text[i]);
                  }
                  break;
               default:
                  offset += this.font.charWidth(this.text[i]);
               }

               if (offset >= x) {
                  this.setCursor(i);
                  return;
               }
            }

            this.setCursor(this.textLength);
         }
      }
   }

   public void onPointerReleased(int x, int y) {
   }
}
