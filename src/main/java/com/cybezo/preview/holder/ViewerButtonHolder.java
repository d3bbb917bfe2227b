/*
 * Binds a preview screen's bottom buttons (more, share, comment and frequently used) to the
 * displayed item and forwards their taps to one listener. Callers call bindViews first and then
 * setItem. setItem records the item, shows its comment count, installs a click handler on each
 * present button, dims share and comment by permission, and tints the frequently used icon. Each
 * tap sends the listener the view, a localized label and a fixed index: 0 for frequently used, 1
 * comment, 2 share, 3 more. Any view field stays null when the layout lacks it, so every use of
 * one is guarded.
 */
package com.cybezo.preview.holder;

import adapterdelegates.ItemClickListener;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.permission.Permissions;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.utils.ViewUtils;
import com.cybezo.xmut.R;

public class ViewerButtonHolder {
    @ViewBind(R.id.more)
    private View more;

    @ViewBind(R.id.share)
    private View share;

    @ViewBind(R.id.comment_count)
    private TextView comments_count;

    @ViewBind(R.id.common_use)
    private View commonUse;

    @ViewBind(R.id.comment)
    private View comment;

    @ViewBind(R.id.common_use_image)
    private ImageView commonUseImage;
    /**
     * Receives every button tap; while it is null, taps do nothing.
     */
    ItemClickListener<String> clickListener;
    protected BaseActivity activity;
    /**
     * Item last passed to setItem, possibly null; the click handlers and updatePermissions read it
     * when they run, not when they were set up.
     */
    protected BaseItem currentItem;

    public ViewerButtonHolder(BaseActivity activity) {
        this.activity = activity;
    }

    public void dispatchActivityUpdate() {
        activity.refresh();
    }

    /**
     * Shows the count only when it is positive: 3 shows "3", while 0 or a negative value hides the
     * badge as GONE, so it takes no layout space.
     */
    public void setCommentsCount(int comment) {
        if (comments_count == null)
            return;
        if (comment > 0) {
            comments_count.setText(String.valueOf(comment));
            comments_count.setVisibility(View.VISIBLE);
        } else
            comments_count.setVisibility(View.GONE);
    }

    public void setClickListener(ItemClickListener<String> clickListener) {
        this.clickListener = clickListener;
    }

    public void bindViews(View rootView) {
        ViewBinder.bind(this, rootView);
    }

    public void setItem(final BaseItem item) {
        // Stored before the null check, so passing null clears the item but leaves listeners,
        // alpha and icons as they were.
        currentItem = item;
        if (item == null)
            return;
        onItemBound(item);
        if (item instanceof FileItem) {
            setCommentsCount(((FileItem) item).getComments_count());
        }
        // Handlers are recreated on every call and hold this holder rather than the item, so they
        // read whichever item is current when tapped.
        setClickListeners();
        updatePermissions(item.parsePermissions());
        if (commonUseImage != null) {
            if (item.is_frequently_used) {
                ViewUtils.setTintedImage(commonUseImage, R.drawable.vector_preview_generaled, R.color.color_12);
            } else {
                ViewUtils.setTintedImage(commonUseImage, R.drawable.vector_preview_general, R.color.preview_bottom_button_color);
            }
        }

    }

    /**
     * Alpha 1 looks enabled and 0.3 looks dimmed, but the buttons take clicks either way. Share
     * needs the share permission in the argument and the item's share flag off; comment checks the
     * current item's own parsed permissions, not the argument. Both read currentItem, so a
     * non-null item must already be stored by setItem.
     */
    public void updatePermissions(Permissions[] permissions) {
        if (share != null) {
            if (PermissionsManager.canShare(permissions) && !currentItem.is_share_disabled) {
                share.setAlpha(1f);
            } else {
                share.setAlpha(0.3f);
            }
        }
        if (comment != null) {
            if (!PermissionsManager.canCreateComment(currentItem.parsePermissions())) {
                comment.setAlpha(0.3f);
            } else {
                comment.setAlpha(1f);
            }
        }
    }

    public BaseItem getItem() {
        return currentItem;
    }

    public void onItemBound(BaseItem item) {
        // Intentionally does nothing.
        if (share != null && item != null) {
        }
    }

    protected void setClickListeners() {
        if (commonUse != null) {
            commonUse.setOnClickListener(new CommonUseClick(this));
        }
        if (comment != null) {
            comment.setOnClickListener(new CommentClick(this));
        }

        if (share != null) {
            share.setOnClickListener(new ShareClick(this));
        }

        if (more != null) {
            more.setOnClickListener(new MoreClick(this));
        }

    }

    static class CommonUseClick implements View.OnClickListener {
        final ViewerButtonHolder holder;

        CommonUseClick(ViewerButtonHolder viewerButtonHolder) {
            this.holder = viewerButtonHolder;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.clickListener != null) {
                // The label is chosen at tap time: a frequently used item sends the remove label,
                // any other item the set-as label.
                this.holder.clickListener.onItemClick(v, this.holder.activity.getString(this.holder.currentItem.is_frequently_used ? R.string.delete_common_use : R.string.set_as_common_use), 0);
            }
        }
    }

    static class CommentClick implements View.OnClickListener {
        final ViewerButtonHolder holder;

        CommentClick(ViewerButtonHolder viewerButtonHolder) {
            this.holder = viewerButtonHolder;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.clickListener != null) {
                this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.comment), 1);
            }
        }
    }

    static class ShareClick implements View.OnClickListener {
        final ViewerButtonHolder holder;

        ShareClick(ViewerButtonHolder viewerButtonHolder) {
            this.holder = viewerButtonHolder;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.clickListener != null) {
                this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.share), 2);
            }
        }
    }

    static class MoreClick implements View.OnClickListener {
        final ViewerButtonHolder holder;

        MoreClick(ViewerButtonHolder viewerButtonHolder) {
            this.holder = viewerButtonHolder;
        }

        @Override
        public void onClick(View v) {
            if (this.holder.clickListener != null) {
                this.holder.clickListener.onItemClick(v, this.holder.activity.getString(R.string.more), 3);
            }
        }
    }
}
