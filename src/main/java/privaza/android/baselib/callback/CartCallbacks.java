/*
 * Callback reporting a changed value, typed as Object, under a string key.
 */
package privaza.android.baselib.callback;

public interface CartCallbacks {
    void onValueChanged(String key, Object value);
}
