/*
 * Sends a text message on a worker thread guarded by a watchdog. send replaces any running worker
 * and hands it a fresh Thread running this object's run. After 25 seconds, run closes a
 * still-running worker's connection and reports failure to the callback. The shared ThreadLock
 * serializes send and the watchdog.
 */
package unnamed;

public final class SmsSender extends Thread
{
	private SmsWorker worker;
	private ValueListener callback;
	
	private final ThreadLock lock = new ThreadLock();

	public static final boolean isSupported() {
		return checkSupport();
	}

	// Probes for the Wireless Messaging API classes.
	private static final boolean checkSupport() {
		try {
			Class.forName("javax.wireless.messaging.MessageConnection");
			Class.forName("javax.wireless.messaging.TextMessage");
		} catch (final Throwable t) {
			return false;
		}

		return true;
	}

	public final void send(final String address, final String body, 
			final ValueListener callback) {
		lock.acquire();
		cancelWorker();
		this.callback = callback;
		// each message gets a watchdog of its own: a thread starts only once
		worker = new SmsWorker(address, body, callback, new Thread(this), lock);
		worker.setPriority(10);
		worker.start();
		lock.release();
	}
	public final void run() {
		try {
			sleep(25000);
		} catch (final Exception e) {
			// Ignored
		}
		
		lock.acquire();
		if (cancelWorker() && null != callback) {
			callback.onChange(worker.getSenderId(), false);
		}
		lock.release();
	}
	/**
	 * Returns true only when a live worker was found and its connection closed.
	 */
	private final boolean cancelWorker() {
		if (null != worker && worker.isAlive()) {
			worker.closeConnection();
			return true;
		}
		return false;
	}
}
