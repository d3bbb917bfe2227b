/*
 * Keeps each list section as a headless Fragment registered in a FragmentManager under a prefixed
 * tag, so sections are found again by tag rather than held as instances. addItem records only a
 * class, arguments and optional parent tag. attach later reuses a fragment already in the manager,
 * a preset instance or a new one built from the class, adds them in one synchronous transaction
 * and hands each the list. clear removes them all in one transaction.
 */
package com.cybezo.widget.mixedlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cybezo.widget.mixedlist.MixedRecyclerView.ItemInfo;

/**
 * 使用 Fragment 进行复合布局
 */

public class FragmentMixedManager extends MixedManager {

    private final FragmentManager fragmentManager;

    public FragmentMixedManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Both lookup and add go through this method, so the prefix must stay identical in each; tag
     * "hot" becomes "MIXED_RECYCLER_hot".
     */
    private String getFragmentTag(String tag) {
        return "MIXED_RECYCLER_" + tag;
    }

    @Override
    public MixedListItemInterface findItem(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(getFragmentTag(tag));
        // A fragment found under the tag that does not implement MixedListItemInterface is treated
        // as absent.
        return fragment instanceof MixedListItemInterface ? (MixedListItemInterface) fragment : null;
    }

    @Override
    protected void clear() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (ItemInfo info : items) {
            MixedListItemInterface item = findItem(info.tag);
            if (item instanceof Fragment) {
                ft.remove((Fragment) item);
            }
        }
        // Committed at once, so later findItem calls no longer see the removed fragments; it is
        // allowed even after the host state was saved.
        ft.commitNowAllowingStateLoss();
    }

    @Override
    protected void attach(Context context, MixedListInterface mixedListInterface) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (ItemInfo info : items) {
            String tag = getFragmentTag(info.tag);
            // Lookup order: a fragment already in the manager wins, then the instance stored in
            // the ItemInfo, then a new one created from itemClass.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment == null && info.getItem() != null && info.getItem() instanceof Fragment) {
                fragment = (Fragment) info.getItem();
            }
            if (fragment == null) {
                fragment = Fragment.instantiate(context, info.itemClass.getName());
            }
            if (!fragment.isAdded()) {
                fragment.setArguments(info.args);
                // Added without a container id, so the fragment has no place in the layout; its
                // rows reach the screen through the adapter's view holders.
                ft.add(fragment, tag);
            } else {
                if (!fragment.isDetached()) {
                    ft.attach(fragment);
                }
            }
            if (fragment instanceof MixedListItemInterface) {
                ((MixedListItemInterface) fragment).setMixedList(mixedListInterface);
            }
        }
        // commitNow makes the fragments findable by tag before this returns, which setup2 relies
        // on when it calls findItem right after attach.
        ft.commitNow();
    }

    public void addItem(Class<?> itemClass, String tag) {
        addItem(itemClass, tag, null);
    }

    public void addItem(Class<?> itemClass, String tag, Bundle args) {
        addItem(itemClass, tag, args, null);
    }


    /**
     * @param parentTag 指定上一级数据的tag，当上一级数据为空时本条数据也不进行显示
     */
    public void addItem(Class<?> itemClass, String tag, Bundle args, String parentTag) {
        // Only the class is stored; the fragment itself is created in attach.
        ItemInfo info = new ItemInfo(tag, itemClass, args, parentTag);
        items.add(info);
    }
}
