/*
 * Draws a shape with centered text. Builder sets the text style, the border and the background,
 * and the private constructor turns those settings into three Paints. draw() fills a circle when
 * round is set, or the bounds rectangle otherwise. It then strokes the border if enabled and draws
 * the text centered on both axes. The border color is derived from the fill color.
 */
package co.belvirex.app.id_voggBfQKf3.view.avatar;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A chat avatar: the user's initial on a colored round (or square) background, optionally with a
 * darker border. Made through builder().
 */
public class AvatarDrawable extends Drawable {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final boolean round;
    private final boolean border;

    private AvatarDrawable(Builder builder, String text, int color) {
        this.text = text;
        this.round = builder.round;
        this.border = builder.border;
        // The fill is transparent when the builder's background flag is false, while the border
        // and text still draw.
        backgroundPaint.setColor(builder.background ? color : Color.TRANSPARENT);
        textPaint.setColor(builder.textColor);
        textPaint.setTypeface(builder.typeface);
        textPaint.setTextSize(builder.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(builder.borderWidth);
        // The border is the fill color with its HSV value scaled by 0.8, so a value of 1.0 becomes
        // 0.8 and the border is darker.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        borderPaint.setColor(Color.HSVToColor(hsv));
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        float cx = r.exactCenterX();
        float cy = r.exactCenterY();
        // The radius comes from the shorter side, so 100 by 80 bounds give a radius of 40.
        float radius = Math.min(r.width(), r.height()) / 2f;
        if (round) {
            canvas.drawCircle(cx, cy, radius, backgroundPaint);
            // The circle is inset by half the stroke so that the stroke stays inside the bounds.
            // With radius 40 and a stroke of 4, the circle is drawn at 38, and its outer edge
            // reaches 40.
            if (border) canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2, borderPaint);
        } else {
            canvas.drawRect(r, backgroundPaint);
            if (border) canvas.drawRect(r, borderPaint);
        }
        // The baseline is moved down by half of ascent plus descent. With ascent -28 and descent
        // 8, that is 10 pixels below cy, which centers the glyphs vertically.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        backgroundPaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the background can be transparent and the paints take
        // alpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The builder holds the drawing settings. The text size and border width are in pixels,
     * because Paint takes them as pixels.
     */
    public static class Builder {
        private int textColor = Color.WHITE;
        private Typeface typeface = Typeface.DEFAULT;
        private int textSize = 30;
        private int borderWidth = 0;
        private boolean border;
        private boolean background = true;
        private boolean round;

        public Builder withDefaults() {
            textColor = Color.WHITE;
            typeface = Typeface.DEFAULT;
            textSize = 30;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder typeface(Typeface typeface) {
            this.typeface = typeface;
            return this;
        }

        public Builder textSize(int size) {
            textSize = size;
            return this;
        }

        public Builder withBorder() {
            border = true;
            // Turning the border on also sets its stroke width to 4 pixels.
            borderWidth = 4;
            return this;
        }

        public Builder withBackground() {
            background = true;
            return this;
        }

        public Builder withRound() {
            round = true;
            return this;
        }

        /**
         * The result is always round, whether or not withRound was called; the text is drawn
         * exactly as passed.
         */
        public AvatarDrawable buildRound(String text, int color) {
            round = true;
            return new AvatarDrawable(this, text, color);
        }
    }
}
