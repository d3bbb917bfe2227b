package com.cybezo.upload.external.processor;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.transfer.UploadRecord;
import com.cybezo.network.NetworkException;
import com.cybezo.network.helper.UploadItemHelper;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.upload.external.common.RecentLocationFragment;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * Queues files shared into the app: into a folder (once the server says it is still there), or as
 * a new version of a file in the cloud. The view hears where they went.
 */
public class ExternalUploadProsenter extends BaseEventPresenter {
    private final IExternalUploadView view;

    public ExternalUploadProsenter(IExternalUploadView view, BasePageInterface page) {
        super(page);
        this.view = view;
    }

    public void uploadToFolder(final SpaceLocation location, final ArrayList<UploadFileBeen> files) {
        // No folder chosen yet: the user is asked to choose one.
        if (location == null) {
            MessageToast.show(getContext(), getString(R.string.please_select_folder));
            return;
        }
        if (!location.isInFolder()) {
            queue(location, files);
            return;
        }
        // The answer comes on a network thread; the page hears it on its own.
        NetEngine.request(FileFolderApi.getFolderInfo(location.getFolderId())).enqueue(new NetCallBack<FolderItem>() {
            @Override
            public void onSuccess(FolderItem result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queue(location, files);
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.onLocationError(location, exception);
                    }
                });
            }
        });
    }

    private void queue(SpaceLocation location, ArrayList<UploadFileBeen> files) {
        for (UploadFileBeen file : files) {
            UploadItemHelper.getInstance().addFile(location.getFolderId(), file);
        }
        RecentLocationFragment.saveLocation(location);
        view.onUploadFinished(location);
    }

    /**
     * The file goes up under its (possibly edited) name as the item's next version, in the item's
     * folder.
     */
    public void uploadNewVersion(FileItem item, UploadFileBeen file) {
        UploadItemHelper.getInstance().addRecord(new UploadRecord(item.parent_folder_id, item.id, file.getPath(), file.getName()));
        FolderItem folder = new FolderItem();
        folder.id = item.parent_folder_id;
        view.onUploadFinished(new SpaceLocation(folder));
    }
}
