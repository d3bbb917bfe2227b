/*
 * Holds the views of one external-collaborator row and fills them from either an ExternalCoactor
 * or a BookMarkItem. The constructor binds the annotated fields through ViewBinder. Each view is
 * null-checked, so layouts that omit a view still bind. bindBookMark shows a no-permission row for
 * forbidden bookmarks and otherwise converts the bookmark into an ExternalCoactor and reuses
 * bindCoactor. The divider set by the delegate is returned to ListDividerItemDecoration whatever
 * the position.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListDividerItemDecoration;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

public class ExternalCoactorItemHolderV2 extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    @ViewBind(R.id.depart_name)
    private TextView mDepartName;
    @ViewBind(R.id.depart_info)
    private TextView mDepartInfo;
    @ViewBind(R.id.company_icon)
    private ImageView mCompanyIcon;

    private Drawable divider;

    public ExternalCoactorItemHolderV2(View itemView) {
        super(itemView);
        ViewBinder.bind(this, itemView);
    }

    @Override
    public Drawable getDivider(int position) {
        // The position is ignored; every row gets the same divider that was last passed to
        // setDivider.
        return divider;
    }

    public void setDivider(Drawable divider) {
        this.divider = divider;
    }

    public void bindCoactor(final DataTypes.ExternalCoactor item) {
        if (mDepartName != null) {
            mDepartName.setText(item.getName());
        }
        if (mDepartInfo != null) {
            // Forced visible on each bind because a recycled view may have had it hidden.
            mDepartInfo.setVisibility(View.VISIBLE);
            final int count = item.getFolderCount();
            // A zero or negative count shows the empty-folder text; for example, count 3 is
            // formatted into the folder_counts string instead.
            if (count <= 0) {
                mDepartInfo.setText(R.string.folder_empty);
            } else {
                mDepartInfo.setText(itemView.getResources().getString(R.string.folder_counts, count));
            }
        }
        if (mCompanyIcon != null) {
            // A non-null user field marks the row as a person; otherwise it is treated as an
            // enterprise.
            if (item.user != null) {
                mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_user);
            } else {
                mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_enterprise);
            }
        }
    }

    public void bindBookMark(final BookMarkItem item) {
        // Forbidden bookmarks carry only a name and a type, so the row is filled directly instead
        // of building an ExternalCoactor.
        if (item.isForbidden()) {
            if (mDepartName != null) {
                mDepartName.setText(item.getItem_name());
            }
            if (mDepartInfo != null) {
                mDepartInfo.setText(R.string.has_no_permission_or_has_been_deleted);
            }
            if (mCompanyIcon != null) {
                // Only the enterprise and user types set an icon; for any other type the icon is
                // left as it was.
                if (item.isType(BookMarkType.enterprise)) {
                    mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_enterprise);
                } else if (item.isType(BookMarkType.user)) {
                    mCompanyIcon.setImageResource(R.drawable.vector_item_icon_external_user);
                }
            }
        } else {
            // Accessible bookmarks are wrapped in an ExternalCoactor built from the bookmark's
            // enterprise and user, and then use the normal row binding.
            bindCoactor(new DataTypes.ExternalCoactor(item.getEnterprise(), item.getUser()));
        }
    }
}
