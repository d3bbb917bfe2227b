/*
 * Replaces a run of text with a badge: a rounded rectangle in one color with the text drawn over
 * it at its own size and color. Config turns sp and dp into pixels against the display metrics,
 * and build() makes the span, whose colors come from resources. getSize and draw both use measure,
 * so the width the layout reserves matches the width painted. Both put the shared Paint's size and
 * color back before returning, because the same paint draws the surrounding text.
 */
package com.cybezo.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

import com.cybezo.xmut.R;

/**
 * Draws its text smaller on a rounded background, as a badge inside a title (e.g. "V3").
 */
public class DrawableBackgroundSpan extends ReplacementSpan {
    private final float textSize;
    private final float padding;
    private final int backgroundColor;
    private final int textColor;

    private DrawableBackgroundSpan(Config config) {
        textSize = config.textSize;
        padding = config.padding;
        backgroundColor = ContextCompat.getColor(config.context, R.color.version_badge_background);
        textColor = ContextCompat.getColor(config.context, R.color.version_badge_text);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the text width at the badge size plus padding on each side, rounded up; for
        // example, 31.2 px of text with 4 px padding gives ceil(39.2) = 40. fm is left as it is,
        // so the line height follows the surrounding text.
        return (int) Math.ceil(measure(paint, text, start, end) + 2 * padding);
    }

    private float measure(Paint paint, CharSequence text, int start, int end) {
        float size = paint.getTextSize();
        paint.setTextSize(textSize);
        float width = paint.measureText(text, start, end);
        paint.setTextSize(size);
        return width;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = measure(paint, text, start, end) + 2 * padding;
        int color = paint.getColor();
        float size = paint.getTextSize();
        paint.setColor(backgroundColor);
        // The background spans the line from top to bottom, and padding also serves as the corner
        // radius.
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), padding, padding, paint);
        paint.setColor(textColor);
        paint.setTextSize(textSize);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(color);
        paint.setTextSize(size);
    }

    /**
     * The span's text size (sp) and padding (dp).
     */
    public static class Config {
        private final Context context;
        private float textSize;
        private float padding;

        public Config(Context context) {
            this.context = context;
        }

        public Config setTextSize(int sp) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
            return this;
        }

        public Config setPadding(int dp) {
            padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
            return this;
        }

        public DrawableBackgroundSpan build() {
            return new DrawableBackgroundSpan(this);
        }
    }
}
