/*
 * A clickable text span that carries one data value, paints its text in a fixed color with no
 * underline, and on a click hands the clicked view and that value to a listener if one has been
 * set.
 */
package com.cybezo.widget.clickspan;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CybezoClickableSpan<T> extends ClickableSpan {

    private T data;

    /**
     * Stays black when the one-argument constructor is used.
     */
    private int color = Color.BLACK;

    private SpanClickListener<T> listener;

    public CybezoClickableSpan(T data) {
        this.data = data;
    }

    public CybezoClickableSpan(T data, int color) {
        this.data = data;
        this.color = color;
    }

    public void setListener(SpanClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) listener.onClick(widget, data);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
