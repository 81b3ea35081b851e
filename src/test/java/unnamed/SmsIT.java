package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** Tell a friend: a number typed with keys or taps, and the SMS network stand-in's outbox. */
public class SmsIT {

    private File outbox;

    @Before
    public void openTellAFriend() throws Exception {
        outbox = File.createTempFile("outbox", ".txt");
        // Only the name is kept. Deleting the file means it exists again only once a delivery
        // appends to it.
        outbox.delete();
        // SmsNetwork reads this property at each delivery, so setting it before the start sends
        // this test's messages to this path.
        System.setProperty("sms.outbox", outbox.getPath());
        Phone.startToMainMenu("--impl", "smsnet.SmsNetwork");
        Phone.choose(4);
        Phone.waitForState(14);
    }

    private static String typed() {
        // Reads the number field's text through the screen's content.
        return (String) Phone.call(Phone.get(Phone.get(Phone.screen(), "content"), "textField"), "getText");
    }

    private static void typeWithKeys(String digits) {
        for (char c : digits.toCharArray()) {
            // A digit character widens to its character code, which in MIDP is the same as that
            // digit's key code.
            Phone.key(c);
        }
    }

    @Test
    public void okSendsTheNumberTheGameAndShowsTheDownloadScreen() throws Exception {
        // the first key focuses the prompt, the next one the number field, whose label on the right soft key is "Delete"
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals(30, Phone.call("screens.GameMIDlet", "getCurrentScreenId"));
        typeWithKeys("0612345");
        // Starting from "0612345": LEFT puts the caret before 5, and 9 gives "06123495". CLEAR
        // removes the 9, and 8 gives "06123485".
        Phone.key(Phone.LEFT);
        Phone.key('9');
        Phone.key(Phone.CLEAR);
        Phone.key('8');
        assertEquals("06123485", typed());
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForState(13);
        String text = (String) Phone.call(Phone.get(Phone.get(Phone.screen(), "scrollBar"), "owner"), "getText");
        assertTrue(text, text.contains("Get more games at:") && text.contains("http://games.example/download"));
        Phone.waitUntil("the message", outbox::exists);
        // One line per message: the number, a tab, the text, then a newline.
        assertEquals("06123485\tTry this game: http://games.example/download\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
    }

    @Test
    public void theFieldKeepsToTwelveCharactersAndATapOnScrolledDigitsPutsTheCaretUnderIt() throws Exception {
        Object field = Phone.get(Phone.get(Phone.get(Phone.screen(), "content"), "textField"), "content");
        Phone.call(field, "setText", "0612345678901234", false);
        // Sixteen digits given to setText leave only the first twelve.
        assertEquals("061234567890", Phone.call(field, "getText"));
        Object button = Phone.type("unnamed.Button").getConstructor(Phone.type("unnamed.BitmapFont"), String.class, int.class,
                byte.class, boolean.class).newInstance(Phone.get(field, "font"), "0612345678901234", 12, (byte) 1, false);
        // A Button built with the same font, the same sixteen digits and 12 as its third argument
        // also keeps the first twelve.
        assertEquals("061234567890", Phone.call(Phone.get(button, "content"), "getText"));

        // narrower than its digits, the field scrolls them left to show the caret at the end
        Phone.call(field, "setSize", 30, Phone.call(field, "getHeight"));
        int right = ((Number) Phone.get(field, "scrollOffset")).intValue(), under = 0;
        // A scroll offset below −20 means the digits are shifted more than 20 pixels to the left.
        assertTrue(right < -20);
        // Adds the digit widths to the offset until the running right edge reaches 20. under is
        // then the digit containing x 20. With an offset of −40 and 8-pixel digits, the edges run
        // −32, −24 … 24, stopping at under 7, which spans 16 to 24.
        while ((right += ((Number) Phone.call(Phone.get(field, "font"), "charWidth", "061234567890".charAt(under))).intValue()) < 20) {
            under++;
        }
        // Taps 20 pixels right of the field's left edge and 1 below its top, in the coordinates
        // that getX and getY use.
        Phone.call(field, "onPointerPressed", (Integer) Phone.call(field, "getX") + 20, (Integer) Phone.call(field, "getY") + 1);
        // The caret must land at the digit under the tap.
        assertEquals(under, ((Number) Phone.get(field, "cursorPos")).intValue());
    }

    @Test
    public void oneSenderSendsASecondMessageAndReportsEach() throws Exception {
        List<Object> reports = new Vector<>();
        Class<?> listenerType = Phone.type("unnamed.ValueListener");
        // Answers every listener call by storing its second argument, the value each send reports.
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType}, (proxy, method, args) -> {
            reports.add(args[1]);
            return null;
        });
        Object sender = Phone.type("unnamed.SmsSender").getConstructor().newInstance();
        Phone.call(sender, "send", "0611111111", "first", listener);
        // Waiting for the first report before the second send means the same sender is reused only
        // after it has finished once.
        Phone.waitUntil("the first report", () -> reports.size() == 1);
        Phone.call(sender, "send", "0622222222", "second", listener);
        Phone.waitUntil("the second report", () -> reports.size() == 2);
        assertEquals(Arrays.asList(true, true), reports);
        // Both sends report true, and their lines are appended in the order sent.
        assertEquals("0611111111\tfirst\n0622222222\tsecond\n", new String(Files.readAllBytes(outbox.toPath()), "UTF-8"));
    }

    @Test
    public void aNumberOfSevenDigitsTappedOnTheKeypadSendsNothingAndBackLeaves() {
        Object keypad = Phone.get(Phone.get(Phone.screen(), "content"), "pointerPad");
        int x = 0, y = 0;
        // Adds up each widget's position and its parent's left and top padding while walking up
        // the parents. The walk stops at a FocusPanel or a null parent, giving the keypad's origin
        // relative to that panel.
        for (Object w = keypad; w != null && w.getClass().getSimpleName().equals("FocusPanel") == false; w = Phone.get(w, "parent")) {
            x += (Integer) Phone.call(w, "getX") + (Integer) Phone.call(Phone.call(w, "getParent"), "getPaddingLeft");
            y += (Integer) Phone.call(w, "getY") + (Integer) Phone.call(Phone.call(w, "getParent"), "getPaddingTop");
        }
        // the keys sit inside the keypad's frame, 26 pixels each: 1-9 and 0, then delete
        int left = x + 5, top = y + 5;
        // Cells are numbered row by row, six to a row. Indices 0–6 tap 1 to 7, index 10 taps
        // delete and index 9 taps 0, giving "1234567", then "123456", then "1234560".
        int[] keys = {0, 1, 2, 3, 4, 5, 6, 10, 9};
        for (int k : keys) {
            // Column k % 6, row k / 6, and +13 aims at the middle of the 26-pixel cell.
            Phone.tap(left + 26 * (k % 6) + 13, top + 26 * (k / 6) + 13);
        }
        assertEquals("1234560", typed());

        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.pause(1000);
        // A second later the screen is still in state 14 and no outbox exists: the seven-digit
        // number was not sent.
        assertEquals(14, Phone.state());
        assertFalse(outbox.exists());

        // the field has the focus again, so the right soft key deletes; the Back button leaves
        Phone.key(Phone.RIGHT_SOFT);
        // The right soft key removed the trailing 0.
        assertEquals("123456", typed());
        Phone.key(Phone.DOWN);
        // Two more DOWN presses move the focus to the Back button, which FIRE then presses.
        Phone.key(Phone.DOWN);
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
    }
}
