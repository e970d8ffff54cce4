/*
 * A plain FrameLayout with the two-argument constructor that layout inflation uses. It adds no
 * behavior of its own.
 */
package co.belvirex.app.id_voggBfQKf3.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the barcode screen's camera preview.
 */
public class CameraSourcePreview extends FrameLayout {

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
