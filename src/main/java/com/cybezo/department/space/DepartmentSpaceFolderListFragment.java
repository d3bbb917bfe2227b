/*
 * Reuses the personal folder list for a department's files by overriding where items come from and
 * which space they belong to. Each fetch reads the department from the arguments and asks the
 * department folder API for one page (start, limit) of a folder. Selection state lives in the
 * parent fragment's presenter. It is taken in onCreate and attached to both the list adapter and
 * the file row delegate, so rows here are selected through the parent.
 */
package com.cybezo.department.space;

import adapterdelegates.AdapterDelegate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.folderpage.PersonalFolderFragment;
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

/**
 * The files tab of a department space: the items at the top of the department (argument
 * "department"), cached and from the server, listed as the personal space's are; rows select
 * through the hosting page's select mode.
 */
public class DepartmentSpaceFolderListFragment extends PersonalFolderFragment {
    private MultiSelectPresenter<BaseItem> multiSelectPresenter;

    /**
     * Reads the arguments on every call instead of caching the department, so the "department"
     * argument must stay present.
     */
    private Department department() {
        return (Department) getArguments().getSerializable("department");
    }

    @Override
    protected SpaceType getSpaceType() {
        return new SpaceType(department());
    }

    @Override
    protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
        // Runs the request synchronously with execute, so the calling thread waits for the page.
        // Network errors surface as NetworkException.
        return NetEngine.request(FileFolderApi.getFolderItemsInDepartment(folderId, orderBy, department().getId(), start, limit)).execute();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement MultiSelectManageInterface, or this cast throws a
        // ClassCastException.
        multiSelectPresenter = ((MultiSelectManageInterface<BaseItem>) getParentFragment()).getMultiSelectPresenter();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        // listAdapter is created by super.createContentView, so the presenter can only be attached
        // after that call.
        multiSelectPresenter.attachAdapter(listAdapter);
        return view;
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        // The cast on the next line needs the superclass to put a FileItemDelegate first in the
        // list; it fails if that order changes.
        super.addAdapterDelegates(delegates);
        ((FileItemDelegate) delegates.get(0)).setMultiSelectPresenter(multiSelectPresenter);
    }
}
