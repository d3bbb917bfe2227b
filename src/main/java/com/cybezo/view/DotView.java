/*
 * Draws a badge. setContent changes the text and asks for both a new measure and a redraw.
 * onMeasure sizes the badge from the text paint, and onDraw paints a rounded rectangle whose
 * corner radius is half the height, so a badge as wide as it is high comes out as a circle.
 */
package com.cybezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A red badge with a short text in white, round for one character and a pill for more.
 */
public class DotView extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private String content = "";

    public DotView(Context context) {
        this(context, null);
    }

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
    }

    public void setContent(String content) {
        // A null is stored as an empty string, so measureText and drawText always get text; empty
        // content gives a plain round dot.
        this.content = content == null ? "" : content;
        // The width depends on the text, so layout must be redone as well as the drawing.
        requestLayout();
        invalidate();
    }

    public String getContent() {
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is 1.6 times the text size; width is the text width plus half the height, but
        // never less than the height. With 30 px text the height is 48: a 10 px digit gives 34, so
        // the width is 48 (a circle), while 60 px of text gives 84 (a pill).
        int height = (int) (textPaint.getTextSize() * 1.6f);
        int width = Math.max(height, (int) (textPaint.measureText(content) + height / 2f));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        // Moves the baseline so the middle of ascent..descent sits at the vertical centre; with
        // ascent -28, descent 7 and height 48, the baseline is 24 + 10.5 = 34.5.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(content, getWidth() / 2f, baseline, textPaint);
    }
}
