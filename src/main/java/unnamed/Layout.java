package unnamed;

public abstract class Layout
{
    /**
     * Lays out the container.
     * @param container the container to operate on
     */
    public abstract void layoutContainer(final Container container);
    
    /**
     * Determines the preferred size of the container argument using 
     * this layout.
     */
    public abstract Point preferredLayoutSize(final Container container, final Point maxSize);
    
    /**
     * By default constraints are rejected, so Container.addChild with constraints throws.
     */
    public void addLayoutComponent(final Container container, final InteractiveWidget component, final Object constraints) {
        throw new IllegalStateException("Layout doesn't support adding with arguments: " + getClass().getName());
    }
    
    /**
     * No-op by default; layouts without per-child state need nothing.
     */
    public void removeLayoutComponent(final InteractiveWidget component) {}
}
