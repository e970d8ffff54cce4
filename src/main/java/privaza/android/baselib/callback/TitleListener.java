/*
 * Host callback for setting the action bar title and for reacting to a fragment action.
 */
package privaza.android.baselib.callback;

public interface TitleListener {
    /**
     * Shows the given title in the host's action bar.
     */
    void setActionBarTitle(String title);

    void onFragmentAction();
}
