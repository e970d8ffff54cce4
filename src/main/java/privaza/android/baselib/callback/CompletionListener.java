/*
 * Callback with no arguments, invoked through onCompleted.
 */
package privaza.android.baselib.callback;

public interface CompletionListener {
    void onCompleted();
}
