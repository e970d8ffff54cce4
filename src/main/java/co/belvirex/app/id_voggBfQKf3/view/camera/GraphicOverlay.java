/*
 * A plain View with the constructor that layout inflation needs. It adds no drawing of its own.
 */
package co.belvirex.app.id_voggBfQKf3.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the barcode screen's camera preview.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
