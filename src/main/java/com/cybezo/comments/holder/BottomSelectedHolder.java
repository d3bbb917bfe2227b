/*
 * Drives a bottom selection bar. The constructor binds the selected-count text and the done button
 * from the item view, and the setters then change their text, colour, click listeners and enabled
 * state. Each setter that touches a bound view checks it for null first, so a layout lacking
 * either view is tolerated. setConfirmEnabled and setViewVisible act on the inherited contentView
 * instead.
 */
package com.cybezo.comments.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class BottomSelectedHolder extends BaseItemHolder {
    @ViewBind(R.id.tv_selected_count)
    private TextView tv_selected_count;
    @ViewBind(R.id.done)
    private TextView done;
    private Context context;

    public BottomSelectedHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // Binding fills the @ViewBind fields; before it runs they are null, which is what the null
        // checks in the setters guard against.
        ViewBinder.bind(this, itemView);
    }

    public void setDoneClickListener(View.OnClickListener listener) {
        if (done != null) {
            done.setOnClickListener(listener);
        }
    }

    public void setDoneText(String str) {
        if (done != null) {
            done.setText(str);
        }
    }

    /**
     * With an empty label only the count is shown. Otherwise the count and label are concatenated,
     * e.g. "3" and " files" give "3 files", and the label span is coloured with color_4.
     */
    public void showSelectedCount(String count, String label) {
        if (tv_selected_count != null) {
            if (TextUtils.isEmpty(label)) {
                setSelectedCountText(count);
            } else {
                // highlights the label part of the combined text
                SpannableHelper.setHighlightText(tv_selected_count, label, count + label, ContextCompat.getColor(context, R.color.color_4));
            }
        }
    }

    public void setSelectedCountClickListener(View.OnClickListener listener) {
        if (tv_selected_count != null) {
            tv_selected_count.setOnClickListener(listener);
        }
    }

    public void setSelectedCountText(String str) {
        if (tv_selected_count != null) {
            tv_selected_count.setText(str);
        }
    }

    /**
     * Delegates to the inherited setButtonEnabled for the done view.
     */
    public void setDoneEnabled(boolean enabled) {
        setButtonEnabled(enabled, done);
    }

    /**
     * Enables or disables the content view and recolours the count text to match. Unlike
     * setDoneEnabled, it never calls anything on the done view itself.
     */
    public void setConfirmEnabled(boolean enabled) {
        contentView.setEnabled(enabled);
        if (enabled) {
            setSelectedCountColor(context.getResources().getColor(R.color.contact_bottom_select_textinfo_color_enable));
        } else {
            setSelectedCountColor(context.getResources().getColor(R.color.contact_bottom_select_textinfo_color_disable));
        }
    }

    public void setSelectedCountColor(int color) {
        if (tv_selected_count != null) {
            tv_selected_count.setTextColor(color);
        }
    }

    /**
     * Hiding uses GONE, so the bar gives up its layout space instead of leaving a gap.
     */
    public void setViewVisible(boolean isVisible) {
        contentView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
