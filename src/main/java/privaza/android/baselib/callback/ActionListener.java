/*
 * Callback with no arguments, fired through onTriggered.
 */
package privaza.android.baselib.callback;

public interface ActionListener {
    void onTriggered();
}
