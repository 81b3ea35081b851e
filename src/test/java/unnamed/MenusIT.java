/*
 * Exercises the main menu's items from one MIDlet start, with tests run in name order. The @Before
 * check requires each test to begin on the main menu, state 4, so each one must return there.
 * Records 1 and 2 of the store "N" are read to check what was saved. The last tests build
 * TextView, QuestionScreen, TextScrollPane and FocusPanel objects by reflection to check layout
 * edge cases. zExit, last by name, ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs of the main menu, each started from it with keys or taps; Exit last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusIT {

    /**
     * Positions of the items in the main menu, as passed to Phone.choose.
     */
    private static final int SETTINGS = 1, HIGH_SCORES = 2, MORE_GAMES = 3, HELP = 5, CREDITS = 6;

    @BeforeClass
    public static void startTheGame() {
        Phone.startToMainMenu();
    }

    @Before
    public void backOnTheMainMenu() {
        assertEquals(4, Phone.state());
    }

    /**
     * How far the current text screen has scrolled; it goes negative as the text moves up.
     */
    private static int scrollOffset() {
        return ((Number) Phone.call(Phone.get(Phone.screen(), "owner"), "getScrollOffset")).intValue();
    }

    private static byte[] record(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("N", false);
        try {
            return store.getRecord(id);
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void settingsToggleTheSoundAndKeepItInTheRecordStore() throws Exception {
        // FIRE, LEFT and RIGHT each flip the sound item, and turning it off also pauses
        // AudioManager.
        Phone.choose(SETTINGS);
        Phone.waitForState(7);
        assertEquals("Sound: on", Phone.label(0));
        Phone.key(Phone.FIRE);
        assertEquals("Sound: off", Phone.label(0));
        assertEquals(true, Phone.call("unnamed.AudioManager", "isPaused"));
        Phone.pause(600);
        Phone.key(Phone.LEFT);
        assertEquals("Sound: on", Phone.label(0));
        Phone.pause(600);
        Phone.key(Phone.RIGHT);
        assertEquals("Sound: off", Phone.label(0));

        // Leaving writes record 1. The sound is then turned back on in the running MIDlet only, so
        // the record still says what was saved.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(4);
        assertArrayEquals(new byte[] {1, 1}, record(1));
        Phone.call("unnamed.AudioManager", "setPaused", false);
    }

    @Test
    public void highScoresShowTheDefaultTableSavedInRecordTwo() throws Exception {
        Phone.choose(HIGH_SCORES);
        Phone.waitForState(8);
        Object[] labels = (Object[]) Phone.get(Phone.screen(), "scoreLabels");
        assertEquals("1. 10000", Phone.call(labels[0], "getText"));
        assertEquals("5. 2000", Phone.call(labels[4], "getText"));
        // Compared byte for byte; HighScoreTableIT reads the same record back as five ints.
        assertArrayEquals(new byte[] {0, 0, 39, 16, 0, 0, 31, 64, 0, 0, 23, 112, 0, 0, 15, (byte) 160, 0, 0, 7, (byte) 208},
                record(2));
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
    }

    @Test
    public void moreGamesShowsTheProductPictures() {
        Phone.choose(MORE_GAMES);
        Phone.waitForState(12);
        Object text = Phone.get(Phone.screen(), "owner");
        assertEquals(9, ((Object[]) Phone.get(text, "images")).length);
        assertTrue(((String) Phone.call(text, "getText")).startsWith("<ALN_H>More games"));
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitForState(4);
    }

    @Test
    public void helpOpensHowToPlayAndAboutAndGoesBack() {
        Phone.choose(HELP);
        Phone.waitForState(9);
        Phone.choose(0);
        Phone.waitForState(10);
        Object text = Phone.get(Phone.screen(), "owner");
        assertEquals(3, ((Object[]) Phone.get(text, "images")).length);

        // text screens scroll with UP/DOWN, page with LEFT/RIGHT and follow a dragged pointer
        Phone.key(Phone.RIGHT);
        assertEquals(-220, scrollOffset());
        Phone.key(Phone.LEFT);
        assertEquals(0, scrollOffset());
        Phone.hold(Phone.DOWN, 500);
        int scrolled = scrollOffset();
        assertTrue("down scrolls", scrolled < 0);
        // A drag 40 pixels up, sent by Phone.drag in four steps, scrolls the text 40 further.
        Phone.drag(80, 150, 80, 110);
        assertEquals(scrolled - 40, scrollOffset());

        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(9);
        // From the help menu, item 1 opens state 11, FIRE returns, and item 2 goes back to the
        // main menu.
        Phone.choose(1);
        Phone.waitForState(11);
        assertTrue(((String) Phone.call(Phone.get(Phone.screen(), "owner"), "getText")).endsWith("Version 1.0.0\n\n"));
        Phone.key(Phone.FIRE);
        Phone.waitForState(9);
        Phone.choose(2);
        Phone.waitForState(4);
    }

    @Test
    public void creditsScrollByThemselvesUntilAKey() {
        Phone.choose(CREDITS);
        Phone.waitForState(15);
        int start = scrollOffset();
        // The offset falls with no key pressed, so the credits scroll by themselves.
        Phone.pause(1000);
        assertTrue(scrollOffset() < start);
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
    }

    @Test
    public void tapsSelectAnItemOpenItAndActAsSoftKeys() {
        Object menu = Phone.screen();
        Object help = Phone.call(menu, "getChild", HELP);
        // The Help item's screen position is the menu's origin plus the child's, offset 30 right
        // and 10 down to land inside it.
        int x = (Integer) Phone.call(menu, "getX") + (Integer) Phone.call(help, "getX") + 30;
        int y = (Integer) Phone.call(menu, "getY") + (Integer) Phone.call(help, "getY") + 10;
        // The first tap only selects the item and stays on the main menu, and the second tap opens
        // it.
        Phone.tap(x, y);
        assertEquals(HELP, Phone.get(menu, "selectedIndex"));
        assertEquals(4, Phone.state());
        Phone.tap(x, y);
        Phone.waitForState(9);
        // the right soft key's label, bottom right
        Phone.tap(170, 215);
        Phone.waitForState(4);
    }

    private static Object font() {
        return Phone.call("screens.GameMIDlet", "getFont", 2);
    }

    private static Object textView(String text, int width) throws Exception {
        return Phone.type("unnamed.TextView").getConstructor(Phone.type("unnamed.BitmapFont"), String.class, int.class)
                .newInstance(font(), text, width);
    }

    /**
     * Phone.call wraps any failure of the called method in an AssertionError, so this tells
     * whether the call threw.
     */
    private static boolean fails(Phone.Condition call) {
        try {
            call.holds();
            return false;
        } catch (AssertionError e) {
            return true;
        }
    }

    /**
     * The timeout ends the test if one of these calls never returns.
     */
    @Test(timeout = 20000)
    public void textViewsSizeUnwrappedLinesSurviveABadTagAndBreakLinesNarrowerThanAGlyph() throws Exception {
        int w = ((Number) Phone.call(font(), "charWidth", 'W')).intValue();
        int h = ((Number) Phone.call(font(), "getHeight")).intValue();
        // Width 0 leaves lines unwrapped, so the view is as wide as WWWW and three lines high.
        Object unwrapped = textView("A\nWWWW\nB", 0);
        assertEquals(4 * w, Phone.call(unwrapped, "getWidth"));
        assertEquals(3 * h, Phone.call(unwrapped, "getHeight"));

        // a tag that fails while painting or laying out leaves the view to the next caller
        Object view = textView("<IMG_x>", 100);
        Object image = Phone.call("javax.microedition.lcdui.Image", "createImage", 100, 40);
        Object g = Phone.call(image, "getGraphics");
        Object frame = Phone.call("unnamed.GameView", "getInstance");
        // Unlocked in finally, so a failed assert cannot leave the frame locked for later tests.
        Phone.call(frame, "lockFrame");
        try {
            assertTrue(fails(() -> Phone.call(view, "paintContent", g) == null));
            assertTrue(fails(() -> Phone.call(view, "paintContent", g) == null));
        } finally {
            Phone.call(frame, "unlockFrame");
        }
        // An unclosed tag fails in setText, and plain text still sets afterwards.
        assertTrue(fails(() -> Phone.call(view, "setText", "<ALN_H", true) == null));
        Phone.call(view, "setText", "OK", true);
        assertEquals("OK", Phone.call(view, "getText"));

        // a line narrower than one glyph still takes a glyph a line
        assertEquals(2, ((short[][]) Phone.get(textView("OK", 3), "lineLayout")).length);
    }

    @Test
    public void layoutsPutAThirdItemUnderTheRowTakeAThumbAloneAndLetContentGo() throws Exception {
        Class<?> widget = Phone.type("unnamed.Widget");
        Object menu = Phone.type("unnamed.QuestionScreen").getConstructor(Phone.type("unnamed.MenuListener"), int.class,
                Phone.type("unnamed.BitmapFont"), widget, int.class, int.class, int.class, int.class, boolean.class)
                .newInstance(null, 0, font(), null, 28, 29, 31, 1, false);
        Object yes = Phone.get(menu, "primary"), third = Phone.get(menu, "tertiary");
        // The third item starts at or below the bottom of the primary one, so it sits on its own
        // row.
        assertTrue((Integer) Phone.call(third, "getY") >= (Integer) Phone.call(yes, "getY") + (Integer) Phone.call(yes, "getHeight"));

        Object thumb = Phone.type("unnamed.ImageSprite").getConstructor(String.class).newInstance("/scroll/1.png");
        Object bar = Phone.type("unnamed.TextScrollPane").getConstructor(Phone.type("unnamed.TextView"), widget, widget)
                .newInstance(textView("text", 100), null, thumb);
        // With null in the middle widget slot, the thumb still becomes child 1.
        assertEquals(thumb, Phone.call(bar, "getChild", 1));

        Object panel = Phone.type("unnamed.FocusPanel").getConstructor(Phone.type("unnamed.Container"))
                .newInstance(Phone.type("unnamed.TellAFriendScreen").getConstructor(int.class).newInstance(0));
        // The cast passes one null argument, whereas a bare null would be taken as the varargs
        // array itself.
        Phone.call(panel, "setContent", (Object) null);
        assertEquals(null, Phone.get(panel, "focusOrder"));
    }

    @Test
    public void zExitOnTheRightSoftKeyEndsTheMidlet() {
        // Phone::ended holds once the current MIDlet is no longer the game.
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitUntil("the MIDlet to end", Phone::ended);
    }
}
