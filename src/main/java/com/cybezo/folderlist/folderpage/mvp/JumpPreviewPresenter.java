package com.cybezo.folderlist.folderpage.mvp;

import android.content.Intent;

import com.cybezo.folderlist.common.ItemOperatorHelper;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.NetworkException;
import com.cybezo.preview.PreviewBrowserActivity;

/**
 * Opens file previews: the file's current information is loaded from the server first, so a
 * deleted file or a lost permission is reported by the page instead of opening an empty preview.
 */
public class JumpPreviewPresenter {
    private final BasePageInterface page;
    private final IJumpPreviewView view;

    public JumpPreviewPresenter(BasePageInterface page, IJumpPreviewView view) {
        this.page = page;
        this.view = view;
    }

    /**
     * Opens the preview page on that version of the file.
     */
    public void jumpToPreview(long fileId, final String fileVersionKey) {
        load(fileId, new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(FileItem file) {
                if (fileVersionKey != null) {
                    file.setFile_version_key(fileVersionKey);
                }
                page.getContext().startActivity(new Intent(page.getContext(), PreviewBrowserActivity.class).putExtra("ItemInfo", file));
            }

            @Override
            public void onFailure(NetworkException exception) {
                page.handleException(exception);
            }
        });
    }

    /**
     * Hands the file's current information to the page's gotoPreview.
     */
    public void jumpPreview(FileItem fileItem) {
        load(fileItem.getItemId(), new ItemOperatorHelper.OnItemOperatorCallback<FileItem>() {
            @Override
            public void onSuccess(final FileItem file) {
                page.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.gotoPreview(file);
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                page.handleException(exception);
            }
        });
    }

    private void load(long fileId, ItemOperatorHelper.OnItemOperatorCallback<FileItem> callback) {
        ItemOperatorHelper.getInstance(page.getContext()).fetchItemInfo(fileId, callback);
    }
}
