/*
 * Applies one given typeface to spanned text for both measuring and drawing, and turns on subpixel
 * text positioning in both. Keeping the two hooks identical makes the measured widths match the
 * drawn text.
 */
package co.belvirex.app.store.view;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class ErrorSpan extends MetricAffectingSpan {
    private Typeface typeface;

    public ErrorSpan(Typeface mTypeface) {
        super();
        this.typeface = mTypeface;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        ds.setTypeface(this.typeface);
        ds.setFlags(ds.getFlags()|Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(this.typeface);
        tp.setFlags(tp.getFlags()|Paint.SUBPIXEL_TEXT_FLAG);
    }
}
