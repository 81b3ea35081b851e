/*
 * Callbacks, keyed by owner id, for a finish code and a frame index.
 */
package unnamed;

public interface SpriteListener
{
   public void onFinished(int ownerId, int code);

   public void onFrame(int ownerId, int frameIndex);
}
