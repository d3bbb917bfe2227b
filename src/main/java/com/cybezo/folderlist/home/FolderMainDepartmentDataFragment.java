/*
 * Supplies the "my departments" rows of the file home list, from a locally saved id list and from
 * the network. onPullRefresh first shows the saved departments, then fetches the user's
 * departments. The fetched departments are saved to DepartmentService, and their ids to settings.
 * After each successful list update, fetchItemCounts requests per-department item counts and
 * writes them into the Department objects. The departments list, the hasLoaded flag and the
 * itemCounts map are shared across these callbacks. List changes run on the UI thread, and the
 * count step is applied on the main thread.
 */
package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.AppDataCache;
import com.cybezo.FragmentRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.coredata.DepartmentService;
import com.cybezo.department.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.folderlist.adapters.element.ItemLoadingDelegate;
import com.cybezo.framework.BaseMixedListDataFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.utils.SettingProvider;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderMainDepartmentDataFragment extends BaseMixedListDataFragment implements IBookMarkView {
    /**
     * Backing list for getItem and getItemCount; it is only cleared and refilled inside
     * updateDepartments' UI-thread runnable.
     */
    final ArrayList<Department> departments = new ArrayList<>();
    /**
     * Department id to item count; -1 is stored for every department when the count response is
     * null.
     */
    final HashMap<Long, Integer> itemCounts = new HashMap<>();

    BookMarkPresenter bookMarkPresenter;
    /**
     * False until the first list update is applied; while false and the list is empty, a single
     * loading row is shown.
     */
    boolean hasLoaded = false;

    private void updateDepartments(final boolean saveToSettings, final List<Department> list) {
        // A saved-cache load with nothing in it is ignored, so it cannot wipe what is shown. A
        // network result with a null or empty list still goes through and clears the list.
        if (!saveToSettings && CollectionUtils.isCollectionEmpty(list)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The previous value decides whether this is the first load (report completion) or
                // a later one (just notify the adapter).
                boolean lastLoaded = hasLoaded;
                hasLoaded = true;
                departments.clear();
                if (list != null) {
                    departments.addAll(list);
                    if (saveToSettings) {
                        List<Long> ids = new ArrayList<>();
                        for (Department item : departments) {
                            ids.add(item.getId());
                        }
                        // The id order of the server response is saved, and loadSavedDepartments
                        // later rebuilds the list in this order.
                        if (NetworkManager.isLoggedIn()) {
                            SettingProvider.saveMainDepartmentIds(getActivity(), ids);
                        }
                    }
                }
                FolderMainDepartmentDataFragment.this.finishLoad(lastLoaded, true);
                // Counts are requested only when there is at least one department, so no empty id
                // list is sent.
                if (departments.size() > 0) {
                    FolderMainDepartmentDataFragment.this.fetchItemCounts();
                }
            }
        });
    }

    private void finishLoad(boolean lastLoaded, boolean success) {
        // onLoadComplete is used for the first load only; later updates and failures after a load
        // just refresh the adapter.
        if (!lastLoaded) {
            onLoadComplete(success);
        } else {
            notifyDataChanged();
        }
    }

    /**
     * Copies each known count into its Department and then refreshes; departments with no entry in
     * the map keep their previous count.
     */
    final synchronized void applyItemCounts() {
        for (Department department : departments) {
            final Integer count = itemCounts.get(department.getId());
            if (count != null) {
                department.setDirect_item_count(count);
            }
        }
        notifyDataChanged();
    }

    private void loadSavedDepartments() {
        if (NetworkManager.isLoggedIn()) {
            List<Long> ids = SettingProvider.getMainDepartmentIds(getActivity());
            if (ids != null && !ids.isEmpty()) {
                // Copied into an array because queryByIds takes Long[].
                Long[] tmp_ids = new Long[ids.size()];
                ids.toArray(tmp_ids);
                List<Department> list = DepartmentService.getInstance(getActivity()).queryByIds(tmp_ids);
                if (list != null) {
                    List<Department> departments_tmp = new ArrayList<>();
                    // The outer loop over the saved ids keeps the saved order, since the query
                    // result may come back in any order; ids with no matching row are skipped.
                    for (Long id : tmp_ids) {
                        for (Department item : list) {
                            if (id == item.getId()) {
                                departments_tmp.add(item);
                            }
                        }
                    }
                    updateDepartments(false, departments_tmp);
                }
            }
        }
    }

    private void fetchDepartments() {
        NetEngine.request(DepartmentApi.getUserDepartments()).enqueue(new NetCallBack<DataTypes.UserDepartmentsResponse>() {
            @Override
            public void onSuccess(final DataTypes.UserDepartmentsResponse response) {
                if (response != null) {
                    // The departments are stored locally before the UI update, so the next
                    // saved-cache load can find them by id.
                    DepartmentService.getInstance(getContext()).saveDepartments(response.departments);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null response reaches updateDepartments with a null list, which clears
                        // the departments and still completes the load.
                        FolderMainDepartmentDataFragment.this.updateDepartments(true, response == null ? null : response.departments);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                FolderMainDepartmentDataFragment.this.handleException(e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If neither the saved cache nor the network has produced data since the
                        // refresh, hasLoaded is false and the load is reported as failed.
                        // Otherwise the existing rows are just re-notified.
                        FolderMainDepartmentDataFragment.this.finishLoad(hasLoaded, false);
                    }
                });
            }
        });
    }

    @Override
    public Object getItem(int position) {
        Object result;
        // An empty list before the first load yields the placeholder that ItemLoadingDelegate
        // renders; an out-of-range position yields null.
        if (departments.size() <= 0 && !hasLoaded) {
            result = new ItemLoadingDelegate.LoadingElement();
        } else {
            try {
                result = departments.get(position);
            } catch (Exception e) {
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        final Context context = getContext();
        delegates.add(new ItemLoadingDelegate(context));
        delegates.add(createSpaceDelegate());
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Bundle outState) {
        super.onVisibilityChanged(isVisible, outState);
        if (!isVisible) {
            loadSavedDepartments();
        }
    }

    @Override
    public int getItemCount() {
        int count = departments.size();
        {
            UserInfo userInfo = AppDataCache.getCurrentUser();
            // With space department status -1, at most the first department is exposed.
            if (userInfo != null && userInfo.getSpaceDepartmentStatus() == -1 && count > 1) {
                count = 1;
            }
        }
        // Returns 1 while nothing has loaded, for the loading row; after a load an empty list
        // gives 0 rows.
        return count > 0 || hasLoaded ? count : 1;
    }

    protected void fetchItemCounts() {
        List<Long> ids = new ArrayList<>();
        for (Department department : departments) {
            ids.add(department.getId());
        }

        NetEngine.request(DepartmentApi.getDepartmentsItemCount(ids))
                .toObservable().observeOn(AndroidSchedulers.mainThread())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        applyItemCounts();
                    }
                })
                .subscribe(new Observer() {
                    private void updateItemCounts(DataTypes.SpaceItemCountResponse spaceItemCountResponse) {
                        itemCounts.clear();
                        if (spaceItemCountResponse == null) {
                            for (Department item : departments) {
                                itemCounts.put(item.getId(), -1);
                            }
                        } else {
                            for (Department item : departments) {
                                long id = item.getId();
                                // The value comes from response.get(id) for each department
                                // currently in the list.
                                itemCounts.put(id, spaceItemCountResponse.get(id));
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        updateItemCounts((DataTypes.SpaceItemCountResponse) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only network errors are reported; any other error just ends the stream,
                        // and doFinally still applies the counts.
                        if (e instanceof NetworkException) {
                            FolderMainDepartmentDataFragment.this.handleException((NetworkException) e);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    protected DepartmentSpaceItemDelegate createSpaceDelegate() {
        DepartmentSpaceItemDelegate delegate = new DepartmentSpaceItemDelegate(getContext());
        delegate.setActionListener(new DepartmentSpaceItemDelegate.ActionListener() {
            @Override
            public void onDepartmentItemClick(Context context, Department item, int position) {
                AnalysisManager.onEvent(context, EventType.Click_Business_Files);
                FragmentRedirector.openDepartmentSpace(FolderMainDepartmentDataFragment.this, item);
            }
        });
        delegate.setMenuItemClickListener(new DepartmentSpaceItemDelegate.MenuItemClickListener() {

            @Override
            public void onMenuItemClick(final Context context, final Department item, final int position, int position_item) {
                // Only menu entries 0 and 1 record the analytics event; other entries do nothing
                // here.
                if (position_item == 0 || position_item == 1) {
                    AnalysisManager.onEvent(context, EventType.Click_Business_Files);
                }
            }
        });
        delegate.setSwipeMenuEnabled(true);
        // Space-department actions are enabled only when the current user's status is exactly 1.
        delegate.setSpaceDepartmentEnabled(AppDataCache.getCurrentUser().getSpaceDepartmentStatus() == 1);
        return delegate;
    }

    @Override
    public void onPullRefresh() {
        // On the very first refresh, the saved departments are shown at once while the network
        // request runs.
        if (!hasLoaded) {
            //load saved items firstly
            loadSavedDepartments();
        }
        // Reset so that a failed fetch with no saved data reports completion as failed.
        hasLoaded = false;
        fetchDepartments();
    }

    @Override
    public void onBookmarkStateChanged(IBookMarkBean item, boolean mark) {
        if (item instanceof Department) {
            // Only a row already in the list is redrawn; a department not shown gives a negative
            // index and is ignored.
            int position = this.indexOfItem(item);
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }
}
