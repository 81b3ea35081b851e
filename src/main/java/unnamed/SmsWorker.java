/*
 * Sends one text message to an SMS address on its own thread and reports the result to the
 * listener along with this worker's id. The gate is shared with the notifier thread. It is held
 * while the connection and message are made, released during the blocking send, and taken again to
 * close the connection and report.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsWorker extends Thread
{
  private final String address;
  private final String text;
  private final ValueListener listener;
  private MessageConnection connection;
  private final Thread notifier;
  private final ThreadLock gate;

  /**
   * Ids start at Integer.MIN_VALUE and rise by one per worker. allocateId is synchronized, so
   * workers built concurrently get distinct values.
   */
  private static int nextId = Integer.MIN_VALUE;
  private final int id;

  public SmsWorker(String address, String text, ValueListener listener,
      Thread notifier, ThreadLock gate)
  {
    this.address = address;
    this.text = text;
    this.listener = listener;
    this.notifier = notifier;
    this.gate = gate;
    this.id = SmsWorker.allocateId();
  }

  private static final synchronized int allocateId()
  {
    return nextId++;
  }

  public int getSenderId()
  {
    return id;
  }

  public void run()
  {
    send();
  }

  private void send()
  {
    boolean success = true;

    try
    {
      gate.acquire();
      connection = null;
      connection = (MessageConnection) Connector.open(new StringBuffer()
          .append("sms://").append(address).toString(), Connector.WRITE, true);
      TextMessage message = (TextMessage) connection.newMessage("text");
      message.setPayloadText(this.text);
      // A Thread can start only once, so each worker needs its own notifier.
      notifier.start();
      gate.release();
      connection.send(message);
    } catch (Throwable e)
    {
      success = false;
      // a failure before the watchdog starts leaves the gate with this thread
      gate.release();
    } finally
    {
      gate.acquire();
      closeConnection();
    }

    if (this.listener != null)
    {
      this.listener.onChange(getSenderId(), success);
    }

    gate.release();
  }

  public void closeConnection()
  {
    // Close errors are swallowed, and connection is cleared only when close succeeds.
    if (this.connection != null)
    {
      try
      {
        this.connection.close();
        this.connection = null;
        System.gc();
        yield();
      } catch (Throwable e)
      {
      }
    }
  }
}
