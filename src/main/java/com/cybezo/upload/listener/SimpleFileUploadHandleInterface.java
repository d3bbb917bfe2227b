package com.cybezo.upload.listener;

import android.content.Intent;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.model.item.FileItem;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.UploadType;

import java.util.ArrayList;

/**
 * Carries local files picked for an upload on: into the target folder the page was opened with
 * ("spaceLocation"), else to the page that picks a target. Other results are ignored.
 */
public class SimpleFileUploadHandleInterface implements FileUploadHandleInterface {
    private final BasePageInterface page;

    public SimpleFileUploadHandleInterface(BasePageInterface page) {
        this.page = page;
    }

    /**
     * A hook for pages that close once their files are on the way (nothing here calls it: the
     * upload above closes the page itself).
     */
    public void onUploadFinished(SpaceLocation location) {
    }

    @Override
    public void onUploadFilesSelected(ArrayList<UploadFileBeen> items) {
        Intent intent = page.getBaseActivity().getIntent();
        SpaceLocation location = (SpaceLocation) intent.getSerializableExtra("spaceLocation");
        if (location == null) {
            FileUploadPresenter.startSelectAndUpload(page, items, (UploadType) intent.getSerializableExtra("uploadType"));
        } else {
            // Queues the files and closes the page, after a confirmation when on mobile data.
            new FileUploadPresenter(page, this).uploadItems(location, items);
        }
    }

    @Override
    public void onExternalFileSelected(String path) {
    }

    @Override
    public void onItemsSelected(ArrayList<FileItem> items) {
    }

    @Override
    public void onLocationSelected(SpaceLocation location) {
    }
}
