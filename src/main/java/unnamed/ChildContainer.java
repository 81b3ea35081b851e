/*
 * A group that also records which added children are Updatable and forwards each update tick to
 * them in the order they were added. The updatables array has the group's capacity, so it can hold
 * one entry per child.
 */
package unnamed;

public class ChildContainer extends Group implements Updatable {

	protected final Updatable[] updatables;
	protected short updatableCount;
	
	public ChildContainer(int length) {
		super(length);
		updatables = new Updatable[length];
	}

	public void update(int elapsed) {
		for (short i=0; i<updatableCount; ++i) {
			updatables[i].update(elapsed);
		}
	}

	public short addChild(Widget widget) {
		short index = super.addChild(widget);
		// A negative index means the group refused the child, so it is not recorded.
		if (index >= 0 && widget instanceof Updatable) {
			updatables[updatableCount++] = (Updatable) widget;
		}
		
		return index;
	}

	public Widget removeChildAt(int index) {
		Widget widget = super.removeChildAt(index);
		if (widget instanceof Updatable) {
			for (short i=0; i<updatableCount; ++i) {
				if (updatables[i] == widget) {
					// Shifting left and then nulling the last slot keeps the entries packed below
					// updatableCount.
					for (int j=i, last=updatables.length-1; j<last; ++j) {
						updatables[j] = updatables[j+1];
					}
					
					--updatableCount;
					updatables[updatables.length-1] = null;
					break;
				}
			}
		}
		
		return widget;
	}

}
