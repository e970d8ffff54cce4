// Stands in for d.d_2 (obfuscated okio.BufferedSink) for the in-source d/u.java: a sink that
// gathers writes in memory and passes them on in blocks of 8 KiB, on flush and on close.
package d;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class d_2 implements ag {
    private static final int SEGMENT = 8192;
    private final ag sink;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    d_2(ag sink) {
        this.sink = sink;
    }

    @Override
    public void a(byte[] source, int offset, int byteCount) throws IOException {
        buffer.write(source, offset, byteCount);
        if (buffer.size() >= SEGMENT) {
            emit();
        }
    }

    private void emit() throws IOException {
        byte[] bytes = buffer.toByteArray();
        buffer.reset();
        sink.a(bytes, 0, bytes.length);
    }

    @Override
    public void flush() throws IOException {
        // Writes even an empty buffer through, unlike okio's buffered sink, which skips that write
        // when nothing is held.
        emit();
        sink.flush();
    }

    @Override
    public void close() throws IOException {
        flush();
        sink.close();
    }
}
