/*
 * Hosts one FeedListFragment in the fragment_container layout under the feeds title, passing the
 * intent's ItemInfo extra on as the fragment's argument of the same key.
 */
package com.cybezo.folderlist.folderpage.feed;

import android.os.Bundle;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

/**
 * The feeds page of an item (extra ItemInfo), opened from its menu or from the preview.
 */
public class FeedListActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        return FeedListActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.feeds);
        setContentView(R.layout.fragment_container);
        // A recreated activity gets its fragment back from the fragment manager, so adding another
        // one here would put two lists in the container.
        if (savedInstanceState == null) {
            FeedListFragment fragment = new FeedListFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("ItemInfo", getIntent().getSerializableExtra("ItemInfo"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
