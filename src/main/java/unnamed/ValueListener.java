package unnamed;

/**
 * <p>
 * Listener that receives an integer value together with a flag.
 */
public interface ValueListener
{
    /**
     * <p>
     * Called when the value changes.
     *
     * @param value the data value associated with this update
     * @param dynamic the flag passed with the value
     */
    void onChange(int value, boolean dynamic);
}
