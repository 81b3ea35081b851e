/*
 * Plays one game, started once before all tests, which run in name order and share its board,
 * score and bar. Each test lays out fruit with Board so that one known swap makes a line, drives
 * it with keys, taps or drags, and reads the score, the bar and the tiles back by reflection.
 * Special tiles left by one test are made plain before the next relies on their absence. The level
 * is passed last, since that moves the game on to level 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game, played with keys and taps; the level is passed last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GamePlayIT {

    @BeforeClass
    public static void startAGame() {
        Phone.startToMainMenu();
        Board.newGame();
    }

    /**
     * The field named targetScore holds the running score that lines add to.
     */
    private static int score() {
        return Board.number("targetScore");
    }

    /**
     * The bar's fill, out of fillGoal.
     */
    private static int fill() {
        return Board.number("targetFill");
    }

    /** Waits for the score to change from a value, then for the board to settle; returns the first change. */
    private static int pointsAfter(int before) {
        // The gain is read 100 ms after the score first moves and before settling, so points added
        // after that read are not counted.
        Phone.waitUntil("points", () -> score() != before);
        Phone.pause(100);
        int gained = score() - before;
        Board.settle();
        return gained;
    }

    @Test
    public void a_newGameStartsLevelOneWithAHalfFullBarAndThreeHearts() {
        assertEquals(1, Board.number("level"));
        assertEquals(0, score());
        assertEquals("0", Phone.call(Phone.get(Board.game(), "scoreText"), "getText"));
        // Level 1's goal is 131600, so half a bar is 65800, the upper bound below.
        assertEquals(131600, Board.number("fillGoal"));
        assertTrue(fill() <= 65800 && fill() > 55000);
        assertEquals(1104, Board.number("dropStep"));
        Object[] hearts = (Object[]) Phone.get(Board.game(), "hearts");
        for (Object heart : hearts) {
            assertEquals(0, ((Number) Phone.get(heart, "sequence")).intValue());
        }
        assertTrue(((String) Phone.call(Phone.get(Board.game(), "messageBox"), "getText")).endsWith("Level 1"));
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                assertTrue(Board.kind(x, y) >= 0 && Board.kind(x, y) < 5);
            }
        }
    }

    @Test
    public void b_keysMoveTheCursorStraightAndDiagonallyAndWrapAtTheEdges() {
        Board.cursorTo(0, 0);
        Phone.key(Phone.LEFT);
        assertArrayEquals(6, 0);
        Phone.key('8');
        assertArrayEquals(6, 1);
        // Diagonal keys wrap both ways: '9' goes from (6, 1) down-right to (0, 2), '1' back
        // up-left to (6, 1), '3' up-right to (0, 0), and '7' down-left to (6, 1).
        Phone.key('9');
        assertArrayEquals(0, 2);
        Phone.key('1');
        assertArrayEquals(6, 1);
        Phone.key('3');
        assertArrayEquals(0, 0);
        Phone.key('7');
        assertArrayEquals(6, 1);
        // '6' moves right to (0, 1), '2' up to (0, 0), and UP wraps to the bottom row at (0, 6).
        Phone.key('6');
        Phone.key('2');
        Phone.key(Phone.UP);
        assertArrayEquals(0, 6);
    }

    /**
     * Shares JUnit's name but compares the cursor cell with (x, y).
     */
    private static void assertArrayEquals(int x, int y) {
        org.junit.Assert.assertArrayEquals(new int[] {x, y}, Board.cursor());
    }

    @Test
    public void c_aSwapThatMakesNoLineSwapsBack() {
        // The plain layout has no line, so swapping (0, 0) and (1, 0) cannot make one.
        Board.layout();
        int left = Board.kind(0, 0), right = Board.kind(1, 0), points = score();
        Board.swap(0, 0, Phone.RIGHT);
        assertEquals(Board.BUSY, Board.mode());
        Board.settle();
        assertEquals(left, Board.kind(0, 0));
        assertEquals(right, Board.kind(1, 0));
        assertEquals(points, score());
    }

    @Test
    public void d_aLineOfThreeClearsScoresTheLevelAndFillsTheBar() {
        // row 3 reads 0 0 1 2 with a 0 above the 1
        Board.layout(new int[] {0, 3, 0}, new int[] {1, 3, 0}, new int[] {2, 2, 0}, new int[] {2, 3, 1}, new int[] {3, 3, 2});
        int points = score();
        // Moving the 0 at (2, 2) down puts it at (2, 3), which makes 0 0 0 at the start of row 3.
        Board.swap(2, 2, Phone.DOWN);
        // Read after the keys. Three cleared tiles then add 3 × 1104 = 3312, and the line scores
        // 10.
        int filled = fill();
        Phone.waitUntil("points", () -> score() != points);
        Phone.pause(50);
        assertEquals(10, score() - points);
        assertEquals(filled + 3 * 1104, fill());
        Board.settle();
        assertEquals(0, Board.lines().length);
    }

    @Test
    public void e_aLineOfFourLeavesASpecialTileThatExplodesItsAreaInALaterMatch() {
        // row 3 reads 0 0 1 0 2 with a 0 above the 1: a line of four, whose end nearer the centre stays
        Board.layout(new int[] {0, 3, 0}, new int[] {1, 3, 0}, new int[] {2, 2, 0}, new int[] {3, 3, 0},
                new int[] {2, 3, 1}, new int[] {4, 3, 2});
        int points = score();
        Board.swap(2, 2, Phone.DOWN);
        // Four in a line score 15 and leave (3, 3) as a special tile, whose state is 8.
        assertEquals(15, pointsAfter(points));
        assertEquals(8, Board.look(3, 3));

        // a line of three through it: the special tile, then its eight neighbours at combo 2, then the line at combo 2
        Board.layout(new int[] {4, 3, 0}, new int[] {5, 2, 0}, new int[] {5, 3, 1});
        int before = score();
        Board.swap(5, 2, Phone.DOWN);
        assertEquals(10 + 8 * 20 + 20, pointsAfter(before));
        assertNotEquals(8, Board.look(3, 3));
        assertEquals(0, Board.lines().length);
    }

    @Test
    public void e_twoSpecialTilesSideBySideClearEachTileOfTheirAreasOnce() {
        Board.settle();
        plainTiles();
        // the bar back to half, so that the cleared tiles and what falls after them cannot pass the level
        Board.set("targetFill", Board.number("fillGoal") >> 1);
        // row 3 reads 0* 0* 1 with a 0 above the 1: the line sets off both, over the 4 x 3 cells around them
        Board.layout(new int[] {3, 3, 0}, new int[] {4, 3, 0}, new int[] {5, 2, 0}, new int[] {5, 3, 1});
        // Both tiles are made special by hand, since layout only sets fruit.
        Phone.call(Board.tile(3, 3), "setState", (byte) 8);
        Phone.call(Board.tile(4, 3), "setState", (byte) 8);
        int cleared = Board.number("matchedCount");
        Board.swap(5, 2, Phone.DOWN);
        Phone.waitUntil("the match", () -> Board.number("matchedCount") != cleared);
        Phone.pause(50);
        // The two 3 × 3 areas overlap in six cells, so together they hold 12 distinct cells rather
        // than 18. The three line tiles are counted on top of those.
        assertEquals(12 + 3, Board.number("matchedCount") - cleared);
        Board.settle();
        plainTiles();
    }

    /** Turns special tiles plain, so that none joins in where it is not wanted. */
    private static void plainTiles() {
        for (int x = 0; x < 7; x++) {
            for (int y = 0; y < 7; y++) {
                if (Board.look(x, y) == 8) {
                    Phone.call(Board.tile(x, y), "setShineVisible", false);
                    Phone.call(Board.tile(x, y), "setState", (byte) 0);
                }
            }
        }
    }

    @Test
    public void f_aHintMarksATileWithAMoveAndCostsTimeAndComesByItselfAfterAWhile() {
        Board.settle();
        Object hint = Phone.get(Board.game(), "hintSprite");
        int filled = fill();
        // '*' shows the hint sprite and takes from 1400 to under 2000 off the bar.
        Phone.key('*');
        assertEquals(true, Phone.call(hint, "isVisible"));
        assertTrue(filled - fill() >= 1400 && filled - fill() < 1400 + 600);
        Object group = Phone.get(Board.game(), "boardGroup");
        // Cells are 20 pixels wide, so the sprite's offset from the board group gives the cell it
        // marks.
        int x = ((Integer) Phone.call(hint, "getAbsoluteX") - (Integer) Phone.call(group, "getX")) / 20;
        int y = ((Integer) Phone.call(hint, "getAbsoluteY") - (Integer) Phone.call(group, "getY")) / 20;
        assertEquals(true, Phone.call(Board.game(), "hasMoveAt", x, y));

        Phone.waitUntil("the hint to go", () -> !(Boolean) Phone.call(hint, "isVisible"));
        // Setting hintTimer to 300 brings the hint back without a key.
        Board.set("hintTimer", 300);
        Phone.waitUntil("a hint by itself", () -> (Boolean) Phone.call(hint, "isVisible"));
    }

    @Test
    public void g_aTapPicksATileAnotherTapOrASlideOntoANeighbourSwaps() {
        Board.settle();
        Board.layout(new int[] {0, 3, 0}, new int[] {1, 3, 0}, new int[] {2, 2, 0}, new int[] {2, 3, 1}, new int[] {3, 3, 2});
        int[] far = Board.centre(5, 5), picked = Board.centre(2, 2), below = Board.centre(2, 3);
        Phone.tap(far[0], far[1]);
        assertEquals(Board.PICKED, Board.mode());
        // (2, 2) is not next to (5, 5), so this tap moves the pick there instead of swapping.
        Phone.tap(picked[0], picked[1]);
        org.junit.Assert.assertArrayEquals(new int[] {2, 2}, Board.cursor());
        assertEquals(Board.PICKED, Board.mode());
        int points = score();
        Phone.tap(below[0], below[1]);
        assertEquals(10, pointsAfter(points));

        // The first line was cleared, so the layout is laid again before a drag from (2, 2) to (2,
        // 3) swaps the same way.
        Board.layout(new int[] {0, 3, 0}, new int[] {1, 3, 0}, new int[] {2, 2, 0}, new int[] {2, 3, 1}, new int[] {3, 3, 2});
        points = score();
        Phone.drag(picked[0], picked[1], below[0], below[1]);
        assertEquals(10, pointsAfter(points));
    }

    @Test
    public void h_aFullBarPassesTheLevelShowsATipAndStartsTheNextLevel() {
        Board.settle();
        Board.layout(new int[] {0, 3, 0}, new int[] {1, 3, 0}, new int[] {2, 2, 0}, new int[] {2, 3, 1}, new int[] {3, 3, 2});
        // This is 100 below the goal, so the 3 × 1104 from the line fills the bar.
        Board.set("targetFill", Board.number("fillGoal") - 100);
        Board.swap(2, 2, Phone.DOWN);
        Phone.waitUntil("level passed", () -> Board.state() == Board.LEVEL_PASSED);
        assertTrue(((String) Phone.call(Phone.get(Board.game(), "messageBox"), "getText")).endsWith("Level 1 completed!"));
        // State 22 shows a tip. FIRE leads on to level 2 in state 6, whose goal and drop step are
        // lower.
        Phone.waitForState(22);
        String tip = (String) Phone.call(Phone.get(Phone.get(Phone.screen(), "scrollBar"), "owner"), "getText");
        assertTrue(tip, tip.startsWith("<ALN_H>Tip "));
        Phone.key(Phone.FIRE);
        Phone.waitForState(6);
        assertEquals(2, Board.number("level"));
        assertEquals(123200, Board.number("fillGoal"));
        assertEquals(1031, Board.number("dropStep"));
    }
}
