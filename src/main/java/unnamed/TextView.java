package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class is a renderable object for wrapping, formatting and drawing text
 * and embedded image objects as a widget.
 *
 */
public class TextView extends TextLabel implements Updatable
{
   /** The image sprites that may be part of the text. */
   protected final Widget [] images;
   /** Update able children images. */
   protected final Updatable [] updatables;
   /**
    * Entry per line:
    *
    * <ul>
    * <li>line start</li>
    * <li>line break</li>
    * <li>line width</li>
    * <li>line height</li>
    * <li>line halign (Graphics anchor constant)</li>
    * <li>line valign (Graphics anchor constant)</li>
    * </ul>
    */
   protected short [] [] lineLayout;
   /** The generated scroll offset. */
   protected int scrollOffset;
   /** The line of text the render procedure must start at. */
   protected short firstLine;
   /**
    * The pixel offset that firstLine's text must be shifted during
    * rendering.
    */
   protected int scrollPixels;
   /** Needed for tags. */
   protected final StringBuffer tagNameBuffer = new StringBuffer(3);
   /**
    * Reused by paintContent for each tag; cleared after every tag and in its finally block.
    */
   protected final StringBuffer tagValueBuffer = new StringBuffer();
   /** Lock for thread-safe modification of text. */
   protected final ThreadLock lock = new ThreadLock();

   /**
    * Create a textview of a string, with fixed width and no images.
    *
    * @param bitmapFont The bitmap font used to render text.
    * @param paragraph The text to display.
    * @param maxWidth Maximum string width, 0 or less for no wrapping.
    */
   public TextView(BitmapFont bitmapFont, String paragraph, int maxWidth)
   {
      this(bitmapFont, paragraph, maxWidth, null);
   }

   /**
    * Create a textview of a string, with fixed width and images.
    *
    * @param bitmapFont The bitmap font used to render text.
    * @param paragraph The text to display.
    * @param maxWidth Maximum string width, 0 or less for no wrapping.
    * @param markups Image sprites.
    */
   public TextView(BitmapFont bitmapFont, String paragraph,
         int maxWidth, Widget [] markups)
   {
      // A positive maxWidth fixes the width and enables wrapping. Otherwise layout measures the
      // lines and sets the size itself.
      super(bitmapFont, paragraph, false);

      // Without markups both arrays stay null, and IMG tags are then skipped in layout.
      if (markups != null && markups.length > 0)
      {
         images = markups;

         /* Set updatable markups. */
         Vector todo = new Vector();

         // Only markups implementing Updatable are collected. updatables is null when there are
         // none, and update then does nothing.
         for (int i = 0; i < images.length; i++)
         {
            if (images[i] instanceof Updatable)
               todo.addElement(images[i]);
         }

         if (todo.size() > 0)
         {
            updatables = new Updatable [todo.size()];

            for (int i = 0; i < updatables.length; i++)
               updatables[i] = (Updatable) todo.elementAt(i);
         }
         else
         {
            updatables = null;
         }
      }
      else
      {
         images = null;
         updatables = null;
      }

      /* Set the label size to the targeted size. */
      if (maxWidth > 0)
         size.x = maxWidth;

      /*
       * Format the text into line indices at the specified line width.
       */
      layout((maxWidth <= 0));

      /* The height covers all lines. */
      size.y = getTotalHeight();
   }

   /**
    * Formats a raw script into a set of drawable lines. Formatting attributes
    * (end of line, alignment etc.) are deduced in this pass.
    *
    * @param textOnly True if lines are not wrapped at the widget width.
    */
   public void layout(boolean textOnly)
   {
      // One entry is added per line, so empty text yields none. An alignment set by a tag carries
      // over to all later lines.
      Vector lines = new Vector(1);
      short [] lineItems = new short [6];
      /* Index where the current line breaks. */
      int idx = 0;
      /* Alignments carry over to the following lines until changed. */
      int lineVAlign = Graphics.TOP;
      int lineAlign = Graphics.LEFT;
      int spaceWidth = font.charWidth(' ');
      /* Start of unprocessed slice. */
      int sliceStart = 0;
      int len = text.length;

      /* Without a fixed width the lines are not wrapped. */
      if (size.x <= 0)
         textOnly = true;

      /* Passing over the text to break it into multiple lines. */
      while (sliceStart < len)
      {
         // Each pass builds one line starting at sliceStart and moves sliceStart to the line's
         // break index.
         int i = sliceStart;
         boolean fits = true;
         /* Start of the word being read. */
         int wordStart = 0;
         int lineStart = sliceStart;
         int lineWidth = 0;
         /* Line width up to the break index. */
         int breakWidth = 0;
         boolean inWord = false;
         int lineHeight = 0;

         while (fits && i < len)
         {
            char curr_symbol = text[i];
            boolean isPrinting = false;

            switch (curr_symbol)
            {
               // A NUL has no width but, being non-printing, ends the current word.
               case '\0':
               {
                  break;
               }
               // The newline is consumed and the next line starts after it. An empty line still
               // gets the font height. Example: "ab\ncd" gives lines [0,3) and [3,5).
               case '\n':
               {
                  if (lineHeight == 0)
                     lineHeight = font.getHeight();

                  breakWidth = lineWidth;
                  fits = false;
                  i++;
                  break;
               }
               case ' ':
               {
                  if (lineHeight == 0)
                     lineHeight = font.getHeight();

                  lineWidth += spaceWidth;

                  // An overflowing space stays on this line, which then ends just after it.
                  if (!textOnly && lineWidth > size.x)
                  {
                     fits = false;
                     i++;
                  }

                  breakWidth = lineWidth;
                  break;
               }
               // Tags never draw text. ALN_ takes the last character before '>', and IMG_ takes
               // the digits as an index into images. The name is compared only at underscores, so
               // unknown tags are skipped with no width.
               case '<':
               {
                  final int ERROR = 0;
                  final int ALIGN = 1;
                  final int IMAGE = 2;
                  StringBuffer heap = new StringBuffer(3);
                  StringBuffer stack = new StringBuffer();
                  char modifier = 0;
                  byte state = ERROR;

                  /* First character after the tag, when entering. */
                  int hookIndex = i+1;

                  // The tag must be closed by a '>' inside the text.
                  while (text[hookIndex] != '>')
                  {
                     switch (state)
                     {
                        case ERROR:
                        {
                           /* Read the tag name up to the underscore. */
                           heap.append(text[hookIndex]);

                           if (text[hookIndex] == '_')
                           {
                              String name = heap.toString();

                              if (name.equals("ALN_"))
                                 state = ALIGN;
                              else if (name.equals("IMG_"))
                                 state = IMAGE;
                           }

                           break;
                        }
                        case ALIGN:
                        {
                           /* The next character identifies the alignment. */
                           modifier = text[hookIndex];
                           break;
                        }
                        case IMAGE:
                        {
                           /* Digits will be appended here. */
                           stack.append(text[hookIndex]);
                           break;
                        }
                     }

                     hookIndex++;
                  }

                  switch (state)
                  {
                     case ALIGN:
                     {
                        // B, T and V set the vertical alignment; H, L and R set the horizontal
                        // one. Any other letter changes nothing.
                        switch (modifier)
                        {
                           case 'B':
                           {
                              lineVAlign = Graphics.BOTTOM;
                              break;
                           }
                           case 'H':
                           {
                              lineAlign = Graphics.HCENTER;
                              break;
                           }
                           case 'L':
                           {
                              lineAlign = Graphics.LEFT;
                              break;
                           }
                           case 'R':
                           {
                              lineAlign = Graphics.RIGHT;
                              break;
                           }
                           case 'T':
                           {
                              lineVAlign = Graphics.TOP;
                              break;
                           }
                           case 'V':
                           {
                              lineVAlign = Graphics.VCENTER;
                              break;
                           }
                           default:
                           {
                              break;
                           }
                        }

                        break;
                     }
                     case IMAGE:
                     {
                        if (images == null)
                           break;

                        // A non-numeric index throws NumberFormatException out of layout.
                        int index = Integer.parseInt(stack.toString());

                        isPrinting = true;
                        // The image counts as one word starting at '<', so the line may break just
                        // before it.
                        wordStart = i;
                        idx = wordStart;
                        breakWidth = lineWidth;

                        if (wordStart == 0)
                           lineStart = i;

                        /* Verify physical proportions. */
                        int imgW = images[index].getWidth();
                        int imgH = images[index].getHeight();
                        int tempX = lineWidth + imgW;

                        if (!textOnly && tempX > size.x)
                        {
                           fits = false;

                           // An image too wide for an empty line stays on it with its width capped
                           // at size.x, so every line still consumes input. Otherwise the image
                           // moves to the next line.
                           if (wordStart == lineStart)
                           {
                              /* Image itself is larger than the line. */
                              idx = hookIndex+1;
                              breakWidth = size.x;

                              if (imgH > lineHeight)
                                 lineHeight = imgH;
                           }
                           else
                           {
                              idx = wordStart;
                              breakWidth = lineWidth;
                           }

                           break;
                        }

                        lineWidth = tempX;

                        if (imgH > lineHeight)
                           lineHeight = imgH;

                        break;
                     }
                     default:
                     {
                        break;
                     }
                  }

                  // i moves past the tag only when it fitted, and the loop then steps over '>'. A
                  // non-printing tag sets the break after '>' and ends the word.
                  if (fits)
                     i = hookIndex;

                  break;
               }
               default:
               {
                  /* Text-printing operation. */
                  isPrinting = true;

                  /* Remember where the word begins. */
                  if (!inWord)
                  {
                     wordStart = i;
                     breakWidth = lineWidth;
                  }

                  lineHeight = MathUtil.max(font.getHeight(), lineHeight);

                  // The first word of a line breaks at the character that overflows, keeping at
                  // least one character so each line advances. Example: width 20, 8-pixel chars
                  // and "abcdefg": "ab" is 16 wide, "c" overflows, so the line is [0,2). Later
                  // words move whole to the next line, breaking at wordStart.
                  if (wordStart == lineStart)
                  {
                     /* The first word of a line may break anywhere, after its first character. */
                     idx = Math.max(i, lineStart+1);
                     breakWidth = lineWidth;
                  }
                  else
                  {
                     idx = wordStart;
                  }

                  lineWidth += font.charWidth(curr_symbol);

                  if (!textOnly && lineWidth > size.x)
                     fits = false;

                  inWord = true;
                  break;
               }
            }

            // Skipping i++ leaves i at the overflowing character; idx is corrected when that
            // character is non-printing.
            if (!fits)
            {
               /* Fix non-printable splitting-index. */
               if (!isPrinting)
                  idx = i;

               continue;
            }

            i++;

            if (!isPrinting)
            {
               idx = i;
               inWord = false;
            }
         }

         // The last line takes all the remaining text and its full width.
         if (i >= len)
         {
            /* Processed all words, nothing more to spare. */
            idx = i;
            sliceStart = i;
            breakWidth = lineWidth;
         }
         else
         {
            /* Continue from the break index. */
            sliceStart = idx;
         }

         // Stored as shorts, so text positions and widths must stay within 32767.
         lineItems[0] = (short) lineStart;
         lineItems[1] = (short) idx;

         if (textOnly)
         {
            // Unwrapped, the size grows to the widest line and the sum of the line heights.
            lineItems[2] = (short) breakWidth;
            /* The widest line and all lines so far. */
            if (lines.size() == 0)
               setSize(breakWidth, lineHeight);
            else
               setSize(Math.max(size.x, breakWidth), size.y+lineHeight);
         }
         else
         {
            // Wrapped widths are capped at the widget width.
            lineItems[2] = (short) Math.min(breakWidth, size.x);
         }

         lineItems[3] = (short) lineHeight;
         lineItems[4] = (short) lineAlign;
         lineItems[5] = (short) lineVAlign;
         // Copied because lineItems is reused for every line.
         short [] tempShorts = new short [lineItems.length];

         System.arraycopy(lineItems, 0, tempShorts, 0, lineItems.length);

         lines.addElement(tempShorts);
      }

      /* Copy lines array to the dedicated matrix. */
      lineLayout = new short [lines.size()][6];

      for (int k = 0; k < lineLayout.length; k++)
      {
         short [] line = (short []) lines.elementAt(k);

         for (int z = 0; z < 6; z++)
            lineLayout[k][z] = line[z];
      }

      // Every relayout scrolls back to the first line.
      setScrollOffset(0);
   }

   public void paintContent(Graphics g)
   {
      // Held so setText cannot replace the text or layout mid-paint; it is released in finally.
      lock.acquire();
      /* Flag indicating bottom limit of paint area. */
      boolean clipReached;
      /* Bottom of the clip area. */
      int clipBot;
      /* The font's caret position, which is updated after every character. */
      int charX, charY;
      /* Height of the font image. */
      int canvasHeight;
      int imgW, imgH;
      int limit;
      char ch;
      int charHeight;
      int textIndex;
      int row;
      int realvalign;
      int runHeight;
      int iLen = lineLayout.length;
      /* The line parameter indices. */
      final byte START = 0;
      final byte BREAK = 1;
      final byte HALIGN = 4;
      final byte VALIGN = 5;

      // Example: offset -30 with 12-pixel lines skips two lines (scrollPixels -24), so the third
      // line starts 6 pixels above the top.
      charY = scratchPoint.y+scrollOffset-scrollPixels;
      clipReached = false;
      canvasHeight = font.getImage().getHeight();
      pushClip(g);
      try
      {
         // Rendering stops at the first line starting at or below this clip bottom, or after an
         // image crosses it.
         clipBot = g.getClipY()+g.getClipHeight();

         /* Process one line at a time. */
         for (row = firstLine; row < iLen && !clipReached; row++)
         {
            /* Check for vertical clipping (bottom). */
            if (charY >= clipBot)
               break;

            // Lines are placed using the width stored by layout. A width of 100 with a 60-pixel
            // line gives +20 for HCENTER and +40 for RIGHT.
            switch (lineLayout[row][HALIGN])
            {
               case Graphics.HCENTER:
               {
                  charX = scratchPoint.x+((size.x-lineLayout[row][2])>>1);
                  break;
               }
               case Graphics.RIGHT:
               {
                  charX = scratchPoint.x+size.x-lineLayout[row][2];
                  break;
               }
               default:
               {
                  charX = scratchPoint.x;
                  break;
               }
            }

            realvalign = lineLayout[row][VALIGN];

            // The shift here and the advance below together move charY by exactly the line height.
            // Example: line height 20 and font image 12 with VCENTER give +4 now and +16 later.
            switch (realvalign)
            {
               case Graphics.VCENTER:
               {
                  charY += (lineLayout[row][3]-canvasHeight)>>1;
                  break;
               }
               case Graphics.BOTTOM:
               {
                  charY += lineLayout[row][3]-canvasHeight;
                  break;
               }
               default:
               {
                  break;
               }
            }

            /* Only lines reaching into the visible area are rendered. */
            runHeight = lineLayout[row][3];

            // Lines above the top are not drawn but still advance charY.
            if (charY+runHeight >= scratchPoint.y)
            {
               /* Render the whole text line char-by-char. */
               limit = lineLayout[row][BREAK];

               for (textIndex = lineLayout[row][START]; textIndex < limit;
                     textIndex++)
               {
                  ch = text[textIndex];

                  switch (ch)
                  {
                     case '<':
                     {
                        /* Process possible tag. */
                        final byte NOTAG = 0;
                        final byte IMAGE = 2;
                        byte status = NOTAG;
                        int n = textIndex+1;

                        // Only IMG tags act here, since alignment was already applied during
                        // layout. textIndex is left on '>' and the loop steps past it.
                        while (text[n] != '>')
                        {
                           switch (status)
                           {
                              case NOTAG:
                              {
                                 tagNameBuffer.append(text[n]);

                                 if (text[n] == '_' &&
                                       tagNameBuffer.toString().equals("IMG_"))
                                 {
                                    status = IMAGE;
                                 }

                                 break;
                              }
                              case IMAGE:
                              {
                                 tagValueBuffer.append(text[n]);
                                 break;
                              }
                              default:
                              {
                                 break;
                              }
                           }

                           n++;
                        }

                        /* Update the outer loop's iterator. */
                        textIndex = n;

                        /* Render appropriate tag command. */
                        if (status == IMAGE)
                        {
                           // Parsing failures propagate. Failures while sizing or painting the
                           // image are ignored, and the caret then does not advance.
                           int index = Integer.parseInt(tagValueBuffer.toString());

                           try
                           {
                              imgW = images[index].getWidth();
                              imgH = images[index].getHeight();

                              // An image crossing the clip bottom stops rendering after this line.
                              if (charY+imgH > clipBot)
                                 clipReached = true;

                              if (realvalign == Graphics.TOP)
                              {
                                 images[index].setPosition(
                                       charX-scratchPoint.x, charY-scratchPoint.y);
                              }
                              else if (realvalign == Graphics.VCENTER)
                              {
                                 images[index].setPosition(
                                       charX-scratchPoint.x, charY-scratchPoint.y+
                                       ((canvasHeight-images[index].getHeight()) >> 1));
                              }
                              else
                              {
                                 images[index].setPosition(
                                       charX-scratchPoint.x, charY-scratchPoint.y+
                                       canvasHeight-images[index].getHeight());
                              }

                              images[index].paint(g);
                              charX += imgW;
                           }
                           catch (Exception e) { }
                        }

                        /* Clear the tag buffers for the next tag. */
                        tagValueBuffer.delete(0, tagValueBuffer.length());
                        tagNameBuffer.delete(0, tagNameBuffer.length());
                        break;
                     }
                     case '\0':
                     {
                        break;
                     }
                     default:
                     {
                        drawChar(g, ch, charX, charY);
                        charX += font.charWidth(ch);
                        break;
                     }
                  }
               }
            }

            /* Advance to the next line according to the vertical alignment. */
            charHeight = lineLayout[row][3];

            switch (realvalign)
            {
               case Graphics.VCENTER:
               {
                  charY += charHeight-((charHeight-canvasHeight)>>1);
                  break;
               }
               case Graphics.TOP:
               {
                  charY += charHeight;
                  break;
               }
               case Graphics.BOTTOM:
               {
                  charY += canvasHeight;
                  break;
               }
               default:
               {
                  break;
               }
            }
         }
      }
      finally
      {
         /* A failed tag leaves its buffers filled. */
         tagValueBuffer.delete(0, tagValueBuffer.length());
         tagNameBuffer.delete(0, tagNameBuffer.length());
         popClip(g);
         lock.release();
      }
   }

   /**
    * Update the graphics components.
    *
    * @param timePassed Time elapsed since last update.
    */
   public void update(int timePassed)
   {
      // Only markups implementing Updatable are updated.
      if (updatables != null)
         for (int i = 0; i < updatables.length; i++)
            updatables[i].update(timePassed);
   }

   /**
    * Get the cumulative text/image-band height required for displaying the
    * whole (unscrolled) text.
    *
    * @return The pixel height value.
    */
   public int getTotalHeight()
   {
      // The sum of all line heights, which is 0 for empty text.
      int runHeight = 0;

      for (int i = 0; i < lineLayout.length; i++)
         runHeight += lineLayout[i][3];

      return runHeight;
   }

   /**
    * Sets the scroll offset and selects the first line to render.
    * The value is not validated.
    *
    * @param offset The scroll offset.
    */
   public void setScrollOffset(int offset)
   {
      // Lines are skipped only for negative offsets, while the offset lies past the bottom of the
      // next line. paintContent uses firstLine and scrollPixels.
      this.scrollOffset = offset;

      int run = 0;
      scrollPixels = 0;

      /* Skip lines while the offset still lies beyond them. */
      while (run < lineLayout.length &&
            scrollPixels-lineLayout[run][3] > this.scrollOffset)
      {
         scrollPixels -= lineLayout[run][3];
         run++;
      }

      this.firstLine = (short) run;
   }

   /**
    * Set another string to the object.
    *
    * @param paragraphs The updated text.
    * @param form Flag to instruct whether the string should be reformatted.
    */
   public final void setText(String paragraphs, boolean form)
   {
      setText(paragraphs, form, false);
   }

   /**
    * Set another string to the object.
    *
    * @param paragraphs The updated text.
    * @param format Flag to instruct whether the string should be reformatted.
    * @param textOnly True if lines are not wrapped at the widget width.
    */
   public void setText(String paragraphs, boolean format, boolean textOnly)
   {
      /* Synchronize with parsing and rendering of the text. */
      if (lock != null)
         lock.acquire();

      // lock is still null if this is reached during superclass construction, because field
      // initializers run after the super constructor.
      try
      {
         /* Treat null as empty text. */
         if (paragraphs == null)
            paragraphs = "";

         text = paragraphs.toCharArray();

         // Without format, the previous lineLayout stays in effect for the new text.
         if (format)
            layout(textOnly);
      }
      finally
      {
         if (lock != null)
            lock.release();
      }
   }

   /**
    * Please note that TextView does not validate the return value.
    *
    * @return The overall scrolling offset.
    */
   public int getScrollOffset()
   {
      return scrollOffset;
   }
}
