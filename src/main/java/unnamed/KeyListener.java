/*
 * Receives key codes when a key is pressed and when it is released.
 */
package unnamed;

public interface KeyListener
{
	public void keyPressed(int keyCode);

	public void keyReleased(int keyCode);
}
