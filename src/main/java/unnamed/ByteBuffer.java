/*
 * Collects bytes into a single array that grows with each append. append makes a new array exactly
 * length bytes longer and copies the old bytes, then the new ones, into it. readFully passes a
 * stream through a 1024-byte scratch buffer into append until read returns -1. getData returns
 * that internal array, which is null until a non-empty append.
 */
package unnamed;

import java.io.InputStream;

public final class ByteBuffer {

    private byte[] data;

    public final void append(byte[] buffer, int offset, int length) {
        if (offset < 0 || length < 0) {
            throw new IllegalArgumentException();
        }
        if (length == 0) {
            return;
        }
        // index is where the new bytes go: 10 stored bytes plus 5 appended give a 15-byte array,
        // filled from index 10.
        int index = 0;
        if (data != null) {
            index = data.length;
            final byte[] temp = new byte[index + length];
            System.arraycopy(data, 0, temp, 0, index);
            data = temp;
            System.gc();
        } else {
            data = new byte[length];
        }
        System.arraycopy(buffer, offset, data, index, length);
    }

    public final byte[] getData() {
        return data;
    }

    public final void readFully(InputStream in) {
        try {
            final byte[] temp = new byte[1024];
            int length;
            while ((length = in.read(temp, 0, temp.length)) != -1) {
                append(temp, 0, length);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
