/*
 * Animates one fruit on a board seven cells wide, using a small state machine driven by update.
 * Five hidden painters, one per fruit image, plus a shine sprite are its children. setFruit shows
 * one painter and picks its sequence, so fruitIndex decides both image and animation. Move methods
 * store a target and speed and set a state; update moves the fruit each tick and, on arrival,
 * snaps it to the target, records its cell in the painter's owner id and reports an event code to
 * the owner. loadImages must run before any Fruit is built, and origin must be set before state 6.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import screens.GameMIDlet;

public final class Fruit extends ChildContainer
{
   /**
    * createPalette pairs each colour of the last row with the colour at the same place in the
    * chosen row.
    */
   private static final int[][] PALETTES = new int[][]
   { new int[]
   { 0xfc7f7f, 0xfbebeb, 0xfba8a8 },
         new int[]
         { 0xf2ded6, 0xdcb2a1, 0xa97763 },
         new int[]
         { 0xffffff, 0xdedede, 0xb7b7b7 },
         new int[]
         { 0xfdd99d, 0xfcf0db, 0xf1992c },
         new int[]
         { 0xfcf5e6, 0xf9dea8, 0xe2ab41 } };

   private byte fruitIndex;

   private static AnimatedSprite[] FRUIT_IMAGES;
   private static AnimatedSprite SHINE_IMAGE;
   private byte state;
   private final short gravity;
   private final Point target;
   private final FixedRateCounter motion;
   private short startY;
   private short velocityY;
   private short elapsed;
   private ClippedPainter sprite;
   private final ClippedPainter shine;

   public static Point origin;

   public static final void loadImages()
   {
      if (FRUIT_IMAGES == null)
      {
         GameMIDlet.logStep(14);
         FRUIT_IMAGES = new AnimatedSprite[5];
         GameMIDlet.logStep(15);
         // Only the first sprite is loaded from a file; the other four are built from it.
         FRUIT_IMAGES[0] = new AnimatedSprite(GameMIDlet.isLowMemory() ? "/fruits_low.bin" : "/fruits.bin", "/fruits");
         GameMIDlet.logStep(16);
         for (byte i = 1; i < 5; i++)
         {
            FRUIT_IMAGES[i] = new AnimatedSprite(FRUIT_IMAGES[0]);
         }
         GameMIDlet.logStep(17);
      }
      if (SHINE_IMAGE == null)
      {
         SHINE_IMAGE = new AnimatedSprite("/shine");
      }
      GameMIDlet.logStep(18);
   }

   public static final ColorPair[] createPalette(int index)
   {
      if (GameMIDlet.isLowMemory())
      {
         return null;
      }

      final ColorPair[] colors = new ColorPair[PALETTES[index].length];

      for (byte i = 0; i < colors.length; i++)
      {
         colors[i] = new ColorPair(PALETTES[4][i], PALETTES[index][i]);
      }

      return colors;
   }

   public Fruit(int fruitIndex)
   {
      super(6);
      target = new Point();
      motion = new FixedRateCounter();

      for (byte i = 0; i < 5; i++)
      {
         ClippedPainter sprite = new ClippedPainter(FRUIT_IMAGES[i]);
         sprite.setVisible(false);
         addChild(sprite);
      }

      sprite = (ClippedPainter) getChild(0);
      setSize(sprite.getSize());
      alignTo(3);

      shine = new ClippedPainter(SHINE_IMAGE);
      shine.alignTo(3);
      // Centres the shine on the fruit: a 20x20 fruit puts it at offset (10,10).
      shine.setAnchorOffset(size.x >> 1, size.y >> 1);
      addChild(shine);

      // Gravity is in pixels per second squared, ten fruit heights, so a 20-pixel fruit gets 200.
      gravity = (short) (10 * getHeight());
      setFruit((byte) fruitIndex);
   }

   public final void setOwner(SpriteListener owner)
   {
      for (byte i = 0; i < 5; i++)
      {
         ((ClippedPainter) getChild(i)).setOwner(owner, 0);
      }
   }

   public final void setFruit(byte fruitIndex)
   {
      if (fruitIndex == -1)
      {
         // A value of -1 asks for a random fruit.
         fruitIndex = (byte) MathUtil.random(5);
      }

      this.fruitIndex = fruitIndex;
      // The old painter is hidden and reset before the new one is shown, so at most one fruit
      // painter is visible.
      sprite.setVisible(false);
      sprite.setSequence(0);
      setShineVisible(false);
      sprite = (ClippedPainter) getChild(fruitIndex);
      sprite.setVisible(true);
      sprite.setSequence(fruitIndex);
   }

   public final boolean sameFruitAs(Fruit other)
   {
      return other.fruitIndex == fruitIndex;
   }

   public final void update(int dT)
   {
      super.update(dT);

      switch (this.state)
      {
         case 1:
         case 10:
            elapsed += dT;
            // Falling uses y = startY + v*t/1000 + g*t*t/2000000, with t in ms, v in px/s and g in
            // px/s². For g 200, v 20 and t 500 the fruit is 35 pixels below startY.
            setPosition(getX(), startY + ((velocityY * elapsed) / 1000) + ((gravity * (elapsed * elapsed)) / 2000000));

            // Passing the target ends the fall. State 1 settles to state 0 or 8 through
            // restartShine, state 10 goes to state 8, and both report 25 plus the fruit index.
            if (getY() > target.y)
            {
               setPosition(getX(), target.y);
               updateSprite();
               if (state == 1)
               {
                  restartShine();
               } else
               {
                  setState((byte) 8);
               }
               sprite.getOwner().onFinished(sprite.getOwnerId(), 25 + getFruit());
            }
            break;
         case 2:
            translate(motion.accumulate(dT), 0);

            // The sign of the rate tells which side of the target counts as arrived.
            if (((motion.getRate() > 0) && (getX() >= target.x)) || ((motion.getRate() < 0) && (getX() <= target.x)))
            {
               setPosition(target.x, getY());
               updateSprite();
               restartShine();
               sprite.getOwner().onFinished(sprite.getOwnerId(), 20 + getFruit());
            }
            break;
         case 3:
            translate(0, motion.accumulate(dT));

            if (((motion.getRate() > 0) && (getY() >= target.y)) || ((motion.getRate() < 0) && (getY() <= target.y)))
            {
               setPosition(getX(), target.y);
               updateSprite();
               restartShine();
               sprite.getOwner().onFinished(sprite.getOwnerId(), 20 + getFruit());
            }
            break;
         case 4:
         case 5:
            elapsed += dT;

            if (target.x == getX())
            {
               translate(0, motion.accumulate(dT));

               // The move also stops once 303 ms have passed, the time its rate was set for, even
               // if the target has not been reached.
               if (((motion.getRate() > 0) && (getY() >= target.y)) || ((motion.getRate() < 0) && (getY() <= target.y))
                     || (elapsed >= 303))
               {
                  setPosition(target);
                  restartShine();
                  if (state == 4)
                  {
                     sprite.getOwner().onFinished(sprite.getOwnerId(), 15 + getFruit());
                  } else
                  {
                     // State 5 goes on to the shrinking clip of state 6 instead of reporting now.
                     setState((byte) 6);
                  }
               }
            } else
            {
               translate(motion.accumulate(dT), 0);

               if (((motion.getRate() > 0) && (getX() >= target.x)) || ((motion.getRate() < 0) && (getX() <= target.x))
                     || (elapsed >= 303))
               {
                  setPosition(target);
                  restartShine();
                  if (state == 4)
                  {
                     sprite.getOwner().onFinished(sprite.getOwnerId(), 15 + getFruit());
                  } else
                  {
                     setState((byte) 6);
                  }
               }
            }
            break;
         case 6:
            elapsed -= dT;

            if (elapsed > 0)
            {
               // The clip shrinks over 358 ms, narrowing about the centre while its top drops.
               // With a 20x20 fruit and 179 ms left, the clip is 10 wide, starts 5 from the left
               // and starts 10 from the top.
               clip.width = ((size.x * elapsed) / 358);
               clip.x = origin.x + target.x + ((size.x - clip.width) >> 1);
               clip.y = origin.y + target.y + size.y - ((size.y * elapsed) / 358);
            } else
            {
               // State 6 stays set, so this report repeats on each later update until another
               // state is chosen.
               sprite.getOwner().onFinished(sprite.getOwnerId(), 15 + getFruit());
            }

            break;
      }
   }

   public final void setState(byte state)
   {
      this.state = state;
      // Every state change drops the clip; only state 6 sets a new one.
      setClip((Rect) null);

      switch (state)
      {
         case 6:
            // The clip is in screen space, which is why the shared origin is added. The case falls
            // through to show the plain sequence.
            setClip(new Rect(origin.x + target.x, origin.y + target.y, size.x, size.y));
            elapsed = 358;
         default:
            sprite.setSequence(0 + fruitIndex);
            break;
         case 8:
            // Sequences come in blocks of five, one per fruit: the plain block starts at 0, this
            // block at 5 and the state-9 block at 10.
            sprite.setSequence(5 + fruitIndex);
            setShineVisible(true);
            break;
         case 9:
            sprite.setSequence(10 + fruitIndex);
      }

      setVisible(state != 7);
   }

   public final void moveTo(Point point, boolean disappear)
   {
      startMove(point, disappear ? (byte) 5 : (byte) 4, 0);
   }

   public final void placeAt(int cellX, int cellY, int offset)
   {
      setPosition(getWidth() * cellX, (getHeight() * cellY) + offset);
      updateSprite();
   }

   private final void updateSprite()
   {
      // The owner id is row*7 + column, so cell (3,2) gives 17; getCell inverts this.
      sprite.setOwner(sprite.getOwner(), ((getY() / getHeight()) * 7) + (getX() / getWidth()));
   }

   public final Point getCell()
   {
      return new Point(this.sprite.getOwnerId() % 7, this.sprite.getOwnerId() / 7);
   }

   public final void moveToCell(int cellX, int cellY, byte moveState)
   {
      moveToCell(cellX, cellY, moveState, getHeight());
   }

   public final void moveToCell(int cellX, int cellY, byte moveState, int velocityY)
   {
      startMove(new Point(getWidth() * cellX, getHeight() * cellY), moveState, velocityY);
   }

   private final void startMove(Point target, byte moveState, int velocityY)
   {
      this.target.set(target);

      switch (moveState)
      {
         case 1:
         case 10:
            // A fall already under way keeps its start, elapsed time and speed, and only takes the
            // new target.
            if ((getState() != 1) && (getState() != 10))
            {
               this.elapsed = 0;
               this.startY = (short) getY();
               this.velocityY = (short) velocityY;
            }
            break;
         case 2:
            // The rate is in px/s, chosen so the move takes about 333 ms: a 40-pixel distance
            // gives 120.
            motion.setRate(((target.x - getX()) * 1000) / 333);
            break;
         case 3:
            motion.setRate(((target.y - getY()) * 1000) / 333);
            break;
         case 4:
         case 5:
            elapsed = 0;

            // Moves along y when x already matches the target, otherwise along x. update makes the
            // same test on each tick.
            if (target.x == getX())
            {
               motion.setRate(((target.y - getY()) * 1000) / 303);
            } else
            {
               motion.setRate(((target.x - getX()) * 1000) / 303);
            }
            break;
      }

      setState(moveState);
   }

   public final byte getState()
   {
      return state;
   }

   public final byte getFruit()
   {
      return fruitIndex;
   }

   public final void resetAt(int col, int row, int offset)
   {
      // Starts seven rows above its cell and falls into it with an initial speed of one fruit
      // height per second.
      placeAt(col, row - 7, offset);
      moveToCell(col, row, (byte) 1);
      setShineVisible(false);
   }

   private final void setShineVisible(boolean visible)
   {
      shine.setVisible(visible);
      shine.setFrame(visible ? 1 : 0);
   }

   public final boolean isIdle()
   {
      switch (getState())
      {
         case 7:
         case 8:
         case 0:
            return true;
      }

      return false;
   }

   public final void restartShine()
   {
      setState(shine.isVisible() ? (byte) 8 : (byte) 0);
   }

   public final int getVelocityY()
   {
      return velocityY;
   }

   public final int randomStartX()
   {
      // Both give negative offsets, placing the start above or left of the origin by a random
      // amount scaled to the fruit height.
      return (-getHeight()) - MathUtil.random(3 * getHeight());
   }

   public final int randomStartY()
   {
      return (-(getHeight() >> 1)) - MathUtil.random(getHeight());
   }

   public final void paint(final Graphics g)
   {
      switch (state)
      {
         case 0:
         case 2:
         case 3:
         case 8:
            // These states paint only the current painter and the shine. They move the shared
            // scratchPoint by position around those paints and restore it afterwards; state 7
            // paints nothing.
            scratchPoint.translate(position);
            sprite.paintClipped(g);
            shine.paintClipped(g);
            scratchPoint.subtract(position);
            break;
         case 7:
            break;
         default:
            super.paint(g);
      }
   }
}
