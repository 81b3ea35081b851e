/*
 * A mutable integer rectangle whose intersect methods overwrite it with the overlap of two
 * rectangles.
 */
package unnamed;

public final class Rect
{
   public int x;
   public int y;
   public int width;
   public int height;

   public Rect()
   {
   }

   public Rect(int x, int y, int width, int height)
   {
      set(x, y, width, height);
   }

   public final void set(int x, int y, int width, int height)
   {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public final void set(final Rect rect)
   {
      set(rect.x, rect.y, rect.width, rect.height);
   }

   /**
    * Stores the overlap of a and b. Edges that only touch still count, leaving a zero width or
    * height, and disjoint input gives all zeros. For (0,0,10,10) and (5,5,10,10) the result is
    * (5,5,5,5).
    */
   public final void intersect(final Rect a, final Rect b)
   {
      final int left1 = a.x;
      final int top1 = a.y;
      final int right1 = left1 + a.width;
      final int bottom1 = top1 + a.height;

      final int left2 = b.x;
      final int top2 = b.y;
      final int right2 = left2 + b.width;
      final int bottom2 = top2 + b.height;

      if ((left1 <= right2) && (right1 >= left2) && (top1 <= bottom2) && (bottom1 >= top2))
      {
         this.x = Math.max(a.x, b.x);
         this.y = Math.max(a.y, b.y);
         this.width = Math.min(right1, right2) - this.x;
         this.height = Math.min(bottom1, bottom2) - this.y;
      } else
      {
         set(0, 0, 0, 0);
      }
   }

   public final void intersect(int x, int y, int width, int height)
   {
      // The edges are copied first because this.x and this.y change before the width and height
      // are worked out from the old right and bottom edges.
      final int left1 = this.x;
      final int top1 = this.y;
      final int right1 = left1 + this.width;
      final int bottom1 = top1 + this.height;

      final int left2 = x;
      final int top2 = y;
      final int right2 = left2 + width;
      final int bottom2 = top2 + height;

      if ((left1 <= right2) && (right1 >= left2) && (top1 <= bottom2) && (bottom1 >= top2))
      {
         this.x = Math.max(this.x, x);
         this.y = Math.max(this.y, y);
         this.width = Math.min(right1, right2) - this.x;
         this.height = Math.min(bottom1, bottom2) - this.y;
      } else
      {
         set(0, 0, 0, 0);
      }
   }
}
