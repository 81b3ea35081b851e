/*
 * Submits scores straight to HighScoreScreen.submitScore and compares its static table with record
 * 2 of the store "N". The first test expects the default table, in which 9000 lands at index 1 and
 * 20000 pushes the lowest score out. The second test checks that a score equal to the lowest
 * leaves both the table and the record unchanged.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Scores submitted to the table, and the table's record. */
public class HighScoreTableIT {

    @BeforeClass
    public static void startTheGame() {
        Phone.startToMainMenu();
    }

    private static boolean submit(int score) {
        return (Boolean) Phone.call("unnamed.HighScoreScreen", "submitScore", score);
    }

    private static int[] table() {
        return ((int[]) Phone.get("unnamed.HighScoreScreen", "scores")).clone();
    }

    private static int[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("N", false);
        // readInt takes four big-endian bytes per score, so the record holds five scores in a row.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        store.closeRecordStore();
        int[] scores = new int[5];
        for (int i = 0; i < scores.length; i++) {
            scores[i] = in.readInt();
        }
        return scores;
    }

    @Test
    public void aHigherScoreIsInsertedTheLowerOnesMoveDownAndTheRecordIsSaved() throws Exception {
        assertEquals(true, submit(9000));
        assertArrayEquals(new int[] {10000, 9000, 8000, 6000, 4000}, table());
        assertArrayEquals(table(), record());
        // show returns a table screen whose highlighted row is 1, where 9000 went.
        assertEquals(1, ((Number) Phone.get(Phone.call("unnamed.HighScoreScreen", "show", null, "N", 2), "highlightIndex")).intValue());

        assertEquals(true, submit(20000));
        assertArrayEquals(new int[] {20000, 10000, 9000, 8000, 6000}, table());
    }

    @Test
    public void aScoreThatOnlyEqualsTheLowestDoesNotEnter() throws Exception {
        int[] before = table();
        // Equal is not enough: submitScore returns false, and nothing is written.
        assertEquals(false, submit(before[4]));
        assertArrayEquals(before, table());
        assertArrayEquals(before, record());
    }
}
