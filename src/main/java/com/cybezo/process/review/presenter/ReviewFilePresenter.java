package com.cybezo.process.review.presenter;

import com.cybezo.CybezoRedirector;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.process.review.ReviewFileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.review.view.IReviewFileView;

import java.util.List;

/**
 * The files of a review being set up: their current versions (/item/bulk_get_info) and their
 * preview.
 */
public class ReviewFilePresenter {
    private final BasePageInterface page;
    private final IReviewFileView view;

    public ReviewFilePresenter(BasePageInterface page, IReviewFileView view) {
        this.page = page;
        this.view = view;
    }

    /**
     * The files the page opened with: their versions are brought up to date.
     */
    public void loadFileItems(List<ReviewFileItem> items) {
        checkFileVersions(items);
    }

    /**
     * Asks for the current version of each file; the view gets them on the main thread.
     */
    public void checkFileVersions(List<ReviewFileItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        NetEngine.request(ReviewApi.getFileVersions(items)).enqueue(new NetCallBack<DataTypes.FileVersionListResponse>() {
            @Override
            public void onSuccess(final DataTypes.FileVersionListResponse result) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.items != null) {
                            view.updateFileVersions(result.items);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.handleException(exception);
                    }
                });
            }
        });
    }

    public void openPreview(ReviewFileItem item) {
        CybezoRedirector.previewFile(page.getBaseActivity(), item.convertToOriginFileItem(), false, null, null);
    }
}
