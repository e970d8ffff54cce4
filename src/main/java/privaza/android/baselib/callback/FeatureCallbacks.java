/*
 * Callbacks a feature screen uses to report events with a title, show the chat button and return a
 * result Bundle.
 */
package privaza.android.baselib.callback;

import android.os.Bundle;

public interface FeatureCallbacks {
    /**
     * Reports an event of the feature shown, with the title to show.
     */
    void onFeatureEvent(String event, String title);

    void showChatButton();

    void onResultReceived(Bundle body);
}
