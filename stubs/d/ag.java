// Stands in for d.ag (obfuscated okio.Sink) for the in-source d/u.java: a destination of bytes.
package d;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface ag extends Closeable, Flushable {
    void a(byte[] source, int offset, int byteCount) throws IOException;
}
