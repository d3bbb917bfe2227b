package com.cybezo.folderlist.folderpage;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh asks the server again.
 */
class CollaberFolderFragment$8 implements SwipeRefreshLayout.OnRefreshListener {
    final CollaberFolderFragment fragment;

    CollaberFolderFragment$8(CollaberFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.dataObtainer.requestData(true, false);
    }
}
