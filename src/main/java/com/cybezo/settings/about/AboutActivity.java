/*
 * Hosts the About screen. It puts an enterprise fragment in R.id.content when CustomizedInfo
 * reports a customized build, and the default fragment otherwise, under an action bar titled with
 * the about string.
 */
package com.cybezo.settings.about;

import android.os.Bundle;

import com.cybezo.actionbar.ActionBarHelperNew;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.CustomizedInfo;
import com.cybezo.xmut.R;

public class AboutActivity extends BaseActionBarActivity {
    @Override
    public String getPageName() {
        return AboutActivity.class.toString();
    }

    /**
     * Called only on first creation, so whether the build is customized is checked once per fresh
     * activity.
     */
    protected BaseFragment createContentFragment() {
        if (CustomizedInfo.isCustomized()) {
            return new EnterpriseAboutFragment();
        }
        return new CybezoAboutFragment();
    }

    @Override
    public boolean setupActionBar() {
        ActionBarHelperNew.setup(this, getString(R.string.about), true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The chosen fragment is placed into R.id.content on first creation; a restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, createContentFragment()).commit();
        }
    }
}
