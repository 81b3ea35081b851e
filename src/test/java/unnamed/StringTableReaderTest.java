/*
 * Fills a string array of a fixed size from a DataInputStream with StringTableReader. It reads the
 * shipped texts.dat into 48 entries, plus small inline tables that show how backslashes, carriage
 * returns and a table that ends early are handled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

public class StringTableReaderTest {

    private static String[] read(DataInputStream in, int count) {
        String[] lines = new String[count];
        // The reader writes into the array the caller passes, so the returned array is the result.
        new StringTableReader(count, lines).readFrom(in);
        return lines;
    }

    private static String[] read(String text, int count) {
        return read(new DataInputStream(new ByteArrayInputStream(text.getBytes())), count);
    }

    @Test
    public void theShippedTableHoldsAllStringsWithTheirSpacesAndNewlines() throws IOException {
        String[] strings;
        try (FileInputStream file = new FileInputStream("src/main/resources/texts.dat")) {
            strings = read(new DataInputStream(file), 48);
        }
        assertEquals("OK", strings[0]);
        assertEquals("Enable sound?", strings[28]);
        // Leading line breaks and a trailing space survive, so entries are not trimmed.
        assertEquals("\n\nVersion ", strings[32]);
        assertEquals("Level ", strings[42]);
        assertEquals(" completed!", strings[44]);
        // The last of the 48 entries is empty.
        assertEquals("", strings[47]);
    }

    @Test
    public void backslashIsANewlineAndCarriageReturnsAreDropped() {
        // The table text is a, backslash, b. The backslash becomes "\n", "\r" before a line end is
        // dropped, and an empty line gives "".
        String[] lines = read("a\\b\r\n\r\nc\n", 3);
        assertEquals("a\nb", lines[0]);
        assertEquals("", lines[1]);
        assertEquals("c", lines[2]);
    }

    @Test
    public void aTableThatEndsEarlyIsRefused() {
        try {
            // The second line has no closing newline, so reading two entries must fail. The catch
            // checks the exact EOFException class, not a subclass.
            read("one\ntwo", 2);
            fail("a missing last line must not pass");
        } catch (Exception e) {
            assertEquals(EOFException.class, e.getClass());
        }
    }
}
