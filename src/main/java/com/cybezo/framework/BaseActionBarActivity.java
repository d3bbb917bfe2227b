package com.cybezo.framework;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.framework.tab.TabLayoutManager;

/**
 * A screen whose content sits below an action bar; setupActionBar configures the bar once the
 * screen is created.
 */
public class BaseActionBarActivity extends BaseActivity {
    private ActionLayoutManager actionLayoutManager;
    private TabLayoutManager tabManager;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout actionBarContainer = new FrameLayout(this);
        root.addView(actionBarContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        actionLayoutManager = new ActionLayoutManager(this, actionBarContainer);
        super.setContentView(root);
    }

    @Override
    public ActionLayoutManager getActionLayoutManager() {
        return actionLayoutManager;
    }

    /**
     * Tabs shown under the action bar; made on first use.
     */
    public TabLayoutManager getTabManager() {
        if (tabManager == null) {
            TabLayout tabLayout = new TabLayout(this);
            ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            root.addView(tabLayout, 1);
            tabManager = new TabLayoutManager(this, tabLayout, 0);
        }
        return tabManager;
    }

    /**
     * Configures the action bar; by default it shows the screen's title and a back button.
     * Returns whether the bar was set up.
     */
    public boolean setupActionBar() {
        actionLayoutManager.setParams(ActionLayoutManager.Params.builder().setTitle(String.valueOf(getTitle())).setBackVisible(true).build());
        return true;
    }

    /**
     * Refreshes the title from the page; returns whether it did.
     */
    public boolean updateTitle() {
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (actionLayoutManager != null) {
            setupActionBar();
        }
    }
}
