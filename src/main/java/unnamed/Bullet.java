package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A colored droplet launched by a rain effect. It gets deactivated when it
 * leaves the sides or the bottom of the effect.
 *
 */
final class Bullet
{
   /** Time elapsed since launch. */
   private int elapsed;
   /** Horizontal speed. */
   private int speedX;
   /** Initial vertical speed. */
   private int speedY;
   /** Current position. */
   private final Point position = new Point();
   /** Launch origin. */
   private final Point origin = new Point();
   /** Parent rain effect. */
   private static RainEffect rain;
   /** Flag indicating whether this bullet is active. */
   private boolean active;
   /** Bullet color. */
   private byte colorIndex;

   /**
    * Launch the bullet.
    *
    * @param colorIndex Bullet color.
    * @param target Target position.
    */
   private final void launch(byte colorIndex, Point target)
   {
      // A negative vertical speed launches the drop upward. The horizontal speed is centred on
      // zero: a spread of 10 gives -5 plus a random part.
      speedY = -MathUtil.randomBelow(RainEffect.getDropSpeed(rain));
      elapsed = 0;
      speedX = -(RainEffect.getSpreadX() >> 1) +
            MathUtil.randomBelow(RainEffect.getSpreadX());
      active = true;
      // Offset by half the drop image size so the image centres on the target. An 8x6 image puts
      // the origin 4 left of and 3 above the target.
      origin.set(target.difference(RainEffect.getDropImage().getSize().divide(2)));
      this.colorIndex = (byte) (colorIndex + MathUtil.random(3) * 5);
   }

   /**
    * Update this frame's position.
    *
    * @param timePassed Time passed since last update.
    */
   public final void update(int timePassed)
   {
      if (active)
      {
         elapsed += timePassed;

         // Position is recomputed from the origin and the total elapsed time on every frame, so
         // rounding never accumulates. The 4900000 term grows with elapsed squared and pulls the
         // drop back down.
         position.set(
               origin.x+MathUtil.toInt(MathUtil.multiply(speedX, elapsed)),
               origin.y+MathUtil.toInt(
                     MathUtil.multiply(speedY, elapsed) +
                     MathUtil.multiply(4900000, MathUtil.multiply(elapsed, elapsed))));

         // The top edge is not checked, so a drop rising above it stays active. Clearing active
         // first means the parent count is decremented only once.
         if (position.x <= 0 ||
             position.x >= rain.getWidth() ||
             position.y >= rain.getHeight())
         {
            /* Deactivate and notify the parent effect. */
            active = false;
            RainEffect.decrementActive(rain);
         }
      }
   }

   /**
    * Draws the bullet object.
    *
    * @param g Graphics context for drawing graphics.
    */
   public final void draw(Graphics g)
   {
      if (active)
      {
         RainEffect.getDropImage().setFrame(colorIndex);
         RainEffect.getDropImage().setPosition(position.add(Widget.scratchPoint));
         RainEffect.getDropImage().paintClipped(g);
      }
   }

   /**
    * @param ref Parent rain effect.
    */
   static RainEffect setRain(RainEffect ref)
   {
      return rain = ref;
   }

   /**
    * @param ref Individual bullet object.
    * @return True if bullet is active.
    */
   static boolean isActive(Bullet ref)
   {
      return ref.active;
   }

   /**
    * Launch a bullet.
    *
    * @param ref The individual bullet object.
    * @param colorIndex Bullet color.
    * @param target Target position.
    */
   static void launch(Bullet ref, byte colorIndex, Point target)
   {
      ref.launch(colorIndex, target);
   }
}
