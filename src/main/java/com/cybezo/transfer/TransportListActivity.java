/*
 * Presents the transfer list as two tabs, upload and offline, each backed by its own fragment
 * placed in R.id.tab_container. onCreate sets the shared content layout, and setupActionBar builds
 * the tabs and reports success.
 */
package com.cybezo.transfer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.tab.TabInfo;
import com.cybezo.transfer.fragment.OfflineFragment;
import com.cybezo.transfer.upload.UploadFragment;
import com.cybezo.xmut.R;

/**
 * 传输列表
 */
public class TransportListActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        return TransportListActivity.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R.layout.layout_normal_content, null));
    }

    @Override
    public boolean setupActionBar() {
        // tag1 and tag2 are the tab ids the tab manager works with; the tab labels come from
        // string resources.
        TabInfo tab1 = new TabInfo(getString(R.string.upload), "tag1", UploadFragment.class, null);
        TabInfo tab2 = new TabInfo(getString(R.string.offline), "tag2", OfflineFragment.class, null);
        // The listener body is empty, so switching tabs triggers nothing in this activity.
        getTabManager().setOnTabChangeListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });
        getTabManager().setupTabs(getSupportFragmentManager(), R.id.tab_container, tab1, tab2);
        return true;
    }

}
