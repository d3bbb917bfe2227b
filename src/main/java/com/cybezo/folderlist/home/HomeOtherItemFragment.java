/*
 * Fixed two-row list offering downloaded files and trash, with labels read from string resources.
 * A tap compares the tapped label with those same resources to choose which screen to open and
 * which analytics event to log.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.xmut.R;

import java.util.List;

public class HomeOtherItemFragment extends BaseMixedListDataFragment implements ItemClickListener<String> {
    @Override
    public Object getItem(int position) {
        // Position 0 is downloaded files; every other position returns trash, and with a count of
        // 2 that is only position 1.
        if (position == 0) {
            return getString(R.string.menu_downloaded_files);
        }
        return getString(R.string.menu_trash);
    }


    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        HomeOtherItemFragment$NormalItemDelegate delegate = new HomeOtherItemFragment$NormalItemDelegate(getContext());
        delegate.setOnItemClickListener(this);
        delegates.add(delegate);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public void onItemClick(View v, String str, int position) {
        // Routing is by label text, so it stays in step with getItem as long as both read the same
        // string resources.
        if (getString(R.string.menu_downloaded_files).equals(str)) {
            FragmentRedirector.openOfflineFiles(this, true);
            AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_OfflineFolder);
        } else if (getString(R.string.menu_trash).equals(str)) {
            FragmentRedirector.openTrash(this, true);
            AnalysisManager.onEvent(getContext(), EventType.Click_FolderMain_TrashFolder);
        }
    }
}
