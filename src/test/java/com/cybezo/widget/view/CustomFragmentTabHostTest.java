/*
 * Checks that CustomFragmentTabHost creates a tab's fragment only when the tab is shown. Switching
 * tabs adds the new fragment and hides the old one instead of detaching it. The host is built with
 * the child layout TabHost needs: a TabWidget with android's tabs id and a content frame with its
 * tabcontent id.
 */
package com.cybezo.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTabHostTest {

    public static class PageA extends Fragment {
    }

    public static class PageB extends Fragment {
    }

    @Test
    public void switchingTabsShowsTheTabsFragmentAndHidesTheOther() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CustomFragmentTabHost tabHost = new CustomFragmentTabHost(activity);
        LinearLayout column = new LinearLayout(activity);
        TabWidget tabs = new TabWidget(activity);
        tabs.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.tabcontent);
        column.addView(tabs);
        column.addView(content);
        tabHost.addView(column);
        activity.setContentView(tabHost);

        // With detaching off, a left tab's fragment is hidden, which the final assertion checks.
        tabHost.setNeedDetach(false);
        tabHost.setup(activity, activity.getSupportFragmentManager(), android.R.id.tabcontent);
        // The first tab added becomes current, so its fragment is created and added right away.
        tabHost.addTab(tabHost.newTabSpec("a").setIndicator(new TextView(activity)), PageA.class, null);
        tabHost.addTab(tabHost.newTabSpec("b").setIndicator(new TextView(activity)), PageB.class, null);
        assertTrue(tabHost.getFragmentByTag("a") instanceof PageA);
        // The second tab has not been shown yet, so it has no fragment.
        assertNull(tabHost.getFragmentByTag("b"));

        tabHost.setCurrentTabByTag("b");
        // The index follows the order tabs were added, so b is 1.
        assertEquals(1, tabHost.getTabIndexByTag("b"));
        assertTrue(tabHost.getFragmentByTag("b").isAdded() && !tabHost.getFragmentByTag("b").isHidden());
        assertTrue(tabHost.getFragmentByTag("a").isHidden());
    }
}
