/*
 * LinearLayoutManager subclass whose one constructor passes the context through, so lists get a
 * vertical, non-reversed layout by default.
 */
package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager used by the app's lists.
 */
public class PALinearLayoutManager extends LinearLayoutManager {

    public PALinearLayoutManager(Context context) {
        super(context);
    }
}
