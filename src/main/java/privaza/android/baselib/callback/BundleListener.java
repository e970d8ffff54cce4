/*
 * Callback that hands its implementer a single Bundle of values.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

/**
 * Listener with Bundle
 */
public interface BundleListener {
    void onBundleReceived(Bundle bundle);
}
