/*
 * Checks that an AppCompat activity under Robolectric gets its theme, action bar and
 * support-library views, and that app_name resolves to the same text through both R classes.
 */
package com.cybezo.xmut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesLinkedTest {
    @Test
    public void theAppThemeAndTheSupportLibrariesResourcesLoad() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        // Making these views needs the support libraries' styled attributes to resolve against the
        // activity's theme.
        root.addView(new TabLayout(activity));
        root.addView(new RecyclerView(activity));
        activity.setContentView(root);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Cybezo", activity.getString(R.string.app_name));
        assertEquals("Cybezo", activity.getString(com.cybezo.R.string.app_name));
    }
}
