package com.cybezo.widget.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A due-date field: shows a date and time, a label or nothing; a tap asks the listener to choose
 * one.
 */
public class DateTimeSet extends TextView {

    public interface OnDateTimeChangedListener {
        void onChooseClicked(DateTimeSet view);

        void onDateTimeChanged(long time);
    }

    private OnDateTimeChangedListener listener;

    public DateTimeSet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChooseClicked(DateTimeSet.this);
                }
            }
        });
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the time, milliseconds since the epoch.
     */
    public void setText(long time) {
        setText(DateFormat.format("yyyy-MM-dd HH:mm", time));
    }

    public void setLabel(String label) {
        setText(label);
    }

    public void clear() {
        setText("");
    }
}
