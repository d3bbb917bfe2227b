/*
 * Binds one file or folder search hit to its row views. It shows the highlighted name or the plain
 * name, date, thumbnail, path and an encryption icon. It also shows creator or modifier hints, the
 * highlighted description and content, the hit count and the tags. Each optional part is hidden
 * when its data is missing, so a reused row never keeps text from an earlier hit.
 */
package com.cybezo.search.file;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.folderlist.holder.BaseItemHolder;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.folderlist.tag.ClipLabels;
import com.cybezo.model.item.ActionStatus;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.AutoFitPathTextView;
import com.cybezo.xmut.R;

public final class FileSearchInfoHolder extends BaseItemHolder {


    @ViewBind(R.id.searchContent)
    private TextView mSearchContent;

    @ViewBind(R.id.album_name)
    private TextView mItemName;

    @ViewBind(R.id.album_thumb)
    private ImageView mThumberImage;

    @ViewBind(R.id.album_date)
    private TextView mItemData;

    @ViewBind(R.id.hit_desc)
    private TextView hitDesc;

    @ViewBind(R.id.album_path)
    private AutoFitPathTextView itemPath;

    @ViewBind(R.id.hintName)
    private TextView mHintName;

    @ViewBind(R.id.hintContent)
    private TextView hintContent;

    @ViewBind(R.id.iv_download_tag)
    public ImageView downloadTag;

    @ViewBind(R.id.iv_anti_virus)
    public ImageView iv_anti_virus;

    @ViewBind(R.id.label)
    private ClipLabels labels;

    private Context context;
    private SearchItem searchItem;

    public FileSearchInfoHolder(Context context, View rootView) {
        super(rootView);
        this.context = context;
        ViewBinder.bind(this, rootView);
    }

    public void bindDate(BaseItem boxItem) {
        ItemHolderTools.showDate(context, boxItem, mItemData);
    }

    public void bindDownloadTag(BaseItem boxItem, UserInfo userInfo, ItemHolderTools.OfflineRunnable btnClickListener) {
        // Layouts without a download tag view skip the offline tag.
        if (downloadTag != null)
            ItemHolderTools.bindOfflineTag(context, userInfo, boxItem, downloadTag, btnClickListener);
    }

    public void bind(SearchItem boxItem) {
        searchItem = boxItem;
        BaseItem item = boxItem.getItem();
        // When the server sent a highlighted name it is rendered with highlight spans; otherwise
        // the plain item name is shown.
        if (boxItem.getHighlighted_name() != null) {
            SpannableHelper.setHighlightText(mItemName, boxItem.getHighlighted_name());
        } else {
            mItemName.setText(item.getName());
        }
        bindDate(item);

        ItemHolderTools.loadThumbnail(context, item, mThumberImage);
        ItemHolderTools.showPath(context, item, itemPath);
        iv_anti_virus.setVisibility(item.is_encrypted ? View.VISIBLE : View.GONE);
        if (searchItem.getAction_user() != null) {
            // The hint reads as "created by" when the action type equals the created enum's name
            // and as "modified by" for any other type.
            String hintName = ActionStatus.ActionType.created.name().equals(searchItem.getAction_type()) ?
                    context.getString(R.string.search_hit_names_create, searchItem.getAction_user()) :
                    context.getString(R.string.search_hit_names_modify, searchItem.getAction_user());

            mHintName.setVisibility(View.VISIBLE);

            SpannableHelper.setHighlightText(mHintName, hintName);
        } else {
            mHintName.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(searchItem.highlighted_description)) {
            hitDesc.setVisibility(View.GONE);
        } else {
            hitDesc.setVisibility(View.VISIBLE);
            // The description is shown with the localized label and a colon in front, and
            // highlighting is applied to the whole joined string.
            SpannableHelper.setHighlightText(hitDesc, context.getString(R.string.description) + context.getString(R.string.colon) + searchItem.highlighted_description);
        }
        // The content view may be absent from the layout, so it is checked for null before use.
        if (mSearchContent != null) {
            if (boxItem.getContent() != null) {
                mSearchContent.setVisibility(View.VISIBLE);
                SpannableHelper.setHighlightText(mSearchContent, boxItem.getContent());
            } else {
                mSearchContent.setVisibility(View.GONE);
            }
        }

        if (searchItem.getHit_num() > 0) {
            String hitNumber = context.getString(R.string.search_hit_numbers, String.valueOf(searchItem.getHit_num()));
            hintContent.setVisibility(View.VISIBLE);
            // The whole hit-count string is passed as both text and highlight target, so all of it
            // is highlighted.
            hintContent.setText(SpannableHelper.highlight(hitNumber, hitNumber, SpannableHelper.HIGHLIGHT));

        } else {
            hintContent.setVisibility(View.GONE);
        }



        // Tags are shown only when the hit has highlighted tags. The same test makes
        // FileSearchFragment log a click as "tag".
        if (!CollectionUtils.isCollectionEmpty(searchItem.highlighted_tags)) {
            labels.setVisibility(View.VISIBLE);
            labels.setLabels(context, searchItem.highlighted_tags, true);
        } else {
            labels.setVisibility(View.GONE);
        }
    }
}
