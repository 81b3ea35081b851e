/*
 * A read-only StreamSerializable that skips a given number of lines in a byte stream. It then
 * copies the next line into a shared char buffer, starting at bufferIndex.x, and advances that
 * index. writeTo writes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import screens.GameMIDlet;

public class TextLineReader implements StreamSerializable {
    private final byte skipLines;
    private final char[] buffer;
    /**
     * x is the write position shared with the caller; after readFrom it points just past the last
     * stored char.
     */
    private final Point bufferIndex;
    private final GameMIDlet midlet;

    public TextLineReader(GameMIDlet midlet, byte skipLines, char[] lineBuffer, Point index) {
        this.midlet = midlet;
        this.skipLines = skipLines;
        this.buffer = lineBuffer;
        this.bufferIndex = index;
    }

    public final void writeTo(DataOutputStream out) {
    }

    public final void readFrom(DataInputStream in) {
        try {
            short lines = 0;

            // Only '\n' ends a skipped line, so a '\r' before it is consumed with the line.
            // Running out of input throws EOFException, which is rethrown unchecked.
            while (lines < this.skipLines) {
                if (in.readUnsignedByte() == '\n') {
                    ++lines;
                }
            }

            char current = (char) in.readUnsignedByte();

            // Stops at '\n' or '\r' without storing it, and each byte becomes the char of the same
            // value. Example: skipLines 1, input "ab\ncd\n", x 0 stores "cd" and leaves x at 2.
            while (current != '\n' && current != '\r') {
                this.buffer[this.bufferIndex.x++] = current;
                current = (char) in.readUnsignedByte();
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
