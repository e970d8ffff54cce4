// Stands in for d.v (obfuscated okio JVM platform functions) for the in-source d/u.java: sinks and
// sources over files, streams and sockets.
package d;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

final class v {
    private v() {
    }

    static ag a(File file) throws FileNotFoundException {
        return a(file, false);
    }

    static ag a(File file, boolean append) throws FileNotFoundException {
        return a(new FileOutputStream(file, append));
    }

    /** Kotlin's default-argument form: bit 2 of mask means "append" was not given (false). */
    static ag a(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
        return a(file, (mask & 2) == 0 && append);
    }

    static ag a(OutputStream out) {
        return new ag() {
            @Override
            public void a(byte[] source, int offset, int byteCount) throws IOException {
                out.write(source, offset, byteCount);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    /**
     * Socket sinks and sources here only wrap the socket's streams with no timeout, while okio
     * wraps them in an AsyncTimeout that closes the socket when a read or write runs past its
     * deadline.
     */
    static ag a(Socket socket) throws IOException {
        return a(socket.getOutputStream());
    }

    static ai a(InputStream in) {
        return new ai() {
            @Override
            public int a(byte[] sink, int offset, int byteCount) throws IOException {
                return in.read(sink, offset, byteCount);
            }

            @Override
            public void close() throws IOException {
                in.close();
            }
        };
    }

    static ai b(File file) throws FileNotFoundException {
        return a(new FileInputStream(file));
    }

    static ai b(Socket socket) throws IOException {
        return a(socket.getInputStream());
    }

    /** Whether the error is Android's broken getsockname on a closed socket. */
    static boolean a(AssertionError e) {
        return e.getCause() != null && e.getMessage() != null && e.getMessage().contains("getsockname failed");
    }
}
