package com.cybezo.widget.clickspan;

import android.view.View;

/**
 * Told when a CybezoClickableSpan is clicked, with the data it carries.
 */
public interface SpanClickListener<T> {
    void onClick(View widget, T data);
}
