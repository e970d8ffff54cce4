// Stands in for com.codeforvictory.android.superimageview.crop.CroppedImage (SuperImageView
// library): fills the view with the image and keeps the side the crop type names. Crop types:
// -1 none, 0/1/2 left top/centre/bottom, 3/4/5 right top/centre/bottom, 6 centre top, 7 centre bottom.
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CroppedImage {
    private final ImageView view;
    private int cropType = -1;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        apply();
    }

    /** Sets the image matrix for the crop type; with none the view's own scale type stays. */
    public void apply() {
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (cropType < 0 || drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        float spareX = viewWidth - drawable.getIntrinsicWidth() * scale;
        float spareY = viewHeight - drawable.getIntrinsicHeight() * scale;
        float dx = cropType <= 2 ? 0 : cropType <= 5 ? spareX : spareX / 2;
        int vertical = cropType <= 5 ? cropType % 3 : (cropType == 6 ? 0 : 2);
        float dy = vertical == 0 ? 0 : vertical == 1 ? spareY / 2 : spareY;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}
