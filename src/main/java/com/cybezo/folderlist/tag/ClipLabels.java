package com.cybezo.folderlist.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;

import java.util.List;

/**
 * A row of an item's tags, one label each.
 */
public class ClipLabels extends LinearLayout {
    public ClipLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the labels; highlighted ones carry the server's <em> marks of the matched words.
     */
    public void setLabels(Context context, List<String> labels, boolean highlighted) {
        removeAllViews();
        for (String label : labels) {
            TextView view = new TextView(context);
            view.setPadding(0, 0, 16, 0);
            if (highlighted) {
                SpannableHelper.setHighlightText(view, label);
            } else {
                view.setText(label);
            }
            addView(view);
        }
    }
}
