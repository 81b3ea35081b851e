package unnamed;

/**
 * Wrapper for user input events.
 */
public class InputEvent {

    public final Widget2 source;
    public final int kind;
    public final Object data;

    private boolean consumed;

    public InputEvent( Widget2 source, int kind ) {
        this( source, kind, null );
    }

    public InputEvent( Widget2 source, int kind, Object data ) {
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
