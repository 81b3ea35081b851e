/*
 * Callback contract that delivers each InputEvent to a single onEvent handler.
 */
package unnamed;

public interface InputListener {

    void onEvent(InputEvent event);
}
