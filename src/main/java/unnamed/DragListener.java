package unnamed;

public interface DragListener {

    void onDragStart(SelectableList list, int x, int y);

    void onDragEnd(SelectableList list, int x, int y);

}
