/*
 * Parses a byte stream of decimal numbers into a header point, a list of points and per-frame byte
 * and short arrays, then loads one image per point. Digits build a token. Any other byte except
 * 'v' and 'f' ends the token and stores it according to the current state, while 'f' or 'v' close
 * the open frame and begin a new one in one of two layouts. The constructor runs the parse through
 * MidletBase.loadResource, then loads prefix_0.png, prefix_1.png and so on, recolouring them when
 * a palette is given. The static accessors hand the results to callers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class FrameDataReader implements StreamSerializable
{
   private static final int STATE_WAITING = 0;
   /**
    * Parser state: 0 and 1 read the pending point, 2 the point count, 3 coordinate pairs, 4 and 5
    * an 'f' frame, and 6 and 7 a 'v' frame.
    */
   private byte state;
   private Point[] points;
   /**
    * Byte values of the frame being read; shortValues holds that frame's short values.
    */
   private final Vector values;
   private final Vector shortValues;
   private final Vector byteFrames;
   private final Vector shortFrames;
   private final StringBuffer token;
   private final Image[] images;
   private final Point pending;

   FrameDataReader(String path, String imagePrefix, ColorPair[] palette)
   {
      super();
      state = STATE_WAITING;
      values = new Vector();
      shortValues = new Vector();
      byteFrames = new Vector();
      shortFrames = new Vector();
      token = new StringBuffer();
      pending = new Point();

      MidletBase.loadResource(path, this);
      // points must be set by the time loadResource returns, and its length decides how many
      // images are loaded.
      final int count = points.length;
      images = new Image[points.length];
      imagePrefix = new StringBuffer().append(imagePrefix).append('_').toString();

      if (palette == null)
      {
         for (int i = 0; i < count; i++)
         {
            images[i] = ImageLoader.loadImage(new StringBuffer().append(imagePrefix).append(i).append(".png").toString());
         }
      } else
      {
         for (int i = 0; i < count; i++)
         {
            PngImageBuilder builder = new PngImageBuilder(new StringBuffer().append(imagePrefix).append(i).append(".png").toString());
            images[i] = builder.buildImage(palette);
            builder = null;
            // Dropping the builder before each collection lets its memory be reclaimed before the
            // next image is built.
            System.gc();
         }
      }
   }

   public final void writeTo(DataOutputStream out)
   {

   }

   public final void readFrom(DataInputStream in)
   {
      // Integer.MIN_VALUE marks that no first coordinate is waiting for its partner.
      int pendingX = Integer.MIN_VALUE;
      short pointIndex = 0;

      while (true)
      {
         try
         {
            char c = (char) in.readUnsignedByte();
            switch (c)
            {
               // A token still open when 'v' or 'f' arrives is cleared by finishFrame without
               // being stored, so a separator must follow every number.
               case 'v':
                  finishFrame();
                  shortValues.removeAllElements();
                  values.removeAllElements();
                  setState(6);
                  break;
               case 'f':
                  finishFrame();
                  setState(4);
                  break;
               case '0':
               case '1':
               case '2':
               case '3':
               case '4':
               case '5':
               case '6':
               case '7':
               case '8':
               case '9':
                  token.append(c);
                  break;
               default:
                  // Separators act only when a token is open, so repeated separators are ignored.
                  // For the header '12 34 2 5 6 7 8 ', pending becomes (12,34) and two points are
                  // made, (5,6) and (7,8).
                  if (token.length() > 0)
                  {
                     switch (state)
                     {
                        case 0:
                           pending.x = Integer.valueOf(token.toString()).intValue();
                           clearToken();
                           setState(1);
                           break;
                        case 1:
                           pending.y = Integer.valueOf(token.toString()).intValue();
                           clearToken();
                           setState(2);
                           break;
                        case 2:
                           points = new Point[Integer.valueOf(token.toString()).intValue()];
                           clearToken();
                           setState(3);
                           break;
                        case 3:
                           // Coordinates come in pairs: keep the first until the second arrives
                           if (pendingX == Integer.MIN_VALUE)
                           {
                              pendingX = Integer.valueOf(token.toString()).intValue();
                           } else
                           {
                              points[pointIndex++] = new Point(pendingX, Integer.valueOf(token.toString()).intValue());

                              pendingX = Integer.MIN_VALUE;
                           }

                           clearToken();
                           break;
                        // An 'f' frame is one short value followed by any number of byte values:
                        // 'f3 1 2 ' gives bytes {1,2} and shorts {3,3}.
                        case 4:
                           addToken(shortValues);
                           setState(5);
                           break;
                        case 5:
                           addToken(values);
                           break;
                        // A 'v' frame alternates short and byte values: 'v3 1 4 2 ' gives shorts
                        // {3,4} and bytes {1,2}.
                        case 6:
                           addToken(shortValues);
                           setState(7);
                           break;
                        case 7:
                           addToken(values);
                           setState(6);
                           break;
                     }
                  }
            }
         } catch (EOFException e)
         {
            break;
         } catch (IOException e)
         {
            // Any other IOException leaves unchecked through rethrow, while the end of the stream
            // is the normal exit.
            throw FrameDataReader.<RuntimeException>rethrow(e);
         }
      }

      // Stores the last frame, which has no closing 'v' or 'f' after it.
      finishFrame();
   }

   private final void clearToken()
   {
      token.delete(0, token.length());
   }

   private final void setState(int state)
   {
      switch (state)
      {
         // The case falls through, so state 4 clears both buffers and state 5 clears only the byte
         // values.
         case 4:
            shortValues.removeAllElements();
         case 5:
            values.removeAllElements();
            break;
         default:
            break;
      }

      this.state = (byte) state;
   }

   private final void finishFrame()
   {
      switch (state)
      {
         // Only states 5 and 6 hold a complete frame. State 7, with a short still waiting for its
         // byte, and the header states store nothing.
         case 5:
         case 6:
            byte[] bytes = new byte[values.size()];

            for (byte i = 0; i < bytes.length; i++)
            {
               bytes[i] = ((Integer) values.elementAt(i)).byteValue();
            }

            byteFrames.addElement(bytes);
            short[] shorts = new short[bytes.length];

            // Equal counts mean a 'v' frame with one short per byte. Otherwise the first short,
            // from an 'f' frame, is repeated for every byte.
            if (shortValues.size() == shorts.length)
            {
               for (byte i = 0; i < bytes.length; i++)
               {
                  shorts[i] = ((Integer) shortValues.elementAt(i)).shortValue();
               }
            } else
            {
               short value = ((Integer) shortValues.elementAt(0)).shortValue();

               for (byte i = 0; i < bytes.length; i++)
               {
                  shorts[i] = value;
               }

            }

            shortFrames.addElement(shorts);
            break;
      }

      clearToken();
   }

   private final void addToken(Vector vector)
   {
      vector.addElement(Integer.valueOf(token.toString()));
      clearToken();
   }

   private final byte[][] buildByteFrames()
   {
      // A new outer array is built on each call, but the inner frame arrays are the stored ones.
      final byte[][] frames = new byte[byteFrames.size()][];

      for (byte i = 0; i < frames.length; i++)
      {
         frames[i] = (byte[]) byteFrames.elementAt(i);
      }

      return frames;
   }

   private final short[][] buildShortFrames()
   {
      // Both vectors grow together in finishFrame, so the size of byteFrames also fits
      // shortFrames.
      final short[][] frames = new short[byteFrames.size()][];

      for (byte i = 0; i < frames.length; i++)
      {
         frames[i] = (short[]) shortFrames.elementAt(i);
      }

      return frames;
   }

   /**
    * These accessors return the reader's own arrays and pending point rather than copies.
    */
   static Image[] getImages(FrameDataReader reader)
   {
      return reader.images;
   }

   static Point[] getPoints(FrameDataReader reader)
   {
      return reader.points;
   }

   static byte[][] getByteFrames(FrameDataReader reader)
   {
      return reader.buildByteFrames();
   }

   static short[][] getShortFrames(FrameDataReader reader)
   {
      return reader.buildShortFrames();
   }

   static Point getPending(FrameDataReader reader)
   {
      return reader.pending;
   }

   // Rethrows any throwable unchanged without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
