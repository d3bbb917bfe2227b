package com.cybezo.comments;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Shows other text in place of the spanned text, e.g. "@Ann" for the mention markup "@[42:Ann]";
 * the text itself, markup included, stays as it is.
 */
public class TextReplaceSpan extends ReplacementSpan {
    private final String shown;

    public TextReplaceSpan(String shown) {
        this.shown = shown;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(shown));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        canvas.drawText(shown, x, y, paint);
    }
}
