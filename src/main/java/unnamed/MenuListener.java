/*
 * Receives a list's choose and selection-change events, with list id and index.
 */
package unnamed;

public interface MenuListener {

    void onItemChosen(SelectableList list, int listId, int index);

    void onSelectionChanged(SelectableList list, int listId, int index);

}
