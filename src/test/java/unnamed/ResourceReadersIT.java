/*
 * Checks, inside the running emulator, what sprites built from shipped resources hold: frame
 * sequences, durations, image regions and canvas size. It also checks how bitmap fonts measure
 * text. Every test reaches the game's classes by name through Phone, reading fields and calling
 * methods on the objects it gets back, so the test never links to those types directly. One start
 * before the class serves all five tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sprite and font readers, run on the shipped files inside the emulator. */
public class ResourceReadersIT {

    @BeforeClass
    public static void startTheGame() {
        // Runs once before all the tests of the class, so they share whatever state this start
        // leaves behind.
        Phone.start();
    }

    private static Object sprite(String name) throws Exception {
        // Looks up the sprite class by name and calls its one-String constructor with the resource
        // path as given, for example "/hint".
        return Phone.type("unnamed.AnimatedSprite").getConstructor(String.class).newInstance(name);
    }

    @Test
    public void frameDataGivesSequencesWithTheirDurationsAndTheCanvasSize() throws Exception {
        Object hint = sprite("/hint");
        byte[][] frames = (byte[][]) Phone.get(hint, "frameTable");
        short[][] durations = (short[][]) Phone.get(hint, "frameDurations");
        // The hint sprite has two sequences: image 0 shown alone, then images 1 and 0 alternating
        // three times. Each of the six steps is held for 250, and the canvas is 24 wide.
        assertEquals(2, frames.length);
        assertArrayEquals(new byte[] {0}, frames[0]);
        assertArrayEquals(new byte[] {1, 0, 1, 0, 1, 0}, frames[1]);
        assertArrayEquals(new short[] {250, 250, 250, 250, 250, 250}, durations[1]);
        assertEquals(24, Phone.call(hint, "getWidth"));
    }

    @Test
    public void frameDataPlacesEachImageAtItsOffset() throws Exception {
        Object keypad = sprite("/keypad");
        Object[] regions = (Object[]) Phone.get(keypad, "regions");
        // Twelve regions with region 5 at x 130, region 11 at y 26 and a 156 by 52 canvas are
        // consistent with two rows of six 26-pixel cells, since 5 × 26 = 130 and 6 × 26 = 156.
        assertEquals(12, regions.length);
        assertEquals(130, Phone.get(regions[5], "x"));
        assertEquals(26, Phone.get(regions[11], "y"));
        assertEquals(156, Phone.call(keypad, "getWidth"));
        assertEquals(52, Phone.call(keypad, "getHeight"));
    }

    @Test
    public void aSpriteMadeFromImagesAndFrameTablesFlipsItsImagesInPlace() throws Exception {
        Object hint = sprite("/hint");
        Object[] images = (Object[]) Phone.get(hint, "images");
        // Finds the constructor by the runtime class of the image array, then builds a new sprite
        // from the hint sprite's own images, frame table and durations.
        Object made = Phone.type("unnamed.AnimatedSprite").getConstructor(images.getClass(), byte[][].class, short[][].class)
                .newInstance(images, Phone.get(hint, "frameTable"), Phone.get(hint, "frameDurations"));
        Phone.call(made, "setAlignment", 2);
        Object[] regions = (Object[]) Phone.get(made, "regions");
        assertEquals(0, Phone.get(regions[0], "x"));
        // After alignment 2, image 0 stays at x 0 and image 1 moves to the right edge: its x is
        // the 24-pixel canvas width less its own width.
        assertEquals(24 - (Integer) Phone.call(images[1], "getWidth"), Phone.get(regions[1], "x"));
    }

    @Test
    public void aVariableFontMeasuresTextWithItsSpacingAndSkipsUnknownCharacters() {
        Object font = Phone.call("screens.GameMIDlet", "getFont", 2);
        int o = ((Number) Phone.call(font, "charWidth", 'O')).intValue();
        int k = ((Number) Phone.call(font, "charWidth", 'K')).intValue();
        // each width holds one pixel of spacing, which the last character drops
        assertEquals(o + k - 1, Phone.call(font, "measureWidth", "OK"));
        // A character the font lacks has width 0 and adds nothing. So with O at 9 and K at 8, both
        // "OK" and "OéK" measure 9 + 8 − 1 = 16.
        assertEquals(0, Phone.call(font, "charWidth", '\u00e9'));
        assertEquals(o + k - 1, Phone.call(font, "measureWidth", "O\u00e9K"));
    }

    @Test
    public void aFixedFontNeedsAStripThatDividesIntoItsCharacters() {
        Object digits = Phone.call("unnamed.BitmapFont", "loadFixed", "/font_score.png", "0123456789");
        // Ten equal characters in the strip give a width of 8 each, which implies an 80-pixel
        // strip.
        assertEquals(8, ((Number) Phone.call(digits, "charWidth", '7')).intValue());
        boolean refused = false;
        try {
            // 80 pixels cannot be split into 3 equal widths, because 80 / 3 leaves a remainder of
            // 2. The load therefore ends in an AssertionError, which sets refused.
            Phone.call("unnamed.BitmapFont", "loadFixed", "/font_score.png", "012");
        } catch (AssertionError e) {
            refused = true;
        }
        assertEquals("an 80 pixel strip does not hold 3 characters of equal width", true, refused);
    }
}
