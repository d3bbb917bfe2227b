/*
 * Single-row list whose only item is a search entry labelled with the search_files string; tapping
 * it opens the search screen and logs a Click_Search event.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.xmut.R;

import java.util.List;

public class HomeSearchFragment extends BaseMixedListDataFragment {

    @Override
    public Object getItem(int position) {
        // A new element is built on each call, whatever the position.
        return new SearchElement(getString(R.string.search_files));
    }

    @Override
    protected String getTitle() {
        return HomeSearchFragment.class.getSimpleName();
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        SearchElementDelegate delegate = new SearchElementDelegate(getContext());
        delegates.add(delegate);
        delegate.setClickListener(new SearchElementDelegate.ClickListener() {
            @Override
            public void onSearchClick() {
                FragmentRedirector.openSearch(HomeSearchFragment.this);
                AnalysisManager.onEvent(getContext(), EventType.Click_Search);
            }
        });
    }

    /**
     * With a count of 1, getItem is only asked for position 0.
     */
    @Override
    public int getItemCount() {
        return 1;
    }
}
