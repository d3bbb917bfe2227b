/*
 * Handles the server's reply to a restore request from TrashPresenter.restoreFromTrash. Restored
 * rows are removed from the view and partial failures are reported under the "restore_loading"
 * tag. The list that was sent is kept so that a failed request can be described with item details.
 */
package com.cybezo.folderlist.trash;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.xmut.R;

import java.util.List;

class RestoreCallback implements NetCallBack<DataTypes.RestoreFromTrashResponse> {
    final TrashPresenter presenter;
    /**
     * The items sent in the request. handleRestoreError reads only the first one, to name its
     * owner in error dialogs.
     */
    final List items;

    RestoreCallback(TrashPresenter presenter, List items) {
        this.presenter = presenter;
        this.items = items;
    }

    @Override
    public void onSuccess(DataTypes.RestoreFromTrashResponse response) {
        presenter.view.hideRefreshing();
        if (response != null && response.success) {
            presenter.view.removeItems(response.restored_items);
            // With no failed items, a success result replaces the loading indicator and the method
            // returns early. Otherwise a count dialog is shown and loading is hidden below.
            if(response.failed_items==null||response.failed_items.isEmpty()){
                presenter.showLoadingResult(true, presenter.getString(R.string.file_folder_been_restored), "restore_loading");
                return;
            }
            presenter.showRestoreFailedDialog(response.failed_items);
        }
        presenter.hideLoading("restore_loading");
    }

    @Override
    public void onFailure(NetworkException e) {
        presenter.hideLoading("restore_loading");
        // Loading is hidden first in both cases. A recognised restore error gets its own dialog
        // and leaves the refresh indicator untouched. Any other error goes to the generic handler,
        // and refreshing is then stopped.
        if(!presenter.handleRestoreError(items,e)) {
            presenter.handleException(e);
            presenter.view.hideRefreshing();
        }
    }
}
