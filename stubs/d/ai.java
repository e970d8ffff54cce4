// Stands in for d.ai (obfuscated okio.Source) for the in-source d/u.java: a supplier of bytes;
// a(...) reads up to byteCount bytes and returns how many, or -1 at the end.
package d;

import java.io.Closeable;
import java.io.IOException;

public interface ai extends Closeable {
    int a(byte[] sink, int offset, int byteCount) throws IOException;
}
