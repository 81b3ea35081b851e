/*
 * A base MIDlet that picks a vendor code when it is constructed, checking platform-name keywords
 * first and then loading vendor classes. The first startApp stores the static instance, creates
 * the GameView and runs the subclass's initGame; later calls only resume the view. changeState
 * clears the input handlers and asks the subclass for the next state while guard is held. Static
 * helpers write and read StreamSerializable objects through RMS record stores and jar resources,
 * and they rethrow checked exceptions without declaring them. instance, strings and currentState
 * are static and shared by all of these.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base class for MIDlet implementation, handling state management, storage, and resources.
 */
public abstract class MidletBase extends MIDlet {

    /**
     * Passed to GameView.createInstance when the app first starts.
     */
    protected final short mode;
    /**
     * Assigned in startApp; getVersion, getPlatform, changeState and destroyQuietly dereference
     * it.
     */
    protected static MidletBase instance;
    protected static String[] strings;
    /**
     * The vendor code is the row index in the keyword table, or a probe code; it is 0 when nothing
     * matched.
     */
    public final byte platform;
    protected GameView displayManager;

    protected static final ThreadLock guard = new ThreadLock();
    /**
     * Stays -1 until a changeState call completes.
     */
    protected static byte currentState = -1;

    public MidletBase() {
        this(-1, 100);
    }

    public MidletBase(int platformOverride, int modeValue) {
        this.mode = (short) modeValue;
        byte detected = 0;
        // A negative override triggers detection; any other value is used directly as the vendor
        // code.
        if (platformOverride < 0) {
            // Detect the vendor from the platform property first, then by probing vendor classes
            String platformName = System.getProperty("microedition.platform");
            if (platformName != null) {
                // The row index is the vendor code, and rows 0 and 10 are empty, so they never
                // match. Example: "SonyEricssonK750" lowercased contains "sonyericsson", which
                // gives 5.
                String[][] vendorKeywords = new String[][] { new String[0], { "nokia" }, { "mot-", "motorola" }, { "samsung", "sec-" }, { "lg-" }, {
                "sonyericsson" }, { "sie-", "benq-" }, { "intent", "htc" }, { "rim" }, { "vodafone" }, new String[0] };
                platformName = platformName.toLowerCase();

                // The outer loop stops at the first vendor with a matching keyword.
                for (int vendor = 0; vendor < vendorKeywords.length && detected == 0; vendor++) {
                    for (int keyword = 0; keyword < vendorKeywords[vendor].length; keyword++) {
                        if (platformName.indexOf(vendorKeywords[vendor][keyword]) >= 0) {
                            detected = (byte) vendor;
                            break;
                        }
                    }
                }
            }

            if (detected == 0) {
                // Vendors are probed in this fixed order, and the first one whose class loads
                // wins.
                byte[] probeOrder = new byte[] { 4, 3, 6, 2, 5, 9 };

                for (int i = 0; i < probeOrder.length; i++) {
                    if (this.hasPlatformClass(probeOrder[i])) {
                        detected = probeOrder[i];
                        break;
                    }
                }
            }
        } else {
            detected = (byte) platformOverride;
        }

        this.platform = detected;
    }

    protected final void initStrings(int count, String path) {
        // Replaces the shared string table with a new array of count entries that is filled from
        // the resource at path.
        strings = null;
        strings = new String[count];
        loadStrings(strings, path);
    }

    /**
     * Returns true as soon as any class listed for the vendor loads; codes 0 and 1 return false
     * without probing.
     */
    private final boolean hasPlatformClass(byte vendor) {
        String[] classNames = null;
        switch (vendor) {
            case 0:
                return false;
            case 1:
                return false;
            case 2:
                classNames = new String[] { "com.motorola.phonebook.PhoneBookRecord", "com.motorola.phone.Dialer",
                        "com.motorola.multimedia.Lighting", "com.motorola.extensions.ScalableImage", "com.motorola.funlight.FunLight",
                        "com.motorola.pim.Contact", "com.motorola.graphics.j3d.ActionTable" };
                break;
            case 3:
                classNames = new String[] { "com.samsung.util.Acceleration", "com.samsung.util.AudioClip", "com.samsung.immersion.VibeTonz" };
                break;
            case 4:
                classNames = new String[] { "mmpp.media.BackLight", "mmpp.lang.MathFP", "mmpp.media.MediaPlayer", "mmpp.phone.ContentsManager",
                        "mmpp.microedition.lcdui.TextFieldX" };
                break;
            case 5:
                classNames = new String[] { "com.sonyericsson.mmedia.AMRPlayer", "com.sonyericsson.util.TempFile" };
                break;
            case 6:
                classNames = new String[] { "com.siemens.mp.lcdui.Image", "com.siemens.mp.game.Light", "com.siemens.mp.io.Connection",
                        "com.siemens.mp.wireless.messaging.MessageConnection" };
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                classNames = new String[] { "com.vodafone.v10.system.device.DeviceControl" };
        }

        for (int i = 0; i < classNames.length; i++) {
            try {
                Class.forName(classNames[i]);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Returns true when the named store exists. If expectedRecords is positive, it must also hold
     * exactly that many records. Any failure to open or count returns false, and the store is
     * closed in finally.
     */
    public static final synchronized boolean recordStoreMatches(String name, int expectedRecords) {
        String[] names = RecordStore.listRecordStores();
        RecordStore store = null;
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(name)) {
                    try {
                        if (expectedRecords > 0) {
                            store = RecordStore.openRecordStore(name, false);
                            return store.getNumRecords() == expectedRecords;
                        }

                        return true;
                    } catch (Exception e) {

                    } finally {
                        if (store != null) {
                            try {
                                store.closeRecordStore();
                            } catch (Exception e) {
                            }
                        }

                    }
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Returns false and changes nothing when the store already has count records. Otherwise it
     * deletes any existing store and recreates it with count empty records. A new store numbers
     * records from 1, so count 3 gives IDs 1 to 3 for saveRecord and loadRecord.
     */
    public static final synchronized boolean ensureRecordCount(String name, int count) {
        RecordStore recordStore = null;

        try {
            if (recordStoreMatches(name, 0)) {
                recordStore = RecordStore.openRecordStore(name, false);
                boolean result = count == recordStore.getNumRecords();
                if (result) {
                    return false;
                }

                recordStore.closeRecordStore();
                RecordStore.deleteRecordStore(name);
            }

            recordStore = RecordStore.openRecordStore(name, true);

            for (int i = 0; i < count; i++) {
                recordStore.addRecord(null, 0, 0);
            }

            return true;
        } catch (RecordStoreFullException e) {
            throw rethrow(e);
        } catch (Exception e) {
            throw rethrow(e);
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
            }

        }
    }

    public static final synchronized void saveRecord(String name, int recordId, StreamSerializable source) {
        try {
            if (source == null) {
                throw new NullPointerException();
            } else if (!recordStoreMatches(name, 0)) {
                throw new RecordStoreNotFoundException();
            } else {
                ByteArrayOutputStream byteStream = null;
                DataOutputStream dataStream = null;
                RecordStore store = null;
                try {
                    byteStream = new ByteArrayOutputStream();
                    dataStream = new DataOutputStream(byteStream);
                    // The object is serialized into memory before the store is opened, so the
                    // store is open only while setRecord runs.
                    source.writeTo(dataStream);
                    // Flushing ensures every written byte is in byteStream before toByteArray
                    // copies it.
                    dataStream.flush();
                    byte[] data = byteStream.toByteArray();
                    store = RecordStore.openRecordStore(name, false);
                    store.setRecord(recordId, data, 0, data.length);
                } catch (RecordStoreFullException e) {
                    throw new RecordStoreFullException();
                } catch (InvalidRecordIDException e) {
                    throw new InvalidRecordIDException();
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }

                    if (byteStream != null) {
                        try {
                            byteStream.close();
                        } catch (Exception e) {
                        }

                        byteStream = null;
                    }

                    if (dataStream != null) {
                        try {
                            dataStream.close();
                        } catch (Exception e) {
                        }

                        dataStream = null;
                    }

                }

            }
        } catch (Throwable thrown) {
            // Null input, a missing store or record, and I/O errors all leave this method as
            // unchecked throws.
            throw rethrow(thrown);
        }
    }

    /**
     * Mirrors saveRecord: reads the whole record and passes a DataInputStream over its bytes to
     * target.readFrom.
     */
    public static final synchronized void loadRecord(String name, int recordId, StreamSerializable target) {
        try {
            if (target == null) {
                throw new NullPointerException();
            } else if (!recordStoreMatches(name, 0)) {
                throw new RecordStoreNotFoundException();
            } else {
                ByteArrayInputStream byteStream = null;
                DataInputStream dataStream = null;
                RecordStore store = null;
                try {
                    store = RecordStore.openRecordStore(name, false);
                    byte[] record = store.getRecord(recordId);
                    byteStream = new ByteArrayInputStream(record);
                    dataStream = new DataInputStream(byteStream);
                    target.readFrom(dataStream);
                } catch (InvalidRecordIDException e) {
                    throw e;
                } finally {
                    if (store != null) {
                        try {
                            store.closeRecordStore();
                        } catch (Exception e) {
                        }
                    }

                    if (byteStream != null) {
                        try {
                            byteStream.close();
                        } catch (Exception e) {
                        }

                        byteStream = null;
                    }

                    if (dataStream != null) {
                        try {
                            dataStream.close();
                        } catch (Exception e) {
                        }

                        dataStream = null;
                    }

                }

            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final synchronized void loadResource(String path, StreamSerializable target) {
        InputStream stream = null;
        DataInputStream dataStream = null;

        try {
            // A name without a leading "/" resolves relative to String's package, so resource
            // paths need to start with "/". A missing resource surfaces as NullPointerException.
            stream = path.getClass().getResourceAsStream(path);
            if (stream == null) {
                throw new NullPointerException();
            } else {
                dataStream = new DataInputStream(stream);
                target.readFrom(dataStream);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            try {
                if (dataStream != null) {
                    try {
                        dataStream.close();
                    } catch (Exception e) {
                    }

                    dataStream = null;
                }

                if (stream != null) {
                    try {
                        stream.close();
                    } catch (Exception e) {
                    }

                    stream = null;
                }
            } catch (Exception e) {
            }

        }
    }

    public static MidletBase getInstance() {
        return instance;
    }

    public static final String getVersion() {
        String version = instance.getAppProperty("MIDlet-Version");
        // Falls back to "0.0.0" when the application descriptor has no MIDlet-Version.
        if (version == null) {
            version = "0.0.0";
        }

        return version;
    }

    protected void startApp() {
        // Only the first start, or a start after destroyApp cleared instance, builds the view and
        // calls initGame. Any exception there exits the app through destroyQuietly.
        if (instance != this) {
            instance = this;
            this.displayManager = GameView.createInstance(this.mode);

            try {
                this.initGame();
                this.displayManager.start();
            } catch (Exception e) {
                destroyQuietly();
            }
        } else {
            // Resuming after pauseApp only notifies the existing view.
            this.displayManager.showNotify();
        }

    }

    public static final synchronized void changeState(int state) {
        // The state change runs only when guard.acquire() returns true; otherwise the request is
        // dropped.
        if (guard.acquire()) {
            try {
                // The key, pointer and lifecycle handlers are cleared before computeState, so the
                // old state's handlers don't receive input during the switch.
                GameView.setKeyHandler((KeyListener) null);
                GameView.setPointerHandler((PointerListener) null);
                GameView.setLifecycleHandler((Selectable) null);
                currentState = (byte) instance.computeState(state);
            } catch (Exception e) {
                // If computeState throws, currentState keeps its previous value, and finally still
                // releases guard.
                return;
            } finally {
                guard.release();
            }
        }
    }

    protected abstract int computeState(int state);

    protected abstract void initGame();

    protected void pauseApp() {
        if (instance != null && this.displayManager != null) {
            this.displayManager.hideNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        // Stops and drops the view, clears instance and tells the platform the MIDlet has
        // finished.
        if (instance != null && instance.displayManager != null) {
            instance.displayManager.stop();
            instance.displayManager = null;
        }

        instance = null;
        this.notifyDestroyed();
    }

    /**
     * Swallows every exception, including the NullPointerException when instance is already null.
     */
    public static final void destroyQuietly() {
        try {
            instance.destroyApp(true);
        } catch (Exception e) {
        }

    }

    public static byte getPlatform() {
        return instance.platform;
    }

    public static final void loadStrings(String[] target, String path) {
        int count = target.length;
        // The table is filled with target.length entries read from the resource at path.
        loadResource(path, new StringTableReader(count, target));
    }

    public static final String getString(int index) {
        // Needs initStrings to have run; valid indices are 0 to count - 1.
        return strings[index];
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so checked exceptions pass through unchanged. The
        // RuntimeException return type lets callers write "throw rethrow(e)" to satisfy flow
        // analysis.
        throw (T) thrown;
    }

}
