/*
 * Thin GridLayoutManager subclass whose constructor passes the context and span count straight
 * through, adding no behaviour of its own.
 */
package privaza.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager used by the app's lists.
 */
public class PAGridLayoutManager extends GridLayoutManager {

    public PAGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
