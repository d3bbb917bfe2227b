package com.cybezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing cur of max: a grey track with a gap at the bottom and the done part in the
 * progress colour, drawn from the top clockwise. animateProgress grows the done part to its value.
 */
public class GapCircleProgressBar extends View {
    private static final float GAP = 40;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progressColor = Color.GREEN;
    private int curSize;
    private int maxSize;
    private float shown = 1;

    public GapCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public int getCurSize() {
        return curSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setProgress(int cur) {
        curSize = cur;
        invalidate();
    }

    public void setCurAndMaxSize(int cur, int max) {
        curSize = cur;
        maxSize = max;
        invalidate();
    }

    public void animateProgress() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4, getWidth() / 12f);
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        float sweep = 360 - GAP;
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 90 + GAP / 2, sweep, false, paint);
        // Without a total (an anonymous collection) any handed-in file fills the ring.
        float done = maxSize > 0 ? Math.min(1f, curSize / (float) maxSize) : (curSize > 0 ? 1 : 0);
        paint.setColor(progressColor);
        canvas.drawArc(bounds, 90 + GAP / 2, sweep * done * shown, false, paint);
    }
}
