// Stands in for d.w (obfuscated okio common functions) for the in-source d/u.java: buffering
// wrappers and a sink that discards everything.
package d;

final class w {
    private w() {
    }

    static ag a() {
        return new ag() {
            @Override
            public void a(byte[] source, int offset, int byteCount) {
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
    }

    static d_2 a(ag sink) {
        return new d_2(sink);
    }

    static e_2 a(ai source) {
        return new e_2(source);
    }
}
