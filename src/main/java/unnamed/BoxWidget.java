/*
 * Holds a widget's box as byte-sized left, top, width and height values and derives its right and
 * bottom edges and its corner points from them. The final edge getters go through the overridable
 * plain getters, so a subclass that overrides one of those changes every derived value.
 */
package unnamed;

public abstract class BoxWidget extends Group {

	/**
	 * Every setter narrows its argument to byte, so values outside -128 to 127 wrap around.
	 */
	protected byte left = 1, top = 1, width = 1, height = 1, origin;
	
	protected BoxWidget(int capacity) {
		super(capacity);
		setOrigin(0);
	}
	
	public final void setBounds(int y, int x, int height, int width) {
		setTop(y);
		setLeft(x);
		setHeight(height);
		setWidth(width);
	}
	
	public byte getBottomHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = (byte) height;
	}

	public byte getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = (byte) left;
	}

	public byte getRightWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = (byte) width;
	}

	public byte getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = (byte) top;
	}
	
	public final Point getTopLeft() {
		return new Point(getLeft(), getTop());
	}
	
	public final int getRight() {
		return getLeft() + getRightWidth();
	}
	
	public final int getBottom() {
		return getTop() + getBottomHeight();
	}
	
	public final Point getBottomRight() {
		return new Point(getRight(), getBottom());
	}
	
	public void setOrigin(int origin) {
		this.origin = (byte) origin;
	}
	
	/**
	 * Example: adjust has size (100,50) and this box is at left 2, top 3 with width 4, height 5;
	 * getBottomRight is (6,8), so spaced gives size (106,58).
	 */
	public void alignTo(InteractiveWidget adjust, boolean spaced) {
		if (spaced) {
			setSize(adjust.getSize().add(getBottomRight()));
		} else {
			setSize(adjust.getSize());
		}
	}

}
