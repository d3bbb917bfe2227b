/*
 * Checks that AdapterDiff turns the difference between two lists into adapter notifications. A
 * stub adapter with no items only carries the notifications. A registered observer records each
 * insert, removal and change as a string such as "+1x2", and the test sums the counts of each
 * kind. Change events are recorded but never counted.
 */
package com.cybezo.framework.mvvm;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdapterDiffTest {
    @Test
    public void dispatchesInsertsRemovalsAndChangesToTheAdapter() {
        String kept = "kept";
        // Only "kept" appears in both lists. StringBuilder does not override equals, so its entry
        // equals nothing in the new list.
        List<Object> oldList = Arrays.asList(kept, "gone", new StringBuilder("x"));
        List<Object> newList = Arrays.asList(kept, "new", "added");
        List<String> events = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        // Notifications reach only registered observers, so this must come before dispatchUpdates.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "x" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "x" + count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                events.add("~" + start + "x" + count);
            }
        });
        new AdapterDiff(oldList, newList).dispatchUpdates(adapter);
        int inserted = 0, removed = 0;
        for (String event : events) {
            // The count is the text after the 'x': for "-1x2", indexOf('x') is 2, so the substring
            // from index 3 is "2".
            int count = Integer.parseInt(event.substring(event.indexOf('x') + 1));
            if (event.startsWith("+")) inserted += count;
            if (event.startsWith("-")) removed += count;
        }
        // Two old entries leave and two new ones arrive, so each total is 2 however the diff
        // splits them into ranges.
        assertEquals(2, inserted);
        assertEquals(2, removed);
    }
}
