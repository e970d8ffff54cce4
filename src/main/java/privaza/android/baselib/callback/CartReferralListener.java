/*
 * Callback that a host implements so a screen can hide the host's floating widget.
 */
package privaza.android.baselib.callback;

public interface CartReferralListener {
    /**
     * Hides the floating widget of the host.
     */
    void hideFloatingWidget();
}
