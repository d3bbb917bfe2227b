/*
 * Fills a blank-page row from a VerticalEmptyDelegate.Element. The row has an optional image, a
 * main line and a sub line, each hidden when empty, and optional text sizes in sp.
 */
package com.cybezo.folderlist.adapters.element;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

class VerticalEmptyDelegate$MyViewHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.blank_image)
    private ImageView icon;
    @ViewBind(R.id.blank_text)
    private TextView content;
    @ViewBind(R.id.blank_sub_text)
    private TextView subContent;

    public VerticalEmptyDelegate$MyViewHolder(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    public void bind(VerticalEmptyDelegate.Element element) {

        // A null image resource keeps whatever image the view already shows.
        if (element.imageRes != null) {
            icon.setImageResource(element.imageRes);
        }

        // Null or empty text hides the line instead of leaving an empty gap.
        if (!TextUtils.isEmpty(element.text)) {
            content.setVisibility(View.VISIBLE);
            content.setText(element.text);
        } else {
            content.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(element.subText)) {
            subContent.setVisibility(View.VISIBLE);
            subContent.setText(element.subText);
        } else {
            subContent.setVisibility(View.GONE);
        }

        // Sizes of 0 or less keep the current size, while a size of 14 sets 14 sp.
        if (element.textSize > 0) {
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.textSize);
        }

        if (element.subTextSize > 0) {
            subContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, element.subTextSize);
        }

    }
}
