/*
 * Clips an ImageView's drawing to a rounded rectangle covering its full bounds, with a fixed
 * 22-pixel corner radius, so anything the base class draws appears with rounded corners.
 */
package co.belvirex.app.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundRectCornerImageView extends ImageView {
    private float cornerRadius = 22.0f;
    private Path path;
    private RectF rect;

    public RoundRectCornerImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initPath();
    }

    private void initPath() {
        this.path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip is rebuilt on every draw from the current width and height, so it follows size
        // changes. It must be set before super.onDraw to affect the image.
        this.rect = new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight());
        Path path2 = this.path;
        RectF rectF = this.rect;
        float f = this.cornerRadius;
        // Start from an empty path so only the current bounds are clipped
        path2.reset();
        path2.addRoundRect(rectF, f, f, Path.Direction.CW);
        canvas.clipPath(this.path);
        super.onDraw(canvas);
    }
}
