/*
 * Abstract Picasso Callback that only stores a progress view; the onSuccess and onError methods of
 * subclasses decide what happens to it.
 */
package privaza.android.baselib.customView;

import android.view.View;

import com.squareup.picasso.Callback;

/**
 * Picasso callback that keeps the progress view shown while an image loads; callers say what
 * happens on success and on error.
 */
public abstract class PicassoImageLoadedCallback implements Callback {

    protected View progressBar;

    public PicassoImageLoadedCallback(View progressBar) {
        this.progressBar = progressBar;
    }
}
