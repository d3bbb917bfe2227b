/*
 * Starts an upload from intent extras. onCreate builds a FileUploadPresenter whose finish callback
 * closes the screen, then parses the target location, file list and upload type into fields.
 * Unless parsing failed and finish() was called, it passes those fields to upload(), which takes
 * one of three paths: with no files it opens a picker, with files but no location it opens the
 * select-and-upload screen and closes itself, and with both it uploads directly. Picker results
 * come back through onActivityResult, and the presenter must accept them or the activity finishes.
 */
package com.cybezo.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.model.UploadFileBeen;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.xmut.R;

import java.util.ArrayList;

public class UploadBusinessActivity extends BaseActivity {
    private FileUploadPresenter handler;
    SpaceLocation location;
    ArrayList<UploadFileBeen> uploadFiles;
    UploadType uploadType;

    /**
     * A null type throws NullPointerException before any branch runs. An empty or null file list
     * always opens the picker, whatever the location is; its button label is R.string.next when no
     * location is known yet and R.string.done otherwise. For example, with two files and a null
     * location the second branch runs.
     */
    protected void upload(final SpaceLocation location, final ArrayList<UploadFileBeen> uploadedFiles, final UploadType type) {
        if (type == null) throw new NullPointerException("no uploadType set");
        if (uploadedFiles == null || uploadedFiles.isEmpty()) {
            FileUploadPresenter.startPickerForType(this, location == null ? R.string.next:R.string.done, type);
        } else if (location == null) {
            FileUploadPresenter.startSelectAndUpload(this, uploadFiles, type);
            this.supportFinishAfterTransition();
        } else {
            handler.uploadItems(location, uploadedFiles);
            // Only the two external types navigate to the target location after queuing the
            // upload. Other types rely on the finish callback set up in onCreate.
            if(type.equals(UploadType.external_single) || type.equals(UploadType.external_multiple))
                CybezoRedirector.gotoSpaceLocation((Context) UploadBusinessActivity.this, location, "");
        }
    }

    @Override
    public String getPageName() {
        return UploadBusinessActivity.class.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the presenter returns false for a result, the activity ends.
        if (!handler.onActivityResult(requestCode, resultCode, data))
            this.finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handler is created before upload() runs, because the direct-upload branch calls it.
        handler = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onUploadFinished(SpaceLocation location) {
                // A null location leaves the activity open. Any other location closes it with its
                // exit transition.
                if (location == null) return;
                UploadBusinessActivity.this.supportFinishAfterTransition();
            }
        });
        FileUploadPresenter.parseUploadArgs(getIntent().getExtras(), new UploadArgListener() {
            @Override
            public void onParseSuccess(SpaceLocation targetLocation, ArrayList<UploadFileBeen> selectedItems, UploadType type) {
                location = targetLocation;
                uploadFiles = selectedItems;
                uploadType = type;
            }

            @Override
            public void onParseFail() {
                UploadBusinessActivity.this.finish();
            }
        });
        // Skips the upload when the activity is already finishing, as after onParseFail, because
        // the fields would then be unset.
        if (isFinishing()) return;
        upload(location, uploadFiles, uploadType);
    }
}
