package com.cybezo.folderlist.home;

import adapterdelegates.ListAdapterDelegate;

import com.cybezo.framework.BaseMixedListDataFragment;

import java.util.List;

/**
 * Single-row section with the upload shortcuts: create folder, photo, yiqixie, upload file and
 * document scan.
 */
public class HomeUploadFragment extends BaseMixedListDataFragment {
    private final HomeUploadFragment$UploadElement element = new HomeUploadFragment$UploadElement();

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
        delegates.add(new HomeUploadFragment$UploadDelegate(getContext()));
    }
}
