/*
 * Hands out Picasso for a context; every method ends in Picasso.with, which returns the shared
 * Picasso instance, so all callers load images through one cache whichever name they call.
 */
package privaza.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Gives the app's image loader (Picasso) for a context.
 */
public class ImageLoader {

    public static Picasso getInstance(Context context) {
        return Picasso.with(context);
    }

    public static Picasso with(Context context) {
        return getInstance(context);
    }

    public static Picasso get(Context context) {
        return getInstance(context);
    }

    public static Picasso getPicasso(Context context) {
        return getInstance(context);
    }

    public static Picasso create(Context context) {
        return getInstance(context);
    }
}
