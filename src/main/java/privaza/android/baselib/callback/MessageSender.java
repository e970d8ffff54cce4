/*
 * Sends a request, identified by an int, with its Bundle data to whoever implements this
 * interface.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

public interface MessageSender {
    /**
     * Sends a numbered request with its data to the service.
     */
    void sendMessage(int id, Bundle bundle);
}
