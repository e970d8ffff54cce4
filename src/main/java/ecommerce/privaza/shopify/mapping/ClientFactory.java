package ecommerce.privaza.shopify.mapping;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a Handler bound to the main looper. Work posted to it runs on the main thread.
 */
public final class ClientFactory {
  private final Handler handler;

  /**
   * Looks up the main looper on each call, so every instance gets its own Handler on the same
   * thread.
   */
  public static ClientFactory create() {
    Handler handler = new Handler(Looper.getMainLooper());
    return new ClientFactory(handler);
  }

  private ClientFactory(Handler handler) {
    this.handler = handler;
  }

  public Handler getHandler() {
    return handler;
  }

}
