package com.cybezo.department.space;

import adapterdelegates.AdapterDelegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.MultiSelectManageInterface;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The files tab of a department space: the items at the top of the department (argument
 * "department"), cached and from the server; rows select through the hosting page's select mode.
 */
public class DepartmentSpaceFolderListFragment extends FileListNewFragment {
    ItemEventProcesser itemEventProcesser;
    FolderDataObtainer dataObtainer;
    private MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Department department = (Department) getArguments().getSerializable("department");
        multiSelectPresenter = ((MultiSelectManageInterface<BaseItem>) getParentFragment()).getMultiSelectPresenter();
        itemEventProcesser = new ItemEventProcesser(this);
        dataObtainer = new FolderDataObtainer(this, 0, new SpaceType(department)) {
            @Override
            protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
                return NetEngine.request(FileFolderApi.getFolderItemsInDepartment(folderId, orderBy, department.getId(), start, limit)).execute();
            }

            @Override
            public List loadCache() {
                return FileFolderService.getInstance().queryItems(folderId, spaceType.getDbType());
            }

            @Override
            public void onDataReceived(final List<BaseItem> items, boolean isNetData) {
                if (isNetData) {
                    FileFolderService.getInstance().saveItems(items, spaceType);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listAdapter.setItems(items, true);
                    }
                });
            }

            @Override
            public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
                onLoadComplete(isSuccess, listAdapter.isEmpty());
            }
        };
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        multiSelectPresenter.attachAdapter(listAdapter);
        return view;
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        FileItemDelegate fileDelegate = new FileItemDelegate(getActivity());
        fileDelegate.setMultiSelectPresenter(multiSelectPresenter);
        fileDelegate.setItemClickListener(new FileItemDelegate.OnItemClickListener() {
            @Override
            public void onItemClick(BaseItem item, View view, int position) {
                itemEventProcesser.onItemClicked(view, position, item);
            }
        });
        fileDelegate.setSwipeMenuListener(new FileItemDelegate.OnItemMenuClickListener() {
            @Override
            public void onItemMenuClick(BaseItem item, View v) {
                itemEventProcesser.previewItem(item);
            }
        });
        delegates.add(fileDelegate);
        SearchElementDelegate searchDelegate = new SearchElementDelegate(getActivity());
        searchDelegate.setClickListener(new SearchElementDelegate.ClickListener() {
            @Override
            public void onSearchClick() {
                FragmentRedirector.openSearch(DepartmentSpaceFolderListFragment.this);
            }
        });
        delegates.add(searchDelegate);
    }

    @Override
    public void loadData(boolean refresh, Bundle data) {
        if (refresh) {
            folderListView.setIsLoading(true);
        }
        dataObtainer.requestData(true, refresh);
    }
}
