/*
 * Builds a framed panel from nine children: four edge strips that tile border images, a solid
 * background and four corner images added last. The constructor fixes each strip's thickness from
 * its image and sets the four edge values from those thicknesses. setSize stretches the strips and
 * the background to fit between the corners, and setOrigin recolours the background for a given
 * state.
 */
package unnamed;

public final class BorderPanel extends BoxWidget
{
   private static final int BACK_COLOR = 0xe1c27e;
   private static final int BACK_COLOR_FOCUS = 0xefdeb3;
   private static final int BACK_COLOR_ACTIVE = 0xd1a553;
   private static final int BACK_COLOR_INACTIVE = 0xe1c27e;
   private static final int SOFT_BORDER = 1;

   private final FillPanel leftBorder;
   private final FillPanel topBorder;
   private final FillPanel rightBorder;
   private final FillPanel bottomBorder;
   private final FillPanel background;
   private final ImageSprite topLeft;
   private final ImageSprite topRight;
   private final ImageSprite bottomLeft;
   private final ImageSprite bottomRight;

   public BorderPanel()
   {
      super(9);

      // Setup slices
      leftBorder = new FillPanel(new ImageSprite("/border/left.png"));
      // Side strips keep their image width, and the top and bottom strips keep their image height.
      // The other dimension stays zero until setSize fills it in.
      leftBorder.setSize(leftBorder.getChild().getWidth(), 0);
      addChild(leftBorder);

      topBorder = new FillPanel(new ImageSprite("/border/top.png"));
      topBorder.setSize(0, topBorder.getChild().getHeight());
      addChild(topBorder);

      rightBorder = new FillPanel(new ImageSprite("/border/right.png"));
      bottomBorder = new FillPanel(new ImageSprite("/border/bottom.png"));

      rightBorder.setSize(rightBorder.getChild().getWidth(), 0);
      addChild(rightBorder);

      bottomBorder.setSize(0, bottomBorder.getChild().getHeight());
      addChild(bottomBorder);

      background = new FillPanel(BACK_COLOR);
      addChild(background);

      // Setup corners
      topLeft = new ImageSprite("/border/tl.png");
      addChild(topLeft);

      bottomLeft = new ImageSprite("/border/bl.png");
      bottomLeft.alignTo(36);
      addChild(bottomLeft);

      topRight = new ImageSprite("/border/tr.png");
      topRight.alignTo(24);
      addChild(topRight);

      bottomRight = new ImageSprite("/border/br.png");
      bottomRight.alignTo(40);
      addChild(bottomRight);

      // Position slices
      topBorder.setPosition(topLeft.getWidth(), 0);
      leftBorder.setPosition(0, topLeft.getHeight());
      rightBorder.setPosition(0, topRight.getHeight());
      background.setPosition(topLeft.getSize());
      // Each edge value is the strip thickness plus SOFT_BORDER, so a 6-pixel left strip gives 7.
      setLeft(leftBorder.getWidth() + SOFT_BORDER);
      setWidth(rightBorder.getWidth() + SOFT_BORDER);
      setTop(topBorder.getHeight() + SOFT_BORDER);
      setHeight(bottomBorder.getHeight() + SOFT_BORDER);
   }

   public final void setSize(int width, int height)
   {
      super.setSize(width, height);

      bottomLeft.setAnchorOffset(0, height);
      topRight.setAnchorOffset(width, 0);
      bottomRight.setAnchorOffset(width, height);

      // Strips span the gap between corners: a width of 100 with 8-pixel top-left and top-right
      // corners gives an 84-pixel top strip, which the bottom strip and background reuse. The
      // vertical span is worked out the same way.
      topBorder.setSize(width - topBorder.getX() - topRight.getWidth(), topBorder.getHeight());
      bottomBorder.setSize(topBorder.getWidth(), bottomBorder.getHeight());
      leftBorder.setSize(leftBorder.getWidth(), height - leftBorder.getY() - bottomLeft.getHeight());
      rightBorder.setSize(rightBorder.getWidth(), leftBorder.getHeight());
      background.setSize(topBorder.getWidth(), leftBorder.getHeight());
      // These calls read corner positions, so they must follow the anchor-offset calls above.
      bottomBorder.setPosition(background.getX(), bottomLeft.getY());
      rightBorder.setPosition(topRight.getX(), topRight.getHeight());
   }

   public final void setOrigin(int state)
   {
      super.setOrigin(state);

      // background is null while the superclass constructor runs, so this guard covers a call made
      // before the field is assigned.
      if (background != null)
      {
         // A state outside 0 to 4 leaves the colour as it was.
         switch (state)
         {
            case 0:
            case 3:
            case 4:
               background.setFillColor(BACK_COLOR_INACTIVE);
               break;

            case 1:
               background.setFillColor(BACK_COLOR_FOCUS);
               break;

            case 2:
               background.setFillColor(BACK_COLOR_ACTIVE);
               break;
         }
      }
   }
}
