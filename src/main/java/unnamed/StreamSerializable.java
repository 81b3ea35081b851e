/*
 * A contract for objects that MidletBase writes to record stores and reads from records or jar
 * resources. readFrom declares no checked exceptions, so implementations must handle or rethrow
 * their own.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface StreamSerializable {
    void writeTo(DataOutputStream out) throws IOException;

    void readFrom(DataInputStream in);
}
