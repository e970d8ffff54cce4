/*
 * Callback interface with one method, run when a dialog's positive button is pressed.
 */
package privaza.android.baselib.callback;

public interface DialogClickListener {
    /**
     * Called when the dialog's positive button is pressed.
     */
    void onPositiveClick();
}
