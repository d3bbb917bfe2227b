/*
 * Fetches share data from the server and hands it to one of two view interfaces, and opens the
 * location of a shared item. Each load method builds a request through NetEngine, enqueues it, and
 * on success posts the parsed response to the UI thread before calling the view; failures go to
 * the inherited handleException. Which view the presenter holds depends on the constructor used,
 * so a caller must use the load methods that match it: loadShareLink reports to the list view, and
 * the other loads report to the info view. openItemLocation either loads a folder before
 * navigating or navigates at once.
 */
package com.cybezo.process.share.presenter;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.ShareProcessInfoResponse;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ProcessApi;
import com.cybezo.network.restful.ShareLinkApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.share.view.IShareInfoView;
import com.cybezo.process.share.view.IShareListView;
import com.cybezo.xmut.R;

public class ShareInfoPresenter extends BaseEventPresenter {
    /**
     * Set only by the first constructor; it receives the results of loadShareInfo,
     * loadShareLinkByKey and loadProcessInfo.
     */
    IShareInfoView infoView;
    /**
     * Set only by the second constructor; it receives the results of loadShareLink.
     */
    IShareListView listView;

    public ShareInfoPresenter(BasePageInterface pageInterface, IShareInfoView infoView) {
        super(pageInterface);
        this.infoView = infoView;
    }

    public ShareInfoPresenter(BasePageInterface pageInterface, IShareListView listView) {
        super(pageInterface);
        this.listView = listView;
    }

    /**
     * Sends a GET request for the share list of the given item. itemType goes into the request and
     * is also passed back unchanged with the items to onShareListLoaded.
     */
    public void loadShareLink(final int itemType, BaseItem item) {
        NetEngine.newGetTarget().request(ShareLinkApi.getShareList(itemType, item)).enqueue(new NetCallBack<DataTypes.ShareListResponse>() {
            @Override
            public void onSuccess(final DataTypes.ShareListResponse shareProcesses) {
                // The view is called inside runOnUiThread, so it runs on the UI thread whichever
                // thread delivered the network callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.onShareListLoaded(itemType, shareProcesses.items);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException networkException) {
                handleException(networkException);
            }
        });
    }

    public void loadShareInfo(long shareId) {
        NetEngine.newGetTarget().request(ShareLinkApi.getShareProcessInfo(shareId)).enqueue(new NetCallBack<ShareProcessInfoResponse>() {
            @Override
            public void onSuccess(final ShareProcessInfoResponse response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both share-info loads in this class pass the same two false flags and a
                        // null last argument.
                        infoView.onShareInfoLoaded(response.process, false, false, null);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException networkException) {
                handleException(networkException);
            }
        });
    }

    public void openItemLocation(BaseItem item) {
        // Chooses the target: a non-empty path loads the folder whose id is in the last path
        // entry. For example, a path of three entries loads the third entry's id. Without a path,
        // full_space is used directly, and if both are missing the method does nothing.
        if (item.path != null && item.path.size() > 0) {
            // The "goto_folder_list" tag must match both hideLoading calls below.
            showLoading(getString(R.string.please_wait_with_ending), "goto_folder_list");
            // loadFolder reports its result asynchronously through the callback below, so the
            // loading indicator stays up until one of the two branches runs.
            ItemOperatorHelper.getInstance(getContext()).loadFolder(item.path.get(item.path.size() - 1).id, new ItemOperatorHelper.OnItemOperatorCallback<FolderItem>() {
                @Override
                public void onSuccess(final FolderItem folderItem) {
                    hideLoading("goto_folder_list");
                    // A null folder only closes the indicator and does not navigate.
                    if (folderItem != null) {
                        // A zero delay defers the redirect to a later UI message, after
                        // hideLoading has run.
                        getPageInterface().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(folderItem), "");
                            }
                        }, 0);
                    }
                }

                @Override
                public void onFailure(final NetworkException e) {
                    // The indicator is closed at once, and the error handling is posted to the UI
                    // thread.
                    hideLoading("goto_folder_list");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleException(e);
                        }
                    });
                }
            });
        } else if (item.full_space != null) {
            // No request is needed here, so this branch navigates immediately and shows no loading
            // indicator.
            CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(item.full_space), "");
        }
    }


    public void loadProcessInfo(long processId) {
        // Asks ProcessApi for the collection actor list of processId and passes only its actors
        // field to onCollectActorsLoaded.
        NetEngine.newGetTarget().request(ProcessApi.getCollectionActorList(processId)).enqueue(new NetCallBack<DataTypes.ProcessActorsResponse>() {
            @Override
            public void onSuccess(final DataTypes.ProcessActorsResponse list) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.onCollectActorsLoaded(list.actors);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException networkException) {
                handleException(networkException);
            }
        });
    }

    public void loadShareLinkByKey(String key, String watermarkId) {
        // Unlike the other loads, this one uses a POST target carrying the share key and watermark
        // id. Its result reaches the same onShareInfoLoaded call as loadShareInfo.
        NetEngine.newPostTarget().request(ShareLinkApi.getShareLinkInfo(key, watermarkId)).enqueue(new NetCallBack<DataTypes.ShareLinkInfoResponse>() {
            @Override
            public void onSuccess(final DataTypes.ShareLinkInfoResponse res) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        infoView.onShareInfoLoaded(res.process, false, false, null);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException e) {
                handleException(e);
            }
        });
    }
}
