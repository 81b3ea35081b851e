/*
 * Callback that receives a LoadingLabel to act on.
 */
package unnamed;

public interface Handler
{
	public void handle(LoadingLabel param);
}
