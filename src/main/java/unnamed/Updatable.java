package unnamed;

/**
 * Objects implementing this interface are updated with the time passed.
 *
 */
public interface Updatable
{
   /**
    * Update this object's state according to the parameter.
    *
    * @param timePassed Milliseconds passed since last update.
    */
   void update(int timePassed);
}
