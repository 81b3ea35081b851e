/*
 * Wraps exactly one content widget, sizes itself to it and forwards key and pointer events to it
 * when the content implements those listeners. Padding comes from the layout manager's
 * bottom-right point. It is added to the content size when measuring and subtracted when resizing.
 */
package unnamed;

public class FittedContainer extends InteractiveWidget {

	public final Widget content;
	protected boolean resizeContent;
	
	public FittedContainer(Widget content) {
		this(content, true);
	}
	
	/**
	 * Fixed size equivalent to <code>content</code>.
	 */
	public FittedContainer(Widget content, boolean enableResize) {
		super(1, content.getSize());
		this.content = content;
		
		setResizeContent(enableResize);
		addChild(content);
		
		if (content instanceof KeyListener) {
			setKeyHandler((KeyListener) content);
		}
		
		if (content instanceof PointerListener) {
			setPointerHandler((PointerListener) content);	
		}
		
		// The size is applied again after content and resizeContent are assigned, so the resize
		// path sees both.
		setSize(content.getSize());
	}

	/**
	 * Example: content 50x30, padding (4,4) and extent (40,100) give (40,34); a null extent gives
	 * the unclamped (54,34).
	 */
	public Point preferredSize(Point extent) {
		Point padding = (layoutManager == null) 
				? new Point() : new Point(layoutManager.getBottomRight());
				
		if (extent == null) {
			return new Point(content.getWidth() + padding.x,
					content.getHeight() + padding.y);
		} else {
			return new Point(Math.min(content.getWidth() + padding.x, extent.x),
					Math.min(content.getHeight() + padding.y, extent.y));
		}
	}
	
	public void setSize(int extentX, int extentY) {
		setSizeAndContent(extentX, extentY, resizeContent);
	}
	
	public void setSizeAndContent(int extentX, int extentY, boolean resize) {
		super.setSize(extentX, extentY);
		
		if (resize) {
			Point padding = (layoutManager == null) 
					? new Point() : new Point(layoutManager.getBottomRight());
					
			// The content gets the new extent minus the padding, e.g. 100x60 with padding (4,4)
			// gives 96x56.
			content.setSize(extentX - padding.x, extentY - padding.y);
		}
	}

	public void setResizeContent(boolean resize) {
		resizeContent = resize;
	}
	
}
