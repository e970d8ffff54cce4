// Stands in for d.e_2 (obfuscated okio.BufferedSource) for the in-source d/u.java: a source read
// ahead in blocks of 8 KiB.
package d;

import java.io.IOException;

public final class e_2 implements ai {
    private final ai source;
    private final byte[] buffer = new byte[8192];
    private int position;
    private int limit;

    e_2(ai source) {
        this.source = source;
    }

    @Override
    public int a(byte[] sink, int offset, int byteCount) throws IOException {
        if (position == limit) {
            int n = source.a(buffer, 0, buffer.length);
            // A zero-byte read also counts as the end here, while okio ends only on -1.
            if (n <= 0) {
                return -1;
            }
            position = 0;
            limit = n;
        }
        int count = Math.min(byteCount, limit - position);
        System.arraycopy(buffer, position, sink, offset, count);
        position += count;
        return count;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
