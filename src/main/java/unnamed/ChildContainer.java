package unnamed;

public class ChildContainer extends Group implements Updatable {

	protected final Updatable[] children2;
	protected short childCount2;
	
	public ChildContainer(int length) {
		super(length);
		children2 = new Updatable[length];
	}

	public void update(int elapsed) {
		for (short i=0; i<childCount2; ++i) {
			children2[i].update(elapsed);
		}
	}

	public short addChild(Widget widget) {
		short index = super.addChild(widget);
		if (index >= 0 && widget instanceof Updatable) {
			children2[childCount2++] = (Updatable) widget;
		}
		
		return index;
	}

	public Widget removeChildAt(int index) {
		Widget widget = super.removeChildAt(index);
		if (widget instanceof Updatable) {
			for (short i=0; i<childCount2; ++i) {
				if (children2[i] == widget) {
					for (int j=i, last=children2.length-1; j<last; ++j) {
						children2[j] = children2[j+1];
					}
					
					--childCount2;
					children2[children2.length-1] = null;
					break;
				}
			}
		}
		
		return widget;
	}

}
