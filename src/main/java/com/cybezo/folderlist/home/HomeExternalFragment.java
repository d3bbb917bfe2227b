/*
 * Shows the user's external collaborators as a list that stays collapsed to three rows plus an
 * expand/collapse row until `expanded` is set. loadData fetches the list from the network, caches
 * it through SettingProvider, and swaps it into `externalCoactors` on the UI thread before
 * redrawing. Swiping a row toggles its bookmark through the presenter made in onCreate, which then
 * calls back to redraw. Tapping a row opens that collaborator's space and logs an analytics event.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.folderlist.adapters.element.ExpandElement;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.EnterpriseApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import java.util.ArrayList;
import java.util.List;

public class HomeExternalFragment extends BaseMixedListDataFragment implements IBookMarkView {
    private LayoutInflater layoutInflater;
    BookMarkPresenter bookMarkPresenter;

    /**
     * Backing data for getItem and getItemCount; loadData replaces its contents only inside a
     * UI-thread runnable.
     */
    final List<DataTypes.ExternalCoactor> externalCoactors = new ArrayList<>();
    /**
     * When false and there are more than three collaborators, only the first three are shown,
     * followed by one expand row.
     */
    boolean expanded = false;

    @Override
    public Object getItem(int position) {
        // Example: with 5 entries and expanded false, count is 3, so positions 0 to 2 return
        // collaborators and position 3 returns ExpandElement(false, 5); with 2 entries, count is 2
        // and no expand row is reached.
        int count = externalCoactors.size() <= 3 ? externalCoactors.size() : expanded ? externalCoactors.size() : 3;
        return position < count ? externalCoactors.get(position) : new ExpandElement(expanded, externalCoactors.size());
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        Context context = getContext();
        delegates.add(new ServiceHeader(context));
        delegates.add(createItemDelegate());
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle lastProps) {
        super.onVisibilityChanged(visible, lastProps);
        if (!visible) {
            loadData();
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with getItem: up to three entries means no extra row; 5 entries gives 4 rows
        // when collapsed and 6 when expanded.
        if (externalCoactors.size() <= 3)
            return externalCoactors.size();
        return expanded ? externalCoactors.size() + 1 : 4;
    }


    protected ExternalCoactorItemDelegate createItemDelegate() {
        ExternalCoactorItemDelegate delegate = new ExternalCoactorItemDelegate(getContext());
        delegate.setMenuClickListener(new OnSwipeMenuClickListener<DataTypes.ExternalCoactor>() {
            @Override
            public void onSwipeMenuClicked(View view, String action, final DataTypes.ExternalCoactor item, int which) {
                // Bookmarks the enterprise when the collaborator has one, otherwise its user.
                bookMarkPresenter.toggleBookmark(item.enterprise != null ? item.enterprise : item.user);
            }
        });
        delegate.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object bean, int position) {
                // Only collaborator beans open a space; any other row object is ignored here.
                if (bean instanceof DataTypes.ExternalCoactor) {
                    FragmentRedirector.openExternalCoactorSpace(HomeExternalFragment.this, (DataTypes.ExternalCoactor) bean, null, true);
                    AnalysisManager.onEvent(getContext(), EventType.Click_CoactList_External_CoactItem);
                }
            }
        });
        return delegate;
    }

    @Override
    public void loadData() {
        // The request is asynchronous, so each UI change in the callbacks is posted with
        // runOnUiThread.
        NetEngine.request(EnterpriseApi.getExternalEnterprises()).enqueue(new NetCallBack<DataTypes.CollabEnterpriseBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabEnterpriseBundle result) {
                if (result != null && result.success) {
                    final List<DataTypes.ExternalCoactor> result_temp = result.getList();
                    // The cache is written from the callback, before the on-screen list is
                    // replaced.
                    SettingProvider.saveExternalCoactors(getContext(), result_temp);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clear and refill happen in one UI-thread step, so the adapter never
                            // counts a half-filled list.
                            externalCoactors.clear();
                            externalCoactors.addAll(result_temp);
                            refreshList();
                        }
                    });
                } else {
                    // A null or unsuccessful result keeps the previous list and only stops the
                    // loading indicator.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                        }
                    });
                }
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        });
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean bean, boolean isSuccess) {
        // Redraws whether or not the toggle succeeded, so the row shows the presenter's current
        // state.
        refreshList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(getActivity());
        // The swipe listener dereferences this presenter, so it must exist before any row can be
        // swiped.
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }
}
