/*
 * Plays games to their end through Phone and Board, with each test starting a fresh MIDlet. The
 * score is set by hand, and the bar is emptied by setting its fill to 1. Results are read from the
 * hearts, the message box, the MIDlet state and HighScoreScreen's static score array. The pause
 * menu, its leave question and a host pause all lead through state 16.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Losing hearts, game over and the score, the pause menu, and the host pausing the game. */
public class GameEndIT {

    /**
     * A copy, so that a snapshot taken before the game ends can be compared with the table
     * afterwards.
     */
    private static int[] table() {
        return ((int[]) Phone.get("unnamed.HighScoreScreen", "scores")).clone();
    }

    /**
     * A heart's animation sequence is 0 while the heart is held and 1 once it is lost. Hearts are
     * lost from index 2 down to 0.
     */
    private static int heart(int i) {
        return ((Number) Phone.get(((Object[]) Phone.get(Board.game(), "hearts"))[i], "sequence")).intValue();
    }

    private static String message() {
        return (String) Phone.call(Phone.get(Board.game(), "messageBox"), "getText");
    }

    /** Empties the bar and waits until the heart is lost. */
    private static void emptyTheBar() {
        Board.set("targetFill", 1);
        Phone.waitUntil("the bar to run out", () -> Board.state() != Board.PLAYING);
    }

    @Test
    public void anEmptyBarCostsAHeartAndRestartsTheLevelAndTheThirdEndsTheGameInTheTable() {
        Phone.startToMainMenu();
        Board.newGame();
        // The score is set by hand so that its entry in the table can be recognised, and losing a
        // level must keep it.
        Board.set("targetScore", 6500);

        emptyTheBar();
        assertEquals(Board.LEVEL_FAILED, Board.state());
        assertEquals("<ALN_H>Time is up!", message());
        assertEquals(1, heart(2));
        assertEquals(0, heart(1));
        // State 23 comes between the lost heart and play again. The level and score stay the same,
        // and the bar is refilled.
        Phone.waitForState(23);
        Phone.waitUntil("play", () -> Board.state() == Board.PLAYING);
        assertEquals(1, Board.number("level"));
        assertEquals(6500, Board.number("targetScore"));
        assertTrue(Board.number("targetFill") > 60000);

        emptyTheBar();
        Phone.waitForState(23);
        Phone.waitUntil("play", () -> Board.state() == Board.PLAYING);
        // The third empty bar takes heart 0 and ends the game instead of restarting the level.
        emptyTheBar();
        assertEquals(Board.GAME_OVER, Board.state());
        assertEquals("<ALN_H>Game over", message());
        assertEquals(1, heart(0));

        Phone.key(Phone.FIRE);
        Phone.waitForState(8);
        // 6500 lands at index 2, so two kept scores are above it, and the table screen highlights
        // that row.
        assertEquals(6500, table()[2]);
        assertEquals(2, ((Number) Phone.get(Phone.screen(), "highlightIndex")).intValue());
    }

    @Test
    public void aScoreBelowTheTableEndsTheGameOnTheMainMenu() {
        Phone.startToMainMenu();
        Board.newGame();
        // With one life left, a single empty bar ends the game, and a new game's score of 0 cannot
        // enter the table.
        Board.set("livesLeft", 1);
        emptyTheBar();
        assertEquals(Board.GAME_OVER, Board.state());
        int[] before = table();
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
        org.junit.Assert.assertArrayEquals(before, table());
    }

    @Test
    public void thePauseMenuContinuesTogglesSoundAndAsksBeforeLeaving() {
        Phone.startToMainMenu();
        Board.newGame();
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(16);
        String[] items = {"Continue", "Sound: on", "Main menu", "Exit game"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], Phone.label(i));
        }
        Phone.choose(1);
        assertEquals("Sound: off", Phone.label(1));
        Phone.choose(0);
        Phone.waitForState(5);
        assertEquals(Board.FILLING, Board.state());
        Phone.waitUntil("play", () -> Board.state() == Board.PLAYING);

        // the label at the bottom right pauses too
        Phone.tap(170, 215);
        Phone.waitForState(16);
        // Main menu asks first (state 17), and RIGHT_SOFT there backs out to the pause menu. The
        // second time, LEFT then FIRE confirm, and the score just set is submitted at index 1.
        Phone.choose(2);
        Phone.waitForState(17);
        Phone.key(Phone.RIGHT_SOFT);
        Phone.waitForState(16);
        Phone.choose(2);
        Phone.waitForState(17);
        Board.set("targetScore", 9500);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitForState(4);
        assertEquals(9500, table()[1]);
    }

    @Test
    public void theHostPausingTheGameBringsBackThePauseMenuAndExitSubmitsTheScore() throws Exception {
        Phone.startToMainMenu();
        Board.newGame();
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.pause(300);
        MIDletBridge.getMIDletAccess().startApp();
        // the advertising screen comes first again
        Phone.pause(500);
        Phone.key(Phone.FIRE);
        Phone.waitForState(16);

        Phone.choose(3);
        Phone.waitForState(18);
        Board.set("targetScore", 12000);
        // Taken while the game runs, because Phone.get resolves class names through the current
        // MIDlet's class loader, which is no longer the game's once it has ended.
        Object scores = Phone.get("unnamed.HighScoreScreen", "scores");
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        Phone.waitUntil("the MIDlet to end", Phone::ended);
        assertEquals(12000, ((int[]) scores)[0]);
    }
}
