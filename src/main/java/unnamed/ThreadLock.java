/*
 * Lock held by one thread at a time. A holder that has died counts as free, and waiters recheck at
 * least every second. release is ignored unless the holder calls it, and acquire returns false if
 * waiting throws.
 */
package unnamed;

public final class ThreadLock {

	private Thread owner;
	private final short timeoutMillis = 1000;
	
	public final synchronized boolean acquire() {

		while (owner != null && owner.isAlive()) {
			
			try {
				wait(timeoutMillis);
			} catch (final Throwable t) {
				return false;
			}
		}

		owner = Thread.currentThread();
		return true;
	}

	public final synchronized void release() {
		if (Thread.currentThread() == owner) {
			owner = null;
			notifyAll();
		}
	}
}
