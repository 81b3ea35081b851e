/*
 * Lays out a labelled bar: a fill strip tiled from FILL_IMAGE, a SlidingBar of text, and border
 * images at one or both ends depending on type. Type 1 spans the screen width with an end image at
 * each side. Type 0 fits the text with an end image on the right, and type 2 fits it with one on
 * the left. loadImages must run first, because the images are shared statics.
 */
package unnamed;

import screens.GameMIDlet;

public final class ScoreBar extends ChildContainer
{
   private final ImageSprite marker;
   private final ImageSprite indicator;

   private static ImageSprite BORDER_IMAGE;
   private static ImageSprite FILL_IMAGE;

   public static final void loadImages()
   {
      BORDER_IMAGE = new ImageSprite("/score_border.png");
      FILL_IMAGE = new ImageSprite("/score_fill.png");
   }

   public ScoreBar(byte type, int stringId)
   {
      super(4);

      try
      {
         FillPanel fill = new FillPanel(FILL_IMAGE);
         addChild(fill);

         SlidingBar bar = new SlidingBar(GameMIDlet.getFont(2), GameMIDlet.getString(stringId));
         // The height is taken from the bar's first position, before it is moved, plus two pixels.
         int height = bar.getY() + bar.getHeight() + 2;

         fill.setSize(bar.getWidth(), fill.getChild().getHeight());
         // The shift binds after the subtraction, centring the bar on the fill image: heights of
         // 20 and 12 give y 4.
         bar.setPosition(0, fill.getChild().getHeight() - bar.getHeight() >> 1);

         switch (type)
         {
            case 1:
               marker = new ImageSprite(BORDER_IMAGE);
               addChild(marker);
               indicator = new ImageSprite(BORDER_IMAGE);
               indicator.setAlignment(2);
               addChild(indicator);
               setSize(GameView.screenWidth, height);

               bar.setMode((byte) 1);
               bar.setSize(size.x - 2, bar.getHeight());
               bar.setPosition(1, bar.getY());
               bar.setOffset(bar.getWidth());
               fill.setPosition(marker.getWidth(), 0);
               // The right end image sits one image width from the edge, and the fill stretches
               // from the left image up to it.
               indicator.setPosition(size.x - marker.getWidth(), marker.getY());
               marker.setVisible(true);
               indicator.setVisible(true);
               fill.setSize(indicator.getX() - fill.getX(), height);

               break;
            case 0:
               this.indicator = new ImageSprite(BORDER_IMAGE);
               this.indicator.setAlignment(2);
               addChild(this.indicator);
               marker = null;
               bar.setSize(bar.getFont().measureWidth(bar.getText()) + 2, bar.getHeight());
               bar.setMode((byte) 0);

               setSize(this.indicator.getWidth() + bar.getWidth(), height);
               this.indicator.setPosition(bar.getWidth(), 0);
               bar.setPosition(fill.getX() + 2, bar.getY());
               fill.setSize(bar.getWidth(), height);

               break;
            case 2:
               marker = new ImageSprite(BORDER_IMAGE);
               addChild(marker);
               bar.setSize(bar.getFont().measureWidth(bar.getText()) + 2, bar.getHeight());
               bar.setMode((byte) 0);

               setSize(marker.getWidth() + bar.getWidth(), height);

               fill.setPosition(marker.getWidth(), 0);
               bar.setPosition(fill.getX(), bar.getY());
               this.indicator = null;
               fill.setSize(bar.getWidth(), height);
               break;
            default:
               // marker and indicator are final, so every case must assign both, using null where
               // one is unused. Other types throw, and the catch below passes the exception on
               // unchecked.
               throw new Exception();
         }

         addChild(bar);
      } catch (Throwable e)
      {
         throw ScoreBar.<RuntimeException>rethrow(e);
      }
   }

   // Rethrows any throwable unchanged without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }
}
