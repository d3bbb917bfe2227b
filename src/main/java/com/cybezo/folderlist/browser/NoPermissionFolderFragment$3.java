package com.cybezo.folderlist.browser;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh listener; it runs the same load as the page becoming visible.
 */
class NoPermissionFolderFragment$3 implements SwipeRefreshLayout.OnRefreshListener {
    final NoPermissionFolderFragment fragment;

    NoPermissionFolderFragment$3(NoPermissionFolderFragment noPermissionFolderFragment) {
        super();
        this.fragment = noPermissionFolderFragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.dataObtainer.requestData(true, false);
    }
}
