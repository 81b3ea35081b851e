package unnamed;

/**
 * A horizontal progress bar built from image segments, optionally animated.
 *
 */
public final class ProgressBar extends ChildContainer
{
   /** Right bar segment. */
   private final ImageSprite rightCap;
   /** Right bar segment, duplicate. */
   private final ImageSprite rightCapCopy;
   /** The container for the bar border. */
   private final FillPanel border;
   /** The container for the fill bar segment. */
   private final FillPanel fill;
   /** The container for the track bar segment. */
   private final FillPanel track;
   /** Colored rectangle sized to the current progress. */
   private final ColorRectangle progressFill;
   /** Width available for drawing the bar's fill segment. */
   private int innerWidth;
   /** Counter driving the progress animation. */
   private final FixedRateCounter frameCounter;
   /** Flag indicating whether to animate the progress bar. */
   private final boolean animated;
   /** Current progress value of the animation. */
   private byte animationPhase;

   /**
    * Create a progress bar. Adjust size accordingly.
    *
    * @param animation Flag indicating whether to animate the progress bar.
    */
   public ProgressBar(boolean animation)
   {
      super(8);

      frameCounter = new FixedRateCounter(33);
      progressFill = new ColorRectangle(0x390000);

      animated = animation;
      fill = new FillPanel(new ImageSprite("/bar_fill.png"));
      addChild(fill);

      track = new FillPanel(0xE1C27E);
      addChild(track);

      addChild(progressFill);

      rightCap = new ImageSprite("/bar_right.png");
      rightCap.setAlignment(2);
      addChild(rightCap);

      rightCapCopy = new ImageSprite(rightCap);
      addChild(rightCapCopy);

      border = new FillPanel(new ImageSprite("/bar_border.png"));
      // Widths start at 0 and are set by setSize and setProgress; heights come from the segment
      // images.
      border.setSize(0, border.getChild().getHeight());
      border.setPosition(rightCap.getWidth(), 0);
      addChild(border);

      fill.setPosition(rightCap.getWidth(), 5);
      fill.setSize(0, fill.getChild().getHeight());

      // The rectangle starts one pixel left of the border and one pixel above the fill, whose y is
      // 5. It is two pixels taller than the fill.
      progressFill.setPosition(rightCap.getWidth() - 1, 4);
      progressFill.setSize(0, fill.getHeight()+2);

      track.setSize(0, progressFill.getHeight());

      // The bar is as high as the cap image; only the width follows setSize.
      size.y = rightCap.getHeight();
   }

   /**
    * Extend the progress bar to achieve the specified size.
    *
    * @param width Width of the progress bar.
    * @param height Height of the progress bar.
    */
   public final void setSize(int width, int height)
   {
      // The border spans between the two caps, and innerWidth reaches one pixel into each cap.
      // Example: width 100 with 6-pixel caps gives a border of 88 and an innerWidth of 90.
      super.setSize(width, height);

      /* Set the bounds of the background border. */
      border.setSize(width-rightCap.getWidth()-rightCapCopy.getWidth(),
            border.getHeight());

      /* Place the duplicate cap at the right end. */
      rightCapCopy.setPosition(width-rightCapCopy.getWidth(), 0);

      /* Calculate the inner width for the fill bar. */
      innerWidth = width-rightCap.getWidth()-rightCapCopy.getWidth() + 2;
   }

   /**
    * Sets the bar progress between 0 and amount.
    *
    * @param progress Progress value to display.
    * @param amount Maximum value for the progress.
    */
   public final void setProgress(int progress, int amount)
   {
      /* Clamp range and calculate offsets. */
      int value = MathUtil.clamp(progress, 0, amount);

      /* progress can equal amount */
      progressFill.setSize(innerWidth*value / amount, progressFill.getHeight());

      /* Set the fill progress. */
      fill.setSize(progressFill.getWidth(), fill.getHeight());

      /* The track starts where the fill ends. */
      track.setPosition(fill.getX()+fill.getWidth()-1, 4);
      // The track covers whatever inner width the fill leaves. amount must be non-zero. Example:
      // innerWidth 90 with progress 30 of 60 fills 45 pixels, and progress above amount is
      // clamped. Before setSize innerWidth is 0 and nothing fills.
      track.setSize(innerWidth-fill.getWidth(), track.getHeight());
   }

   /**
    * Update the progress animation if applicable.
    *
    * @param timePassed The time passed.
    */
   public final void update(int timePassed)
   {
      // Clamping keeps the phase within 0..100, so the byte cast never wraps. At either limit the
      // rate sign flips and the following steps move back.
      if (animated)
      {
         /* Clamp the animation phase. */
         animationPhase = (byte) MathUtil.clamp(
               animationPhase+frameCounter.accumulate(timePassed), 0, 100);

         /* Need to reverse phase if at limits. */
         if (animationPhase <= 0 || animationPhase >= 100)
         {
            /* Reversing direction of progress value. */
            frameCounter.setRate(-frameCounter.getRate());
         }

         setProgress(animationPhase, 100);
      }
   }
}
