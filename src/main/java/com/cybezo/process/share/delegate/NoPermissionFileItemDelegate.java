/*
 * Renders a BaseItem as a plain file row in a RecyclerView list. onCreateViewHolder inflates the
 * file_item layout into a FileInfoHolder, and onBindViewHolder casts the item and passes it to
 * bindItem. bindItem fills the name, date and thumbnail, applies a shared divider and hides the
 * row menu.
 */
package com.cybezo.process.share.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cybezo.folderlist.holder.FileInfoHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.item.BaseItem;
import com.cybezo.xmut.R;

import java.util.List;

public class NoPermissionFileItemDelegate extends ListAdapterDelegate {
    private Context context;
    private Drawable divider;
    private long versionId = -1;

    public NoPermissionFileItemDelegate(Context context, long versionId) {
        this.context = context;
        // The divider drawable is loaded once here and reused by every holder this delegate binds.
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        this.versionId = versionId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params and leaves attaching it to the RecyclerView.
        return new FileInfoHolder(context, LayoutInflater.from(context).inflate(R.layout.file_item, parent, false));
    }

    protected void bindItem(BaseItem item, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        FileInfoHolder fileHolder = (FileInfoHolder) holder;
        fileHolder.album_name.setText(item.getName());
        ItemHolderTools.showDate(context, item, fileHolder.album_date);
        // The tree's thumbnail loader shows the type icon; a file version's own thumbnail waits
        // for a loader that takes the version.
        ItemHolderTools.loadThumbnail(context, item, fileHolder.album_thumb);
        fileHolder.setDivider(divider);
        // The row menu is hidden on every bind, so these rows offer no per-item actions.
        fileHolder.setMenuVisible(false);
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindItem((BaseItem) item, position, holder, payloads);
    }
}
