/*
 * Turns sound and vibration off on the settings screen and checks the record the game stores. It
 * then starts the phone again with the same arguments and checks that both settings came back. The
 * class points user.home at a new temporary directory once, before the first start.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Settings on a phone tall enough to vibrate, kept in a record store on disk across a restart. */
public class SettingsIT {

    /**
     * The second start reuses these same arguments, so it reads the record store that the first
     * run wrote to file.
     */
    private static final String[] PHONE = {"--rms", "file", "--resizableDevice", "240", "320"};

    @BeforeClass
    public static void freshHome() throws Exception {
        File home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
    }

    private static void openSettings() {
        Phone.choose(1);
        // Waiting for the state keeps the following key presses from reaching the menu before the
        // screen changes.
        Phone.waitForState(7);
    }

    @Test
    public void soundAndVibrationChangedInSettingsAreStillThereAfterARestart() throws Exception {
        Phone.startToMainMenu(PHONE);
        openSettings();
        assertEquals("Sound: on", Phone.label(0));
        assertEquals("Vibration: on", Phone.label(1));
        // FIRE turns sound off, DOWN moves the focus to vibration, and LEFT turns vibration off,
        // as the labels then show.
        Phone.key(Phone.FIRE);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.LEFT);
        assertEquals("Sound: off", Phone.label(0));
        assertEquals("Vibration: off", Phone.label(1));
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(4);

        RecordStore store = RecordStore.openRecordStore("N", false);
        // With both settings off, record 1 of store "N" must read exactly {1, 0}.
        assertArrayEquals(new byte[] {1, 0}, store.getRecord(1));
        store.closeRecordStore();

        Phone.start(PHONE);
        // Sound left off shows up after the restart as the audio manager being paused.
        assertEquals(true, Phone.call("unnamed.AudioManager", "isPaused"));
        assertEquals(false, Phone.call("unnamed.AudioManager", "isVibrationEnabled"));
        Phone.toMainMenu();
        openSettings();
        assertEquals("Sound: off", Phone.label(0));
        assertEquals("Vibration: off", Phone.label(1));
    }
}
