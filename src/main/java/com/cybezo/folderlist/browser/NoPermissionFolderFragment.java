/*
 * Lists the contents of a folder the user has no access to, optionally loaded through a review.
 * onCreate reads the folder and review id from the arguments and creates a ReviewFolderObtainer,
 * which fetches items from the review endpoint. A fresh request is made each time the page becomes
 * visible or is pulled down. ShowItems posts received items to the UI thread, replaces the adapter
 * contents and ends loading; a failed load ends loading without touching the list. Tapping a
 * folder pushes another page of the same kind with the review id, and tapping a file previews it
 * only when its permissions allow.
 */
package com.cybezo.folderlist.browser;

import adapterdelegates.AdapterDelegate;
import adapterdelegates.ItemClickListener;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.CybezoRedirector;
import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.common.Blankpage;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapters.FileListAdapterNew;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.share.delegate.NoPermissionFileItemDelegate;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

public class NoPermissionFolderFragment extends FileListNewFragment {
    private FolderItem folderItem;
    FolderDataObtainer dataObtainer;
    /**
     * A value above 0 means access through a review, while -1 or a missing argument means none.
     */
    long reviewId = -1;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = super.createContentView(inflater, savedInstanceState);
        view.setBackgroundResource(R.color.page_background_default);
        // The list shows this page when the folder has no items.
        folderListView.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(),
                R.drawable.vector_blank_no_file_folder,
                getString(R.string.no_file)));
        return view;
    }

    protected ActionLayoutManager createActionLayoutManager(ViewGroup container) {
        // Back and more are hidden, and the go-to button keeps the Config default.
        return new ActionLayoutManager(getActivity(), container, ActionLayoutManager.Config.create().showBack(false).showMore(false).build());
    }

    protected FolderDataObtainer createDataObtainer(long folderId) {
        // Every folder is loaded with the all space type.
        return new ReviewFolderObtainer(this, this, folderId, new SpaceType(SpaceType.Type.all));
    }

    @Override
    protected String getPageName() {
        return NoPermissionFolderFragment.class.getSimpleName();
    }

    @Override
    protected void setupListView(RecyclerView recyclerView, CustomRefreshLayout pullDownRefreshLayout) {
        super.setupListView(recyclerView, pullDownRefreshLayout);
        // Pull-to-refresh makes the same request as becoming visible.
        pullDownRefreshLayout.setOnRefreshListener(new PullRefreshListener(this));
    }

    @Override
    public void setupActionLayout(ActionLayoutManager params) {
        // This requires folderItem from the arguments. The add and more actions are added but
        // hidden, so the bar shows only the folder name.
        if (params != null) {
            params.setParams(ActionLayoutManager.Params.builder()
                    .setTitle(folderItem.name)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(R.drawable.vector_action_more, Action.more, "more"))
                    .build());
            params.setActionVisible(Action.add, false);
            params.setActionVisible(Action.more, false);
        }
    }

    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        // Only the no-access item delegate is added, and it receives the review id.
        NoPermissionFileItemDelegate fileItemDelegate = new NoPermissionFileItemDelegate(getContext(), reviewId);
        fileItemDelegate.setOnItemClickListener(new OpenItemListener(this));
        delegates.add(fileItemDelegate);
    }


    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        if (visible) {
            // The request repeats on every show, so returning to the page reloads the folder.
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
        // The id makes tags distinct per folder. For example, folder 7 gives the class name
        // followed by @7, and a null folder gives the name followed by @ alone.
        return this.getClass().getName() + "@" + (folderItem == null ? "" : folderItem.getId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            folderItem = (FolderItem) bundle.getSerializable("ItemInfo");
            // A missing review id falls back to -1.
            reviewId = bundle.getLong("review_id", -1);
        }
        // folderItem must already be set here, since getFolderId reads its id.
        dataObtainer = createDataObtainer(getFolderId());
    }

    static class OpenItemListener implements ItemClickListener<BaseItem> {
        final NoPermissionFolderFragment fragment;

        OpenItemListener(NoPermissionFolderFragment noPermissionFolderFragment) {
            super();
            this.fragment = noPermissionFolderFragment;
        }

        @Override
        public void onItemClick(View view, BaseItem item, int position) {
            // Folders stay in this no-access flow and pass on the review id when it is above 0.
            // Any other item is treated as a file.
            if (item instanceof FolderItem) {
                if (this.fragment.reviewId > 0) {
                    FragmentRedirector.openNoPermissionFolderWithReview(fragment, (FolderItem) item, this.fragment.reviewId);
                } else {
                    FragmentRedirector.openNoPermissionFolder(fragment, (FolderItem) item);
                }
            } else {
                // Without preview permission, only a toast is shown.
                if (PermissionsManager.canPreview(item.parsePermissions()) == false) {
                    MessageToast.show(this.fragment.getActivity(), this.fragment.getString(R.string.no_permission_preview));
                } else {
                    if (this.fragment.reviewId > 0) {
                        // A review preview carries the review id. With a reviewId of 0 or -1, the
                        // plain preview opens instead.
                        CybezoRedirector.previewFileForReview(this.fragment.getActivity(), (FileItem) item, null, this.fragment.reviewId);
                    } else {
                        CybezoRedirector.previewFile(this.fragment.getActivity(), (FileItem) item, false, null, null);
                    }
                }
            }
        }
    }

    /**
     * Data obtainer that reads the folder through the review endpoint; loadCache returns null, so
     * nothing is shown from cache.
     */
    static class ReviewFolderObtainer extends FolderDataObtainer {
        final NoPermissionFolderFragment fragment;

        ReviewFolderObtainer(NoPermissionFolderFragment noPermissionFolderFragment, BasePageInterface page, long loadFolderId, SpaceType spaceType) {
            super(page, loadFolderId, spaceType);
            this.fragment = noPermissionFolderFragment;
        }

        @Override
        public List<BaseItem> loadCache() {
            return null;
        }

        @Override
        public void onDataReceived(List<BaseItem> items, boolean isNetData) {
            // This may run off the UI thread, so the adapter update is posted.
            this.fragment.runOnUiThread(new ShowItems(this, items));
        }

        @Override
        public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> items) {
            super.onLoadFinished(isSuccess, removeBlock, items);
            // A failed load leaves the adapter as it is and ends the loading state.
            if (!isSuccess) {
                this.fragment.onLoadComplete(false, this.fragment.listAdapter.isEmpty());
            }
        }

        @Override
        protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
            // Requests one page of the folder through the review, starting at start with up to
            // limit items. orderBy is not sent.
            return NetEngine.request(FileFolderApi.getFolderItemsFromReview(folderId, this.fragment.reviewId, this.spaceType.getNetType(), start, limit)).execute();
        }
    }

    /**
     * Posted by onDataReceived: replaces the adapter contents, then reports the load as a first page, empty
     * or not according to the adapter.
     */
    static class ShowItems implements Runnable {
        final ReviewFolderObtainer owner;
        final List items;

        ShowItems(ReviewFolderObtainer reviewFolderObtainer, List list) {
            super();
            this.owner = reviewFolderObtainer;
            this.items = list;
        }

        @Override
        public void run() {
            this.owner.fragment.listAdapter.setItems(items, false);
            this.owner.fragment.onLoadComplete(true, this.owner.fragment.listAdapter.isEmpty());
        }
    }

    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final NoPermissionFolderFragment fragment;

        PullRefreshListener(NoPermissionFolderFragment noPermissionFolderFragment) {
            super();
            this.fragment = noPermissionFolderFragment;
        }

        @Override
        public void onRefresh() {
            // Makes the same call as onVisibilityChanged.
            this.fragment.dataObtainer.requestData(true, false);
        }
    }
}
