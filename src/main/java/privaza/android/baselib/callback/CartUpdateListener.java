/*
 * Callback through which a hosted screen hands its cart change to the host activity as a Bundle.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

public interface CartUpdateListener {
    /**
     * Receives the cart change made on a screen hosted by the activity.
     */
    void onCartUpdate(Bundle bundle);
}
