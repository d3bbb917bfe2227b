package com.cybezo.folderlist.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * The "show all / show less" row: its text with an arrow pointing up when expanded, down when not.
 */
public class ExpandArrowItemHolder extends RecyclerView.ViewHolder {
    @ViewBind(R.id.title)
    TextView title;

    public ExpandArrowItemHolder(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    /**
     * A null colour keeps the layout's.
     */
    public void bind(String text, boolean expand, Integer textColor) {
        title.setText(text);
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, expand ? R.drawable.vector_arrow_up : R.drawable.vector_arrow_down, 0);
        if (textColor != null) {
            title.setTextColor(textColor);
        }
    }
}
