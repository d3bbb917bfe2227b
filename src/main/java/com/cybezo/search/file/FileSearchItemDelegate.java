/*
 * Adapter delegate for SearchItem rows. Each row wraps a FileSearchInfoHolder inside a swipe
 * holder, and that holder's menu depends on the item's common-use flag and share permission.
 * Binding fills the content, sets the offline tag for files only and forwards the "more" button to
 * the listener supplied by FileSearchFragment.
 */
package com.cybezo.search.file;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.holder.holdertools.ItemHolderTools;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class FileSearchItemDelegate extends ListAdapterDelegate {

    private Drawable divider;
    protected OnSwipeMenuClickListener<SearchItem> swipeMenuClickListener;
    ItemClickListener<SearchItem> itemClickListener;
    private Context context;
    private UserInfo userInfo;

    public FileSearchItemDelegate(Context context) {
        this.context = context;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_space_folder_v2);
        // The current user is read once when the delegate is built and reused for every offline
        // tag bound later.
        userInfo = SettingProvider.getCurrentUser(context);
    }

    @Override
    protected Class getElementClass() {
        return SearchItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new SwipeViewHolder(context, parent, new FileSearchInfoHolder(context, LayoutInflater.from(context).inflate(R.layout.file_search_item, parent, false)));
    }

    /**
     * The first button always toggles common use, with its label chosen by the current flag. A
     * share button follows only when the parsed permissions allow sharing. If sharing is turned
     * off for the item the share button is still shown, but with disabled text color.
     */
    protected List<MenuItemBean> buildSwipeMenu(SearchItem item, int position) {
        List<MenuItemBean> menuItemBeans = new ArrayList<>();
        Resources res = context.getResources();
        BaseItem boxItem = item.getItem();
        menuItemBeans.add(new MenuItemBean(context.getString(boxItem.is_frequently_used() ? R.string.delete_common_use : R.string.set_as_common_use)).setTextColor(res.getColor(R.color.white)).setBgColor(res.getColor(R.color.swipe_button_bg_common_use)));
        if (PermissionsManager.canShare(boxItem.parsePermissions())) {
            @ColorInt
            int shareTextColor = ContextCompat.getColor(context, boxItem.is_share_disabled ? R.color.swipe_button_text_disable : R.color.swipe_button_text);
            menuItemBeans.add(new MenuItemBean(context.getString(R.string.share)).setTextColor(shareTextColor).setBgColor(ContextCompat.getColor(context, R.color.swipe_button_bg_share)));
        }

        return menuItemBeans;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<SearchItem> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    /**
     * The swipe menu is rebuilt on every bind, so it follows the item's current flags after
     * onItemsUpdated redraws the row.
     */
    protected void bindItem(final SearchItem boxItem, final int position, RecyclerView.ViewHolder baseViewHolder, List<Object> payloads) {
        SwipeViewHolder holder = (SwipeViewHolder) baseViewHolder;
        holder.setMenuItems(buildSwipeMenu(boxItem, position));
        if (swipeMenuClickListener != null) {
            holder.bindMenuClickListener(boxItem, swipeMenuClickListener);
        }

        FileSearchInfoHolder infoHolder = (FileSearchInfoHolder) holder.contentHolder;
        infoHolder.bind(boxItem);
        // Folders get no download state; only files show the offline tag
        if (!boxItem.getItem().isFolder()) {
            // Only files reach this cast, because folders are filtered out by the isFolder check
            // above.
            infoHolder.bindDownloadTag(boxItem.getItem(), userInfo, new ItemHolderTools.OfflineRunnable((FileItem) boxItem.getItem(), infoHolder.downloadTag, context));
        } else {
            // For folders the row is stored as the tag and the download view is hidden, so a
            // recycled file row does not show a stale offline tag.
            infoHolder.downloadTag.setTag(boxItem);
            infoHolder.downloadTag.setVisibility(View.GONE);
        }
        infoHolder.setMoreClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int index) {
                // Forwards the click with the row and position captured at bind time. It relies on
                // setItemClickListener having been called, which FileSearchFragment does before
                // adding the delegate.
                itemClickListener.onItemClick(view, boxItem, position);
            }
        });
        infoHolder.setDivider(divider);
    }

    public void setItemClickListener(ItemClickListener<SearchItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindItem((SearchItem) item, position, holder, payloads);
    }
}
