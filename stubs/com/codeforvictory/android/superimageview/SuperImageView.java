// Stands in for com.codeforvictory.android.superimageview.SuperImageView (SuperImageView library): an
// ImageView with a cropping feature (CroppedImage) that is re-applied whenever the image or the
// view's size changes.
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> T getFeature(Class<T> feature) {
        return feature.isInstance(croppedImage) ? feature.cast(croppedImage) : null;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (croppedImage != null) {
            croppedImage.apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        croppedImage.apply();
    }
}
