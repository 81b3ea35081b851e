/*
 * Receives pointer press, drag and release events at x, y.
 */
package unnamed;

public interface PointerListener
{
   public void onPointerDragged(int x, int y);

   public void onPointerPressed(int x, int y);

   public void onPointerReleased(int x, int y);
}
