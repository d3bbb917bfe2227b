/*
 * Lets the user pick the cloud file that the shared file will update. The button opens the file
 * select page. Its result comes back to onActivityResult, goes on to the presenter and reaches
 * onItemsSelected, which keeps the file and shows its name. getSelectedFile is null until a file
 * is picked.
 */
package com.cybezo.upload.external.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.framework.BaseFragment;
import com.cybezo.model.item.FileItem;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * The "upload as a new version" tab: the file in the cloud to update is picked on the file select
 * page.
 */
public class UploadNewVersioFragment extends BaseFragment {
    private FileItem selectedFile;
    private FileUploadPresenter presenter;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_new_version, null);
        final TextView name = view.findViewById(R.id.selected_name);
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onItemsSelected(ArrayList<FileItem> items) {
                // Only the first picked item is kept, and a later pick replaces it.
                selectedFile = items.get(0);
                name.setText(selectedFile.getName());
            }
        });
        view.findViewById(R.id.choose_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUploadPresenter.startFileSelect(UploadNewVersioFragment.this, null, null, false);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the picked file never reaches onItemsSelected.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    public FileItem getSelectedFile() {
        return selectedFile;
    }
}
