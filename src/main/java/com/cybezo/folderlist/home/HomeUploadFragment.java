package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.framework.BaseMixedListDataFragment;

import java.util.List;

/**
 * Single-row section with the upload shortcuts: create folder, photo, yiqixie, upload file and
 * document scan; the taps go to the item actions (presenter) with no location.
 */
public class HomeUploadFragment extends BaseMixedListDataFragment {
    private final HomeUploadFragment$UploadElement element = new HomeUploadFragment$UploadElement();
    ItemEventProcesser presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ItemEventProcesser(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!presenter.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Object getItem(int position) {
        return element;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    protected void addDelegates(List<ListAdapterDelegate> delegates) {
        HomeUploadFragment$UploadDelegate delegate = new HomeUploadFragment$UploadDelegate(getContext());
        delegate.setListener(new HomeUploadFragment$4(this));
        delegates.add(delegate);
    }
}
