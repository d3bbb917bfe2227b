package com.cybezo.folderlist.folderpage.folderdetail;

import android.view.View;

import com.cybezo.xmut.R;
import com.moka.mvvm.ViewBinder;

/**
 * Binds FolderCollaberViewModel to the collaborators tab: initView fills the controller's view
 * fields; data keys and commands go to the view model's members of those names.
 */
public final class FolderCollaberViewBinderImpl extends ViewBinder {
    private final FolderCollaberViewController viewController;

    public FolderCollaberViewBinderImpl(FolderCollaberViewController viewController) {
        this.viewController = viewController;
    }

    @Override
    public void initView(View view) {
        viewController.recyclerView = (android.support.v7.widget.RecyclerView) view.findViewById(R.id.recycler_view);
        viewController.pageContainer = (com.cybezo.widget.view.PageContainer) view.findViewById(R.id.page_content);
        viewController.refreshLayout = (com.cybezo.view.CustomRefreshLayout) view.findViewById(R.id.refresh_layout);
    }
}
