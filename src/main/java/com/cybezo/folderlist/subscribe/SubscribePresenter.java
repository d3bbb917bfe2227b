/*
 * Handles the subscribe and unsubscribe menu actions by matching the action label against
 * localized strings. It sends the add or remove follow request for the item's typed id. On success
 * it sets is_follow, shows a toast and tells the optional view. Failures go to the base
 * presenter's handleException.
 */
package com.cybezo.folderlist.subscribe;

import com.cybezo.dialog.toast.ToastType;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FollowApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * The subscribe / unsubscribe menu entries: follows or unfollows the item on the server, then
 * flips its is_follow and tells the view.
 */
public class SubscribePresenter extends BaseEventPresenter {
    private ISubscribeView subscribeView;

    public SubscribePresenter(BasePageInterface pageInterface) {
        super(pageInterface);
    }

    public void setSubscribeView(ISubscribeView subscribeView) {
        this.subscribeView = subscribeView;
    }

    public boolean handleMenuAction(final BaseItem item, String action) {
        final boolean subscribe = getString(R.string.subscribe).equals(action);
        // Returning false leaves any other label to other handlers.
        if (!subscribe && !getString(R.string.unSubscribe).equals(action)) {
            return false;
        }
        String typedId = item.getItemTypedId();
        NetEngine.request(subscribe ? FollowApi.addFollow(typedId) : FollowApi.removeFollow(typedId)).enqueue(new NetCallBack<DataTypes.SimpleResponse>() {
            @Override
            public void onSuccess(DataTypes.SimpleResponse result) {
                // is_follow only changes after the server accepts, so a failed request leaves the
                // item's state as it was.
                item.is_follow = subscribe;
                getPageInterface().showToast(getString(subscribe ? R.string.subscribe_success : R.string.unsubscribe_success), ToastType.info);
                if (subscribeView != null) {
                    // The second argument tells whether the item is a folder, not the new
                    // subscribe state. The view must read is_follow for that.
                    subscribeView.onSubscribeChanged(item, item.isFolder());
                }
            }

            @Override
            public void onFailure(NetworkException exception) {
                handleException(exception);
            }
        });
        // True means the action was taken, not that it succeeded; the result arrives later through
        // the callbacks.
        return true;
    }
}
