// Stand-in for the repackaged ZXing capture module (not served): the viewfinder over the camera
// preview, a clear square in the middle of a dimmed view.
package com.google.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ScanViewer extends View {
    private final Paint paint = new Paint();
    private boolean scanning = true;

    public ScanViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The square the code is framed in: two thirds of the shorter side, centred. */
    public Rect getFramingRect() {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /** Scanning: the frame is drawn. */
    public void a() {
        scanning = true;
        invalidate();
    }

    /** Stopped: the frame is hidden. */
    public void b() {
        scanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!scanning) {
            return;
        }
        Rect frame = getFramingRect();
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frame, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
