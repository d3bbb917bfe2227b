package com.cybezo.folderlist.originversion;

import android.content.Intent;

import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * A file's history versions: loads them for the page (GET /file/versions) and opens the list of
 * them, from which an older version is previewed.
 */
public class HistoryVersionEventPresenter extends BaseEventPresenter {
    private final IHistoryVersionEvent view;

    /**
     * view may be null when the page only opens the version list.
     */
    public HistoryVersionEventPresenter(BasePageInterface pageInterface, IHistoryVersionEvent view) {
        super(pageInterface);
        this.view = view;
    }

    public void loadHistoryVersions(FileItem item) {
        NetEngine.request(FileFolderApi.getFileVersions(item.id)).enqueue(new NetCallBack<DataTypes.FileVersionBundle>() {
            @Override
            public void onSuccess(DataTypes.FileVersionBundle result) {
                if (view != null) {
                    view.onVersionsLoaded(result.versions);
                }
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
    }

    /**
     * Opens the list of the file's versions.
     */
    public void showHistory(FileItem item) {
        BaseActivity activity = getPageInterface().getBaseActivity();
        activity.startActivity(new Intent(activity, HistoryVersionListActivity.class).putExtra("ItemInfo", item));
    }

    /**
     * The history versions entry of an item menu; true when the action was it.
     */
    public boolean handleAction(FileItem item, String action) {
        if (getString(R.string.originversion).equals(action)) {
            showHistory(item);
            return true;
        }
        return false;
    }
}
