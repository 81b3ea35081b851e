/*
 * Contract for items that can be selected, deselected and moved to a position.
 */
package unnamed;

public interface Selectable {

    void select();

    void deselect();

    void moveTo(int x, int y);
}
