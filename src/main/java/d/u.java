/*
 * Static facade whose methods each pass their arguments unchanged to v or w and return that
 * result. Overloads taking a File, OutputStream or Socket return ag, while those taking an
 * InputStream, or a File or Socket under the name b, return ai. a(ag) and a(ai) go to w and return
 * d_2 and e_2.
 */
package d;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class u {

  public static final ag a() {
    return w.a();
  }

  public static final ag a(File file) throws FileNotFoundException {
    return v.a(file);
  }

  public static ag a(File file, boolean append, int mask, Object marker) throws FileNotFoundException {
    return v.a(file, append, mask, marker);
  }

  public static final ag a(File file, boolean append) throws FileNotFoundException {
    return v.a(file, append);
  }

  public static final ag a(OutputStream stream) {
    return v.a(stream);
  }

  public static final ag a(Socket socket) throws IOException {
    return v.a(socket);
  }

  public static final ai a(InputStream stream) {
    return v.a(stream);
  }

  /**
   * Named b because Java cannot overload a(File) on return type alone.
   */
  public static final ai b(File file) throws FileNotFoundException {
    return v.b(file);
  }

  public static final ai b(Socket socket) throws IOException {
    return v.b(socket);
  }

  public static final d_2 a(ag output) {
    return w.a(output);
  }

  public static final e_2 a(ai input) {
    return w.a(input);
  }

  public static final boolean a(AssertionError e) {
    return v.a(e);
  }
}
