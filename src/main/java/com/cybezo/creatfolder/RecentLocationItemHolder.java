/*
 * Holds the icon and name views of one location row and fills them from a SpaceLocation. The icon
 * comes from the first matching check, in order: a location inside a folder shows the icon for its
 * file type, then personal, collaboration, department and external spaces each show their own
 * drawable. If no check matches, the icon keeps whatever it showed before. The name is the
 * location's path name, built with the holder's context.
 */
package com.cybezo.creatfolder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.imagecache.ImageLoaderHelper;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.xmut.R;

public class RecentLocationItemHolder extends BaseItemHolder {
    public ImageView iconView;
    public TextView nameView;
    public Context context;
    /**
     * The last location passed to bind; read back when choosing the folder icon.
     */
    private SpaceLocation location;



    public RecentLocationItemHolder(Context context, View view) {
        super(view);
        this.context = context;
        // Both views must exist in the inflated layout, since findViewById returns null otherwise
        // and bind would fail on them.
        iconView = (ImageView) view.findViewById(R.id.selected_album_thumb);
        nameView = (TextView) view.findViewById(R.id.selected_name);
    }

    public void bind(SpaceLocation location) {
        this.location = location;
        if (location.isInFolder()) {
            iconView.setImageResource(ImageLoaderHelper.getFileIconResId(this.location.getFileType()));
        } else if (location.isPersionalSpace()) {
            this.iconView.setImageResource(R.drawable.vector_item_icon_internal_personal);
        } else if (location.isCollabSpace()) {
            this.iconView.setImageResource(R.drawable.vector_item_icon_internal_cooperation);
        } else if (location.isDepartmentSpace()) {
            this.iconView.setImageResource(R.drawable.vector_item_icon_internal_department);
        } else if (location.isExternalSpace()) {
            this.iconView.setImageResource(R.drawable.vector_item_icon_external_enterprise);
        }
        nameView.setText(location.getPathName(context));
    }

    /**
     * The chosen row is drawn in the selected state.
     */
    public void showSelected(boolean selected) {
        itemView.setSelected(selected);
    }
}
