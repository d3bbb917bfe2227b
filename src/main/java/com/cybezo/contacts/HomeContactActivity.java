/*
 * Hosts the contacts fragment on the home screen and lets it fill in the action bar. onCreate
 * reuses the fragment found by tag, which keeps a restored activity from adding a second copy.
 */
package com.cybezo.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

/**
 * 主界面的联系人入口
 */
public class HomeContactActivity extends BaseActionBarActivity {
    private HomeContactBaseFragment homeFragment;


    @Override
    public String getPageName() {
        return HomeContactActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager manager = getSupportFragmentManager();
        // After recreation the fragment manager has restored the fragment under this tag, so the
        // existing one is kept.
        homeFragment = (HomeContactBaseFragment) manager.findFragmentByTag("HomeContactBaseFragment");
        if (homeFragment == null) {
            homeFragment = HomeContactBaseFragment.newInstance(this);
            manager.beginTransaction()
                    .replace(R.id.container, homeFragment, "HomeContactBaseFragment")
                    .commit();
        }
    }

    /**
     * The contacts page sets up the bar: its title and, for a user who may invite, "Invite".
     */
    @Override
    public boolean setupActionBar() {
        // Needs homeFragment to be set, so it depends on onCreate having run first.
        homeFragment.setupActionLayout(getActionLayoutManager());
        return true;
    }
}
