package com.cybezo.folderlist.browser;

import adapterdelegates.AdapterDelegate;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.common.Blankpage;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.FolderItem;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * File list for a folder opened without permission; items come from the review-scoped folder API
 * and the add and more actions are hidden.
 */
public class NoPermissionFolderFragment extends FileListNewFragment {
    private FolderItem folderItem;
    FolderDataObtainer dataObtainer;
    long reviewId = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        folderListView.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(),
                R.drawable.vector_blank_no_file_folder,
                getString(R.string.no_file)));
        return view;
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup container) {
        // Back and more buttons are hidden in this page's bar.
        return new ActionLayoutManager(getActivity(), container, ActionLayoutManager.Config.create().showBack(false).showMore(false).build());
    }

    protected FolderDataObtainer createDataObtainer(long folderId) {
        // Loads with space type all; the obtainer reads reviewId from this fragment at request
        // time.
        return new NoPermissionFolderFragment$2(this, this, folderId, new SpaceType(SpaceType.Type.all));
    }

    @Override
    protected String getPageName() {
        return NoPermissionFolderFragment.class.getSimpleName();
    }

    @Override
    protected void setupListView(RecyclerView recyclerView, CustomRefreshLayout pullDownRefreshLayout) {
        super.setupListView(recyclerView, pullDownRefreshLayout);
        // Pull-to-refresh runs the same load as becoming visible.
        pullDownRefreshLayout.setOnRefreshListener(new NoPermissionFolderFragment$3(this));
    }

    @Override
    public void setupActionLayout(ActionLayoutManager params) {
        if (params != null) {
            // Needs folderItem set, since its name is the title.
            params.setParams(ActionLayoutManager.Params.builder()
                    .setTitle(folderItem.name)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(R.drawable.vector_action_more, Action.more, "more"))
                    .build());
            // Both actions are added and then hidden, so neither shows on this page.
            params.setActionVisible(Action.add, false);
            params.setActionVisible(Action.more, false);
        }
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        // Only file item rows are registered; the review id is passed to the delegate.
        NoPermissionFileItemDelegate fileItemDelegate = new NoPermissionFileItemDelegate(getContext(), reviewId);
        fileItemDelegate.setOnItemClickListener(new NoPermissionFolderFragment$1(this));
        delegates.add(fileItemDelegate);
    }


    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        if (visible) {
            // The list reloads every time the page becomes visible.
            dataObtainer.requestData(true, false);
        }
    }

    @Override
    protected FileListAdapterNew createAdapter() {
        return new FileListAdapterNew(getActivity(), false);
    }

    public long getFolderId() {
        return folderItem.id;
    }

    @Override
    public String getPageTag() {
        // The folder id in the key keeps pages for different folders apart; a null folder gives
        // the class name followed by "@".
        return this.getClass().getName() + "@" + (folderItem == null ? "" : folderItem.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderItem = (FolderItem) bundle.getSerializable("ItemInfo");
            // A missing review_id gives -1.
            reviewId = bundle.getLong("review_id", -1);
        }
        // getFolderId dereferences folderItem, so arguments without ItemInfo fail here.
        dataObtainer = createDataObtainer(getFolderId());
    }
}
