/*
 * Wraps one input event: the widget it came from, a kind code and an optional payload. A handler
 * calls consume to mark it handled, and isConsumed reports that mark.
 */
package unnamed;

/**
 * Wrapper for user input events.
 */
public class InputEvent {

    public final InteractiveWidget source;
    public final int kind;
    public final Object data;

    /**
     * Starts false; nothing here clears it once set.
     */
    private boolean consumed;

    public InputEvent( InteractiveWidget source, int kind ) {
        this( source, kind, null );
    }

    public InputEvent( InteractiveWidget source, int kind, Object data ) {
        this.source = source;
        this.kind = kind;
        this.data = data;
    }

    public void consume() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

}
