/*
 * Callback pair a host implements: lay out its menu again for either pane, and receive a screen's
 * Bundle.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

public interface FeatureActionListener {
    /**
     * Asks the host to lay out its menu again.
     */
    void onLayoutRefresh(boolean isLeftPane);

    void onFragmentBundle(Bundle bundle);
}
