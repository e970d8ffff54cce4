/*
 * Keeps a single SharedState object, built on the first getInstance call and returned unchanged on
 * every later call.
 */
package privaza.android.baselib.analytics;

/**
 * State shared by the cart screens.
 */
public class SharedState {

    private static SharedState instance;

    public static SharedState getInstance() {
        if (instance == null) {
            instance = new SharedState();
        }
        return instance;
    }
}
