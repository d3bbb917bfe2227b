/*
 * Handles the server's reply to a permanent-delete request started by
 * TrashPresenter.deleteFromTrash. It removes the deleted rows from the list view, reports any
 * failures, and closes the "delete_trash_loading" indicator that the request opened.
 */
package com.cybezo.folderlist.trash;

import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.xmut.R;

class DeleteCallback implements NetCallBack<DataTypes.DeleteFromTrashResponse> {
    final TrashPresenter presenter;

    DeleteCallback(TrashPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(DataTypes.DeleteFromTrashResponse response) {
        presenter.view.hideRefreshing();
        // A null or unsuccessful response removes nothing and falls through to hide the loading
        // indicator.
        if(response!=null&&response.success) {
            presenter.view.removeItems(response.delete_items);
            // When no item failed, a success result is shown under the same loading tag and the
            // method returns before hideLoading. If some items failed, a dialog gives their count
            // and loading is then hidden.
            if(response.failed_items==null||response.failed_items.isEmpty()){
                presenter.showLoadingResult(true, presenter.getString(R.string.delete_success), "delete_trash_loading");
                return;
            }
            presenter.showDeleteFailedDialog(response.failed_items);
        }
        presenter.hideLoading("delete_trash_loading");
    }

    @Override
    public void onFailure(NetworkException e) {
        // The network error is reported before refreshing and loading are stopped.
        presenter.handleException(e);
        presenter.view.hideRefreshing();
        presenter.hideLoading("delete_trash_loading");
    }
}
