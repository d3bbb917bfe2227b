package com.cybezo.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

import taskpoll.execute.TaskBuilder;

/**
 * Settings screen that shows the current cache size and has a row that clears the cache.
 */
public class ClearCacheActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        return ClearCacheActivity.class.toString();
    }

    @Override
    public boolean setupActionBar() {
        getActionLayoutManager().setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.cache_setting)).build());
        return false;
    }


    TextView cacheSizeView;
    long cacheSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_clearcache);

        cacheSizeView = (TextView) findViewById(R.id.userinfo_server_space);
        findViewById(R.id.lin_clean_cache).setOnClickListener(new ClearCacheActivity$1(this));
        // The size is computed by a background task, so the label stays empty until that task
        // posts its result.
        TaskBuilder.getInstance().execute(new ClearCacheActivity$CalCacheSize(this));

    }
}
