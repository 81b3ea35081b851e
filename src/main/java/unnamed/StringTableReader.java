/*
 * Fills a caller-supplied array with lineCount lines, each character read from a single stream
 * byte. writeTo writes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

final class StringTableReader implements StreamSerializable
{
    private final int lineCount;
    private final String[] lines;

    StringTableReader(int lineCount, String[] lines)
    {
        this.lineCount = lineCount;
        this.lines = lines;
    }

    public final void writeTo(DataOutputStream out)
    {
    }

    /**
     * <p>Parse a string table from a stream.
     *
     * @param in the input stream to read from
     */
    public final void readFrom(DataInputStream in)
    {
        try
        {
            // Each line is gathered here before it becomes a String, so one line holds at most
            // 2048 characters.
            char[] buffer = new char[2048];
            int i = 0;
            short l = 0;
            try
            {
                while (l < lineCount)
                {
                    char ch = (char) in.readUnsignedByte();
                    switch (ch)
                    {
                        // A backslash byte becomes a line break inside the entry, while a real
                        // newline ends the entry.
                        case '\\':
                        {
                            buffer[i++] = '\n';
                            break;
                        }
                        // A newline stores the gathered characters as entry l and resets the
                        // buffer. Carriage returns are dropped, so CRLF input reads the same as LF
                        // input.
                        case '\n':
                        {
                            lines[l++] = (i > 0 ? new String(buffer, 0, i) : "");
                            i = 0;
                            break;
                        }
                        case '\r':
                        {
                            break;
                        }
                        default:
                        {
                            buffer[i++] = ch;
                        }
                    }
                }
            }
            catch (EOFException e)
            {
                // Running out of input before lineCount lines have been read is rethrown.
                if (l < lineCount)
                {
                    throw e;
                }
            }
        }
        catch (Throwable t)
        {
            // readFrom declares no checked exceptions, so sneakyThrow lets I/O failures escape
            // unchanged.
            throw StringTableReader.<RuntimeException>sneakyThrow(t);
        }
    }

    /**
     * Rethrow any throwable, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
