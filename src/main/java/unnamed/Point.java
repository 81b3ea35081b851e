/*
 * A mutable integer point: set, translate and subtract change it in place, while add, difference
 * and divide return a new Point and leave this one unchanged. The int overloads do the work, and
 * the Point overloads pass their coordinates to them.
 */
package unnamed;

public class Point
{
   public int x;
   public int y;

   public Point()
   {
   }

   public Point(int x, int y)
   {
      set(x, y);
   }

   public Point(final Point point)
   {
      set(point);
   }

   public void set(int x, int y)
   {
      this.x = x;
      this.y = y;
   }

   public final void set(final Point point)
   {
      set(point.x, point.y);
   }

   public void translate(Point point)
   {
      translate(point.x, point.y);
   }

   public void translate(int x, int y)
   {
      this.x += x;
      this.y += y;
   }

   public final Point add(Point point)
   {
      return add(point.x, point.y);
   }

   public Point add(int x, int y)
   {
      return new Point(this.x + x, this.y + y);
   }

   public final void subtract(Point point)
   {
      subtract(point.x, point.y);
   }

   public void subtract(int x, int y)
   {
      this.x -= x;
      this.y -= y;
   }

   public final Point difference(Point point)
   {
      return difference(point.x, point.y);
   }

   public Point difference(int x, int y)
   {
      return new Point(this.x - x, this.y - y);
   }

   /**
    * Integer division truncates toward zero, so (-3,5) divided by 2 is (-1,2), and a zero divisor
    * throws ArithmeticException.
    */
   public Point divide(int divisor)
   {
      return new Point(this.x / divisor, this.y / divisor);
   }

   public final boolean isAt(final Point point)
   {
      return isAt(point.x, point.y);
   }

   public boolean isAt(int x, int y)
   {
      return (this.x == x) && (this.y == y);
   }
}
