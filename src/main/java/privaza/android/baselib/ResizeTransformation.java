/*
 * Shrinks bitmaps for Picasso so they fit within a width and height bound, never enlarging them.
 */
package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales an image down to fit inside the given width and height,
 * keeping its aspect ratio.
 */
public class ResizeTransformation implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public ResizeTransformation(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A bound of zero or less turns resizing off.
        if (maxWidth <= 0 || maxHeight <= 0 || (width <= maxWidth && height <= maxHeight)) {
            return source;
        }
        // The smaller ratio wins: 2000x1000 into 500x500 gives min(0.25, 0.5) = 0.25 and so
        // 500x250; Math.max keeps each side at least 1 pixel.
        float scale = Math.min(maxWidth / (float) width, maxHeight / (float) height);
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), true);
        if (result != source) {
            // Picasso needs the input recycled whenever a new bitmap is returned.
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        // The bounds are part of the key so Picasso caches each size separately.
        return "resize_" + maxWidth + "x" + maxHeight;
    }
}
