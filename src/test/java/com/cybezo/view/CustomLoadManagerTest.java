/*
 * Checks that a RecyclerLoadManager wraps a list's adapter so that showing the loading state adds
 * one loading row after the existing rows, and hiding it removes that row again. The list gets a
 * fixed two-row adapter and a load view that supplies one colour. The manager wraps the adapter
 * before it shows or hides anything.
 */
package com.cybezo.view;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CustomLoadManagerTest {

    @Test
    public void showsAndHidesItsLoadingRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        // A fixed 400 by 800 area gives layout enough room to create a child for every row,
        // including the loading row.
        activity.setContentView(list, new ViewGroup.LayoutParams(400, 800));
        CustomLoadManager$RecyclerLoadManager manager = new CustomLoadManager$RecyclerLoadManager(list, new CustomLoadManager$ILoadView() {
            @Override
            public int[] getSchemeColors() {
                return new int[]{Color.BLUE};
            }

            @Override
            public void onLoadMore() {
            }
        });
        // Replaces the list's adapter with the manager's wrapper, which is what getAdapter returns
        // from then on.
        manager.wrapAdapter();
        manager.showLoading();
        // The loading change may be posted, so the looper is idled before measuring.
        ShadowLooper.idleMainLooper();
        list.measure(400, 800);
        list.layout(0, 0, 400, 800);

        // Three is the two data rows plus the loading row, which sits last at index 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(list.getChildViewHolder(list.getChildAt(2)) instanceof CustomLoadManager$LoadingDrawableHolder);

        manager.hideLoading();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getAdapter().getItemCount());
        // The original rows keep their own binding once the loading row is gone.
        assertEquals("row 1", ((TextView) list.getChildAt(1)).getText().toString());
    }
}
