/*
 * Lets the user choose the folder for new uploads. The choice comes either from the embedded
 * recent list or from the folder select page. A folder picked on that page comes back through
 * onActivityResult to the presenter and then to onLocationSelected, which selects it in the recent
 * list. getSelectedLocation reads the recent list, so both ways end in the same answer.
 */
package com.cybezo.upload.external.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseFragment;
import com.cybezo.upload.FileUploadPresenter;
import com.cybezo.upload.listener.SimpleFileUploadHandleInterface;
import com.cybezo.xmut.R;

/**
 * The "upload as new files" tab: the target is one of the recent places or a folder chosen on the
 * folder select page.
 */
public class UploadToFolderFragment extends BaseFragment {
    private RecentLocationFragment recentFragment;
    private FileUploadPresenter presenter;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upload_to_folder, null);
        recentFragment = new RecentLocationFragment();
        // Commits even if the state has already been saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(R.id.recentLocation, recentFragment).commitAllowingStateLoss();
        presenter = new FileUploadPresenter(this, new SimpleFileUploadHandleInterface(this) {
            @Override
            public void onLocationSelected(SpaceLocation location) {
                // An absent location goes first in the recent list and is selected, but it is only
                // stored once files are queued.
                recentFragment.select(location);
            }
        });
        view.findViewById(R.id.choose_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUploadPresenter.startFolderSelect(UploadToFolderFragment.this);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the picked folder never reaches onLocationSelected.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    public SpaceLocation getSelectedLocation() {
        return recentFragment.getSelectedLocation();
    }
}
