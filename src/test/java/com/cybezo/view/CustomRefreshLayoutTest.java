/*
 * Checks CustomRefreshLayout's load-more rule. When the list shows its last item, onLoad is called
 * once, and no further load is allowed until setLoading(false) reports the page loaded. Turning
 * loading off with setLoadEnable then blocks it again.
 */
package com.cybezo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomRefreshLayoutTest {

    @Test
    public void reachingTheLastItemAsksForTheNextPageOnceUntilLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRefreshLayout layout = new CustomRefreshLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Three rows of 40 pixels fit well within the 800-pixel layout, so the last item
                // is visible at once.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        layout.addView(list);
        final int[] loads = {0};
        layout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                loads[0]++;
            }
        });
        activity.setContentView(layout);
        // Runs what the content change posted before the list is laid out.
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);

        // Exactly one request, although the last item is in view, shows the layout does not ask
        // again while a load is pending.
        assertEquals(1, loads[0]);
        assertFalse(layout.canLoadMore());
        // Marks the page loaded, which reopens load-more.
        layout.setLoading(false);
        assertTrue(layout.canLoadMore());
        layout.setLoadEnable(false);
        assertFalse(layout.canLoadMore());
    }
}
