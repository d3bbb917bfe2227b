/*
 * Keeps recently used items in the RecentItem table through CoreData. The shared instance is
 * created on the first getInstance call, and the context passed then is not stored, so every later
 * call returns that same instance whatever context it passes.
 */
package com.cybezo.coredata;

import android.content.Context;

import com.zenverel.core.CoreData;
import com.cybezo.listfilter.FilterList;
import com.cybezo.model.item.RecentItem;

import java.util.List;

/**
 * 最近使用
 */
public class RecentUseService {


    private static RecentUseService instance = null;

    protected RecentUseService(Context context) {
    }

    public static synchronized RecentUseService getInstance(Context context) {
        if (instance == null) {
            instance = new RecentUseService(context);
        }
        return instance;
    }

    public List<RecentItem> listRecent(int maxCount){
        // Returns at most maxCount items, latest last_used first, after passing them through
        // FilterList.
        return FilterList.filter(CoreData.getInstance().dao(RecentItem.class).query().orderByDesc("last_used").limit(maxCount).list(),new FilterList.Filter<RecentItem>(){

            @Override
            public boolean isRequired(RecentItem recentItem) {
                return true || recentItem.getLast_used() <= System.currentTimeMillis();
            }
        });
    }

    public void clear() {
        CoreData.getInstance().dao(RecentItem.class).deleteAll();
    }

    /**
     * With removeAll the table is emptied first, so only the given items are written after the
     * clear; otherwise they go in alongside existing rows through replace.
     */
    public void saveRecent(List<RecentItem> items, boolean removeAll) {
        if (removeAll) {
            clear();
        }
        CoreData.getInstance().dao(RecentItem.class).replace(items);
    }

}
