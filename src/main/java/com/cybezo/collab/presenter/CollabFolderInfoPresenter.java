/*
 * Loads and joins collab folders reached through a URL, either by a public link or as an external
 * collab, and reports the results to an ICollabInfoView. The two load requests pass their answer
 * to showFolderItem, and the two join requests pass theirs to onFolderAccepted. Every failure
 * takes the same path: handleError shows the error with a callback that goes back, then a
 * zero-delay post dismisses the loading dialog. This class dismisses that dialog but never shows
 * it.
 */
package com.cybezo.collab.presenter;

import com.cybezo.CybezoRedirector;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

public class CollabFolderInfoPresenter extends BaseEventPresenter {
    ICollabInfoView view;

    public CollabFolderInfoPresenter(BasePageInterface w, ICollabInfoView view) {
        super(w);
        this.view = view;
    }

    public void openFolder(FolderItem item) {
        CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(item), "");
    }

    /**
     * Shows the error through the base activity and passes a callback that calls onBackPressed,
     * leaving the page.
     */
    public void handleError(NetworkException error) {
        getPageInterface().getBaseActivity().handleNetworkExceptionWithCallback(error, new Runnable() {
            @Override
            public void run() {
                getPageInterface().getBaseActivity().onBackPressed();
            }
        });
    }

    public void loadFolderCollab(String url) {
        // Loads what the public link points to and shows it; joining through the same link is
        // acceptFolderCollab.
        NetEngine.request(CollabApi.getPublicLinkCollab(url)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.showFolderItem(bundle);
            }

            @Override
            public void onFailure(NetworkException error) {
                handleError(error);
                // The dismissal is queued with zero delay through postDelayed instead of running
                // here, so it comes after handleError has returned.
                getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                    }
                }, 0L);
            }
        });
    }

    /**
     * Joins through the public link and reports the result as joined.
     */
    public void acceptFolderCollab(String url) {
        // Same failure path as loadFolderCollab; only the request and the success callback differ.
        NetEngine.request(CollabApi.joinPublicLink(url)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {

            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.onFolderAccepted(bundle);
            }

            @Override
            public void onFailure(NetworkException error) {
                handleError(error);
                getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                    }
                }, 0L);
            }
        });
    }

    public void updateCollabRole(String url) {
        // Fetches the external collab for the URL and shows it through showFolderItem, as
        // loadFolderCollab does for public links; no role value is sent.
        NetEngine.request(CollabApi.getExternalCollab(url)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.showFolderItem(bundle);
            }

            @Override
            public void onFailure(NetworkException error) {
                handleError(error);
                getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                    }
                }, 0L);
            }
        });
    }

    /**
     * Sends a join request for the external collab and reports the result through onFolderAccepted.
     */
    public void acceptExternalCollab(String url) {
        // Failure handling matches the other three requests: the error with a back callback, then
        // a queued loader dismissal.
        NetEngine.request(CollabApi.joinExternalCollab(url)).enqueue(new NetCallBack<DataTypes.CollabFolderItemBundle>() {
            @Override
            public void onSuccess(DataTypes.CollabFolderItemBundle bundle) {
                view.onFolderAccepted(bundle);
            }

            @Override
            public void onFailure(NetworkException error) {
                handleError(error);
                getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                    }
                }, 0L);
            }
        });
    }

}
