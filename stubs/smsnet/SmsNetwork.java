package smsnet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorDelegate;

/**
 * Stand-in for the phone network's SMS service. Plugged into MicroEmulator with
 * {@code --impl smsnet.SmsNetwork}, it answers {@code Connector.open("sms://NUMBER")}
 * with a {@link SmsConnection}; every message sent through it is delivered to an
 * outbox: printed on standard output and appended to the file named by the system
 * property {@code sms.outbox} (default {@code sms-outbox.txt}), one line a message:
 * the address, a tab, the text with its line breaks written as "\n".
 */
public class SmsNetwork implements ImplementationInitialization, ConnectorDelegate {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", this);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    public Connection open(String name) throws IOException {
        return open(name, 0, false);
    }

    public Connection open(String name, int mode) throws IOException {
        return open(name, mode, false);
    }

    public Connection open(String name, int mode, boolean timeouts) throws IOException {
        if (!name.startsWith("sms://")) {
            throw new ConnectionNotFoundException(name);
        }
        return new SmsConnection(name);
    }

    public DataInputStream openDataInputStream(String name) throws IOException {
        throw new ConnectionNotFoundException(name);
    }

    public DataOutputStream openDataOutputStream(String name) throws IOException {
        throw new ConnectionNotFoundException(name);
    }

    public InputStream openInputStream(String name) throws IOException {
        throw new ConnectionNotFoundException(name);
    }

    public OutputStream openOutputStream(String name) throws IOException {
        throw new ConnectionNotFoundException(name);
    }

    /** Delivers a message to the outbox. */
    static synchronized void deliver(String address, String text) throws IOException {
        String line = address + "\t" + text.replace("\n", "\\n");
        System.out.println("SMS sent: " + line);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8")) {
            out.write(line + "\n");
        }
    }
}
