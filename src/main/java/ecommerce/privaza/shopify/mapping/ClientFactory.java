package ecommerce.privaza.shopify.mapping;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds a Handler bound to the main looper. Work posted to it runs on the main thread.
 */
public final class ClientFactory {
  private static ClientFactory instance;

  private final Handler handler;

  /**
   * The instance shared by the request classes, made on first use.
   */
  public static synchronized ClientFactory getInstance() {
    if (instance == null) {
      instance = create();
    }
    return instance;
  }

  /**
   * The shared instance, as the client the fetchers take.
   */
  public static ClientFactory getClient() {
    return getInstance();
  }

  /**
   * The shared instance, as the repository the account classes take.
   */
  public static ClientFactory createRepository() {
    return getInstance();
  }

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

  /**
   * The main-thread handler that Storefront call results are delivered on.
   */
  public Handler getCallbackExecutor() {
    return handler;
  }

}
