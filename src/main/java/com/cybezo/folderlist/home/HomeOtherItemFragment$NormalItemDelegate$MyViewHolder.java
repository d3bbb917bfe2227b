/*
 * Holds one text row of the downloaded-files/trash list: the title TextView is filled through its
 * ViewBind annotation, and the same divider drawable is returned for every position to the list's
 * divider decoration.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListDividerItemDecoration;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

class HomeOtherItemFragment$NormalItemDelegate$MyViewHolder extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(R.id.depart_name)
    TextView title;
    private Drawable divider;

    public HomeOtherItemFragment$NormalItemDelegate$MyViewHolder(View itemView) {
        super(itemView);
        // Binding has to run before bindTitle is called, because until then the title field is not
        // set.
        ViewBinder.bind(this, itemView);
        divider = ContextCompat.getDrawable(itemView.getContext(), R.drawable.item_divider_default_v2);
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }

    public void bindTitle(String text) {
        title.setText(text);
    }
}
