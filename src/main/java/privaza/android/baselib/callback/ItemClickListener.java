/*
 * Callback receiving the clicked View and its int position.
 */
package privaza.android.baselib.callback;

import android.view.View;

public interface ItemClickListener {
    void onClicked(View view, int position);
}
