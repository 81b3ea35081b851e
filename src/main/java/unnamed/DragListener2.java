package unnamed;

public interface DragListener2
{
   public void onDown(int buttonId, int originId);

   public void onMove(int direction, int repeats);
}
