/*
 * Previews a file in one of three modes picked from the launching intent's extras: review mode
 * when review_id is above zero, version mode when a FileOriginVersion is present, or the inherited
 * plain mode. onCreate reads the extras and sets the converted preview item before calling
 * super.onCreate, so the base setup starts from that item. Afterwards reviewId and fileVersion
 * steer page loading, the adapter choice and the preview request, and the title gets a
 * "V<version>" badge span.
 */
package com.cybezo.preview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.decoder.thumb.PreviewItemViewHolder;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.imagecache.ImageSize;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.preview.imagegrid.PreviewThumbGridAdapter;
import com.cybezo.preview.page.BasePreviewFragment;
import com.cybezo.preview.page.PreviewPageFragment;
import com.cybezo.widget.view.DrawableBackgroundSpan;

public class SimpleBrowserActivity extends PreviewBrowserActivity {
    long reviewId;
    private ReviewFileItem reviewItem;
    DataTypes.FileVersion fileVersion;

    @Override
    protected void loadPreviewPages() {
        // In review or version mode nothing is loaded here; only plain mode reaches the base page
        // loading.
        if (reviewId > 0 || fileVersion != null) {
            return;
        }
        super.loadPreviewPages();
    }

    @Override
    protected RecyclerView.Adapter createAdapter(Context ctx, FileItem fileItem, ImageSize size, PreviewItemViewHolder.OnItemClickListener listener) {
        // The thumbnail grid is used only in review mode and only when the file cache supports
        // thumbnails for this file. It is filled with the item manager's current items; every
        // other case gets the base adapter.
        if (reviewId > 0 && CybezoFileCache.isThumbnailSupported(fileItem)) {
            PreviewThumbGridAdapter adapter = new PreviewThumbGridAdapter(ctx, size, reviewId, listener);
            adapter.setItems(itemManager.getItems());
            return adapter;
        }
        return super.createAdapter(ctx, fileItem, size, listener);
    }

    @Override
    protected void updateTitle(String title, int pageCount, int currentPage) {
        ActionLayoutManager actionHelper = getActionLayoutManager();
        // fileVersion wins over reviewItem when both are set. Example: version 3 and title "a.pdf"
        // give "V3 a.pdf", with the badge span over characters 0 to 2. The end index is exclusive,
        // so the space and title stay unstyled.
        if (fileVersion != null) {
            String text = "V" + fileVersion.version;
            DrawableBackgroundSpan span = new DrawableBackgroundSpan.Config(getContext()).setTextSize(15).setPadding(2).build();
            SpannableString spannableString = new SpannableString(text + " " + title);
            spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            actionHelper.setTitle(spannableString);
        }else if (reviewItem != null && !reviewItem.isYiqixie()) {
            String text = "V" + reviewItem.version;
            DrawableBackgroundSpan span = new DrawableBackgroundSpan.Config(getContext()).setTextSize(15).setPadding(2).build();
            SpannableString spannableString = new SpannableString(text + " " + title);
            spannableString.setSpan(span, 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            actionHelper.setTitle(spannableString);
        } else {
            super.updateTitle(title, pageCount, currentPage);
        }

    }

    @Override
    protected void onItemChanged(boolean canDelete, BaseItem changedItem) {
        // canDelete is forced to false whatever the caller passed.
        super.onItemChanged(false, changedItem);
    }

    @Override
    public LoadPreviewRequest getPreviewRequest(FileItem fileItem) {
        // A positive reviewId takes precedence over fileVersion when both are present.
        if (reviewId > 0) {
            return LoadPreviewRequest.getPreviewInstance(fileItem, reviewId);
        } else if (fileVersion != null) {
            return LoadPreviewRequest.getPreviewInstance(fileVersion, fileItem);
        } else {
            return super.getPreviewRequest(fileItem);
        }
    }

    @Override
    protected BasePreviewFragment createPageFragment(int position) {
        return new PreviewPageFragment();
    }

    @Override
    protected boolean isPreviewEnabled() {
        return true;
    }

    @Override
    public void onFileClick(FileItem fileItem) {
        // A file click is handled exactly like a page click.
        handlePageClick();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The -1 default keeps review mode off when the extra is missing. With no extras at
            // all, reviewId stays at the field's default of 0, which also fails the > 0 checks.
            reviewId = extras.getLong("review_id", -1);
            fileVersion = (DataTypes.FileVersion) extras.getSerializable("FileOriginVersion");
            reviewItem = (ReviewFileItem) extras.getSerializable("review_item");
        }
        if (fileVersion != null) {
            setPreviewItem(fileVersion.convertItem());
        }
        // If both extras are present, the review item is set second and replaces the version item.
        if (reviewItem != null) {
            setPreviewItem(reviewItem.convertToOriginFileItem());
        }
        super.onCreate(savedInstanceState);
    }

}
