package com.cybezo.search.message;

import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.xmut.R;

/**
 * The message search page: one tab of results, given this page's arguments (messageType).
 */
public class MessageSearchTabFragment extends BaseSearchTableFragment {

    @Override
    protected String getSearchAction() {
        return getString(R.string.search_messages);
    }

    @Override
    protected void loadTabs() {
        addTab(getString(R.string.search_messages), "message", MessageSearchFragment.class, getArguments(), true);
    }
}
