/*
 * Shows a solid backdrop colour behind five image sprites loaded from /bkg/0.png through
 * /bkg/4.png. setSize stretches the backdrop to the panel and places sprites 0, 1, 2 and 4 against
 * its edges.
 */
package unnamed;

public final class BackgroundPanel extends Group
{
   private static final int BACK_COLOR = 0xecddab;

   private final ImageSprite[] backgrounds;
   private final FillPanel backdrop;

   public BackgroundPanel()
   {
      super(6);

      backgrounds = new ImageSprite[5];
      backdrop = new FillPanel(BACK_COLOR);
      addChild(backdrop);

      for (byte i = 0; i < (backgrounds.length); i++)
      {
         backgrounds[i] = new ImageSprite(new StringBuffer().append("/bkg/").append(i).append(".png").toString());
         addChild(backgrounds[i]);
      }
   }

   public final void setSize(int x, int y)
   {
      super.setSize(x, y);
      backdrop.setSize(size);
      backgrounds[0].setPosition(x - backgrounds[0].getWidth(), y - backgrounds[0].getHeight());
      backgrounds[1].setPosition(0, y - backgrounds[1].getHeight());
      // The shift binds after the subtraction, so this centres sprite 2: a panel width of 240 and
      // an image width of 100 give x 70.
      backgrounds[2].setPosition(x - backgrounds[2].getWidth() >> 1, y - backgrounds[2].getHeight() >> 1);
      backgrounds[4].setPosition(x - backgrounds[4].getWidth(), 0);
   }
}
