/*
 * Shows recently used items grouped under date headers. groupDisplayList asks titleForDate for
 * each RecentItem's header text and priority, and treats TitleElement objects as headers. The
 * constructor stores the context that titleForDate reads, then registers the display list and the
 * title and divider delegates. Items are found by file id with a linear scan, so that a matching
 * RecentItem can be refreshed or given its FileItem.
 */
package com.cybezo.folderlist.adapters;

import adapterdelegates.display.GroupDisplayList;

import android.content.Context;

import com.cybezo.baseutils.TimeUtils;
import com.cybezo.folderlist.adapters.element.DividerElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.RecentItem;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class RecentListNewAdapter extends EmptyableListDelegationAdapter<Serializable> {
    /**
     * Only RecentItem objects get a group title. For priority, TitleElement ranks 0, a RecentItem
     * takes its date bucket's priority and any other object ranks -1.
     */
    private GroupDisplayList<Serializable> groupDisplayList = new GroupDisplayList<Serializable>() {
        @Override
        public String title(Serializable item) {
            if (item instanceof RecentItem) {
                return titleForDate((RecentItem) item).mHeader;
            }

            return null;
        }

        @Override
        public boolean isDisplayItem(Serializable item) {

            return true;
        }

        @Override
        public int comparePriority(Serializable item) {
            if (item instanceof TitleElement) {
                return 0;
            } else if (item instanceof RecentItem) {
                return titleForDate((RecentItem) item).getPriority();
            } else {
                return -1;
            }
        }

        @Override
        protected boolean isHeader(Serializable obj) {
            return obj instanceof TitleElement;
        }
    };

    /**
     * getLast_used is in seconds, so it is scaled to milliseconds before daysBetween. The buckets
     * are: zero or fewer days is today, 1 is yesterday, 2 to 7 is within a week, 8 to 30 is within
     * 30 days, and older items get a year/month label. Example: last used 10 days ago gives days
     * 10, which is past the 7 limit, so it gets the 30-day title.
     */
    private TitleElement titleForDate(RecentItem recentItem) {
        Long l = recentItem.getLast_used();
        long time = System.currentTimeMillis();
        int days = TimeUtils.daysBetween(l * 1000, time);
        TitleElement title;
        if (days <= 0)
            title = new TitleElement(context.getString(R.string.today));
        else if (days <= 1)
            title = new TitleElement(context.getString(R.string.yesterday));
        else if (days <= 7)
            title = new TitleElement(context.getString(R.string.in_week));
        else if (days <= 30)
            title = new TitleElement(context.getString(R.string.in_30_days));
        else
            title = new TitleElement(formatMonth(l));
        return title;
    }


    private Context context;

    public RecentListNewAdapter(Context context) {

        this.context = context;
        a(groupDisplayList);
        a(new TitleElementDelegate(context));
        a(new DividerElementDelegate(context));
    }

    /**
     * Returns the first RecentItem with the given file id, or null when none matches; elements
     * that are not a RecentItem are skipped.
     */
    public RecentItem findRecentItemByFileId(long fileId  ){
        for (Serializable serializable : c()){
            if(serializable instanceof RecentItem && ((RecentItem) serializable).getFileId() == fileId){
                return (RecentItem) serializable;
            }
        }
        return null;
    }
    public  void updateRecentItem(BaseItem baseItem){
        RecentItem recentItem = findRecentItemByFileId(baseItem.getItemId()) ;
        if(recentItem != null){
            a(recentItem);
        }
    }

    /**
     * Sets the file item on the existing RecentItem before passing it to b; nothing happens when
     * no RecentItem has that id.
     */
    public void attachFileItem(FileItem fileItem) {
        RecentItem recentItem = findRecentItemByFileId(fileItem.getItemId());
        if(recentItem != null){
            recentItem.setFileItem(fileItem);
            b(recentItem);
        }
    }
    /**
     * Takes seconds, like getLast_used, and multiplies by 1000 because SimpleDateFormat formats a
     * millisecond value.
     */
    private String formatMonth(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM", Locale.getDefault());
        return simpleDateFormat.format(time * 1000);

    }


    /**
     * Checks the size of groupDisplayList, not the adapter's item count.
     */
    @Override
    public boolean isListEmpty() {
        return groupDisplayList.size() == 0;
    }
}
