/*
 * Wraps the personal folder page in a three-tab layout. The inherited file list goes into the
 * folder_files container, and the collaborator and feed pages are child fragments in tab_content.
 * Tab tags link the parts: the files tab's tag is the empty string and the others carry a TAG
 * name. showTab uses that tag both to toggle the two containers and as the fragment tag for
 * finding or creating a page. The overridden getters give the parent class the folder's id, name
 * and location from ItemInfo, with SpaceType all.
 */
package com.cybezo.folderlist.folderpage.folderdetail;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.folderlist.folderpage.feed.FeedListFragment;
import com.cybezo.framework.tab.TabPageInterface;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FolderItem;
import com.cybezo.xmut.R;

/**
 * A folder's page (argument ItemInfo) in three tabs: its items, opened as the personal space's
 * are, its collaborators and its activity feeds; folder_detail_default_type names the tab it
 * opens on (the items by default).
 */
public class FolderDetailFragment extends PersonalFolderFragment {
    /**
     * The folder detail page's tabs, named in folder_detail_default_type to open it on one of them.
     */
    public enum TAG {
        collab, feed
    }

    private View filesView;
    private View tabContent;

    /**
     * Reads the argument on every call rather than caching it; anything other than a FolderItem
     * makes the cast throw.
     */
    private FolderItem folder() {
        return (FolderItem) getArguments().getSerializable("ItemInfo");
    }

    @Override
    protected long getFolderId() {
        return folder().id;
    }

    @Override
    protected SpaceType getSpaceType() {
        return new SpaceType(SpaceType.Type.all);
    }

    @Override
    protected String getTitle() {
        return folder().name;
    }

    @Override
    protected SpaceLocation getSpaceLocation() {
        return new SpaceLocation(folder());
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.folder_detail_tabs, null);
        filesView = view.findViewById(R.id.folder_files);
        tabContent = view.findViewById(R.id.tab_content);
        ((ViewGroup) filesView).addView(super.createView(inflater, savedInstanceState));
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.layout_tab);
        // The empty tag marks the files tab, and showTab treats an empty tag as "show the files
        // view".
        tabLayout.addTab(tabLayout.newTab().setText(R.string.File).setTag(""));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.collaber_title).setTag(TAG.collab.name()));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.feeds).setTag(TAG.feed.name()));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab((String) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The listener is already attached, so selecting a tab here runs showTab. For example,
        // "feed" selects the third tab and creates the feed page. The default "" matches the files
        // tab, which is selected already as the first tab added, so reselecting it does nothing.
        String type = getArguments().getString("folder_detail_default_type", "");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (type.equals(tabLayout.getTabAt(i).getTag())) {
                tabLayout.getTabAt(i).select();
            }
        }
        return view;
    }

    /**
     * Shows the items (empty tag) or the tab's page, made on its first showing; the pages shown
     * and left are told so.
     */
    void showTab(String tag) {
        filesView.setVisibility(tag.isEmpty() ? View.VISIBLE : View.GONE);
        tabContent.setVisibility(tag.isEmpty() ? View.GONE : View.VISIBLE);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (TAG each : TAG.values()) {
            Fragment page = getChildFragmentManager().findFragmentByTag(each.name());
            // Each existing page other than the requested one is hidden and told so; with the
            // empty tag, both pages are hidden.
            if (page != null && !each.name().equals(tag)) {
                transaction.hide(page);
                ((TabPageInterface) page).setPageVisible(false);
            }
        }
        if (!tag.isEmpty()) {
            Fragment page = getChildFragmentManager().findFragmentByTag(tag);
            if (page == null) {
                // Any tag other than collab makes a FeedListFragment. Both pages get this
                // fragment's arguments, so each reads the same ItemInfo.
                page = TAG.collab.name().equals(tag) ? new FolderCollaberFragment() : new FeedListFragment();
                page.setArguments(getArguments());
                transaction.add(R.id.tab_content, page, tag);
            } else {
                transaction.show(page);
            }
            ((TabPageInterface) page).setPageVisible(true);
        }
        // Unlike commit, this does not throw if the state was already saved, but then the change
        // may be missing when the page is restored.
        transaction.commitAllowingStateLoss();
    }
}
