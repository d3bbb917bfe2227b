package com.cybezo.widget.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A one-line path: when it does not fit, its start is cut so the nearest folders stay in view.
 */
public class AutoFitPathTextView extends AppCompatTextView {
    public AutoFitPathTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.START);
    }
}
