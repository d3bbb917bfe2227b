package com.cybezo.preview.page;

import com.cybezo.decoder.Previewable;
import com.cybezo.decoder.common.PreviewParams;
import com.cybezo.fileload.LoadPreviewRequest;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;

/**
 * One page of the preview: it loads the file of its request and shows the loading state, then the
 * file through the renderer, or the error. The load reports may come from any thread.
 */
public abstract class BasePreviewFragment extends BaseFragment {
    protected LoadPreviewRequest request;

    public void setPreviewRequest(LoadPreviewRequest request) {
        this.request = request;
    }

    /**
     * progress is a percentage, or -1 when the step reports none.
     */
    public abstract void updateLoadingProgress(FileItem item, String status, String message, int progress);

    public abstract void loadLocalSource(LoadPreviewRequest request, PreviewParams params);

    public abstract void onLoadFailed(LoadPreviewRequest request, String detail, NetworkException exception);

    /**
     * The renderer showing the file, null until it is shown.
     */
    public abstract Previewable getCurrentPreviewable();

    /**
     * The password the fetched copies of the file are encrypted with: its version key.
     */
    public String getDecryptPassword() {
        return request.fileItem.getFile_version_key();
    }
}
