/*
 * Holds the views of a file or folder row for callers to fill in. ViewBinder fills the annotated
 * fields from itemView after the base holder is built. The base holder's setMoreClickListener
 * wires the tap on "more"; this class only shows or hides that button.
 */
package com.cybezo.folderlist.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

/**
 * A file or folder row (layout file_item): its thumbnail, name, date line and "more" button.
 */
public class FileInfoHolder extends BaseItemHolder {
    @ViewBind(R.id.album_thumb)
    public ImageView album_thumb;
    @ViewBind(R.id.album_name)
    public TextView album_name;
    @ViewBind(R.id.album_date)
    public TextView album_date;

    public FileInfoHolder(Context context, View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    public void setMenuVisible(boolean visible) {
        // Unlike setMoreClickListener, this does not check for a missing view, so the row layout
        // must contain one with id more.
        itemView.findViewById(R.id.more).setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
