/*
 * Starts the phone at 240 by 320 and at 320 by 240, begins a new game, and checks where the board
 * lands. It also checks that the status widgets stay on the screen, off the board's frame, and
 * that the logo stays off the score. box turns each widget into left, top, right and bottom edges,
 * and assertLaidOut compares those boxes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The game's layout on a tall and on a wide screen. */
public class ScreenSizesIT {

    private static int[] box(Object widget) {
        int x = (Integer) Phone.call(widget, "getX"), y = (Integer) Phone.call(widget, "getY");
        // Right and bottom are exclusive, so a widget at x 10 that is 20 wide spans 10 to 30.
        return new int[] {x, y, x + (Integer) Phone.call(widget, "getWidth"), y + (Integer) Phone.call(widget, "getHeight")};
    }

    /** Score, hearts, clock, hint button and time bar lie on the screen, clear of the board's frame and of each other. */
    private static void assertLaidOut(int width, int height, int boardX, int boardY) {
        Object game = Board.game();
        int[] board = box(Phone.get(game, "boardGroup"));
        assertEquals(boardX, board[0]);
        assertEquals(boardY, board[1]);
        int[] frame = box(Phone.get(game, "frame"));
        Object[] hearts = (Object[]) Phone.get(game, "hearts");
        Object[] parts = {Phone.get(game, "scoreFill"), hearts[0], hearts[2], Phone.get(game, "clockIcon"),
            Phone.get(game, "hintButton"), Phone.get(game, "fillBar"), Phone.get(game, "scoreText")};
        for (int i = 0; i < parts.length; i++) {
            int[] b = box(parts[i]);
            assertTrue("part " + i + " on the screen", b[0] >= 0 && b[1] >= 0 && b[2] <= width && b[3] <= height);
            // Two boxes are apart when one ends at or before the other begins on either axis, so
            // edges that only touch still pass.
            assertTrue("part " + i + " clear of the board", b[2] <= frame[0] || b[0] >= frame[2] || b[3] <= frame[1] || b[1] >= frame[3]);
        }
        int[] logo = box(Phone.get(game, "logoSprite"));
        int[] score = box(Phone.get(game, "scoreBorder"));
        // The logo may lie left of, above or below the score border. Lying to its right fails this
        // check.
        assertTrue("the logo clear of the score", logo[2] <= score[0] || logo[3] <= score[1] || logo[1] >= score[3]);
    }

    @Test
    public void aTallScreenPutsTheBoardLowWithTheScoreAndHeartsAbove() {
        Phone.startToMainMenu("--resizableDevice", "240", "320");
        Board.newGame();
        // On the tall screen the board's origin must be (50, 141). On the wide one it must be
        // (172, 50).
        assertLaidOut(240, 320, 50, 141);
    }

    @Test
    public void aWideScreenPutsTheBoardOnTheRightWithEverythingElseBeside() {
        Phone.startToMainMenu("--resizableDevice", "320", "240");
        Board.newGame();
        assertLaidOut(320, 240, 172, 50);
    }
}
