/*
 * Shows the collaboration space as a list page. Items come from a server request or a local
 * database cache and fill the list adapter. The action bar's title opens a space dropdown, and its
 * mark icon toggles a bookmark for the space. onCreate builds the shared helpers (data obtainer,
 * item event processor, bookmark presenter, copy/move processor and multi-select presenter), and
 * the view setup and listeners use them later. Row clicks, menus, long presses, search, sort and
 * refresh go through small static listener classes that keep a reference back to the fragment.
 * Select mode changes rebuild the action bar, and the back key leaves select mode first.
 */
package com.cybezo.folderlist.folderpage;

import adapterdelegates.AdapterDelegate;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.FragmentRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.common.Blankpage;
import com.cybezo.common.MenuItemBean;
import com.cybezo.common.UserGuide;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.coredata.BookMarkService;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CollaberFolderFragment extends FileListNewFragment implements IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {

    /**
     * Created once in onCreate by createDataObtainer. loadData, pull-to-refresh and the sort menu
     * all request data through it.
     */
    FolderDataObtainer dataObtainer;

    /**
     * Handles item clicks, previews, deletes, item menus and sort rules. In onCreate it receives
     * the bookmark presenter and the copy/move processor.
     */
    ItemEventProcesser itemEventProcesser;

    BookMarkPresenter bookMarkPresenter;

    private ItemCopyMoveEventProcessor copyMoveProcessor;

    /**
     * Stays null until setupActionLayout gets a non-null manager, so every other reader here
     * checks it for null first.
     */
    ActionLayoutManager actionLayoutManager;

    /**
     * 常用按钮选择相关
     */
    protected SpaceType spaceType = new SpaceType(SpaceType.Type.collab_space);
    /**
     * Passed to buildMenuItems so the item menu is built for the collaboration space.
     */
    protected SpaceLocation spaceLocation = new SpaceLocation(spaceType);

    /**
     * Created in onCreate with this fragment as both its select view and its menu view.
     */
    MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The parent builds the list first, because folderListView and listAdapter are used right
        // after this call.
        View contentView = super.createContentView(inflater, savedInstanceState);
        contentView.setBackgroundResource(R.color.page_background_default);
        //设置默认空视图
        folderListView.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(), R.drawable
                .vector_blank_no_folder, getString(R.string.blank_folder)));
        //关联点击事件
        multiSelectPresenter.attachAdapter(listAdapter);
        return contentView;
    }

    @Override
    protected void setupListView(RecyclerView recyclerView, final CustomRefreshLayout refreshLayout) {
        super.setupListView(recyclerView, refreshLayout);
        // Replaces the refresh listener so a pull gives the data obtainer a new request.
        refreshLayout.setOnRefreshListener(new PullRefreshListener(this));
    }

    @Override
    public void setupActionLayout(final ActionLayoutManager layoutManager) {
        // A null manager returns without change. This also covers select-mode callbacks that
        // arrive before any manager was stored.
        if (layoutManager == null) return;
        actionLayoutManager = layoutManager;
        // In select mode the presenter draws the bar. Otherwise the normal bar is built with a
        // dropdown title, an add icon and a mark icon.
        if (multiSelectPresenter.isSelectMode()) {
            multiSelectPresenter.updateActionLayout(layoutManager, true);
        } else {
            layoutManager.setParams(ActionLayoutManager.Params.builder()
                    .setTitleIcon(R.drawable.vector_arrow_down)
                    .setTitle(getString(R.string.collab_about_me))
                    .setTitleClickListener(new OpenSpaceDropdown(this, layoutManager))
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable
                            .vector_action_general, Action.mark, "marked"))
                    .setActionIconClickListener(new ActionIconListener(this))
                    .build());
            // The add icon is registered in the params but hidden right away.
            layoutManager.setActionVisible(Action.add, false);
        }
    }


    @Override
    public void onMenuItemClick(MenuItemBean itemBean, List<BaseItem> selectedItems) {
        // Entries are told apart by comparing their text with the same string resources. A label
        // that matches none of delete, copy or move does nothing.
        if (getString(R.string.delete).equals(itemBean.text)) {
            itemEventProcesser.deleteItems(selectedItems);
        } else if (getString(R.string.copy).equals(itemBean.text)) {
            // Copy and move use the static methods with this fragment, not the copyMoveProcessor
            // instance built in onCreate.
            ItemCopyMoveEventProcessor.copyItems(CollaberFolderFragment.this, selectedItems);
        } else if (getString(R.string.move).equals(itemBean.text)) {
            ItemCopyMoveEventProcessor.moveItems(CollaberFolderFragment.this, selectedItems);
        }
    }


    /**
     * 数据源
     */
    @Override
    protected void addAdapterDelegates(ArrayList<AdapterDelegate> delegates) {
        // The file/folder row delegate shares the multi-select presenter and gets a listener for
        // clicks, for the more button and for long presses.
        FileItemDelegate fileFolderDelegate = new FileItemDelegate(getContext());
        fileFolderDelegate.setMultiSelectPresenter(multiSelectPresenter);
        fileFolderDelegate.setItemClickListener(new OpenItemListener(this));
        fileFolderDelegate.setSwipeMenuListener(new ItemMenuListener(this));
        fileFolderDelegate.setMultiSelectListener(new MultiSelectListener(this));

        delegates.add(fileFolderDelegate);

        SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
        searchDelegate.setClickListener(new SearchClickListener(this));

        searchDelegate.setClickListener(new SortIconListener(this));

        delegates.add(searchDelegate);

    }


    /**
     * 请求事件
     */
    @Override
    public void loadData(final boolean refresh, final Bundle data) {
        // The parent's loadData runs first, before the refresh-specific steps.
        super.loadData(refresh, data);
        if (refresh) {
            //首次加载或者下拉请求数据
            folderListView.setIsLoading(true);
            folderListView.setIsEmpty(false);
            dataObtainer.requestData(true, true);
            // Posted 300 ms later. ShowCommonUseGuide checks that the bar and its mark view exist
            // before showing anything.
            postDelayed(new ShowCommonUseGuide(this), 300);
        } else {
            // A non-refresh load reads the stored bookmark state again, so the mark icon matches
            // the bookmark service before the data request.
            spaceType.setMarked(BookMarkService.getInstance(getActivity()).hasBookmark(BookMarkType.collab));
            if (actionLayoutManager != null) {
                actionLayoutManager.updateActionIcon(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable
                        .vector_action_general, Action.mark, "marked"));
            }
            dataObtainer.requestData(true, false);
        }
    }

    /**
     * item的自定义菜单项
     */
    @Override
    public MenuItemBean[] createMenuItems(List<BaseItem> selectedItems) {
        // The menu is built by the item processor for this space and the current selection.
        return itemEventProcesser.buildMenuItems(spaceLocation, selectedItems);
    }

    /**
     * 触发打开关闭状态
     */
    @Override
    public void onSelectStateChanged(boolean open) {
        // Both selection callbacks rebuild the whole bar through setupActionLayout, which picks
        // the select or the normal layout.
        setupActionLayout(actionLayoutManager);
    }

    /**
     * 监听选中个数
     */
    public void onSelectedCountChanged() {
        setupActionLayout(actionLayoutManager);
    }

    /**
     * Called once, in onCreate. A subclass can override it to supply another obtainer. Folder id 0
     * makes the cache query read the top level.
     */
    protected FolderDataObtainer createDataObtainer() {
        return new CollabDataObtainer(this, this, 0L, spaceType);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化各种数据
        spaceType.setMarked(BookMarkService.getInstance(getActivity()).hasBookmark(BookMarkType.collab));
        dataObtainer = createDataObtainer();
        itemEventProcesser = new ItemEventProcesser(this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter);
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this);
        itemEventProcesser.setItemCopyMoveProcessor(copyMoveProcessor);
        // The presenter is built here, before createContentView attaches it to the adapter.
        multiSelectPresenter = new MultiSelectPresenter<BaseItem>(this, BaseItem.class);
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView) this);
        // Runs last, once the processor has its bookmark and copy/move helpers.
        itemEventProcesser.handleCreatedFile(getArguments());
    }

    @Override
    public boolean onBackPressed() {
        // If cancelSelectMode returns true, the back press is consumed by leaving select mode.
        // Otherwise the parent decides.
        return multiSelectPresenter.cancelSelectMode() || super.onBackPressed();
    }

    @Override
    public void onBookmarkStateChanged(final IBookMarkBean id, boolean isMark) {
        // Bookmark callbacks are moved onto the UI thread. isMark is not passed on; the runnable
        // reads spaceType's own marked flag.
        runOnUiThread(new ShowBookmarkState(this, id));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page turns select mode off, so the page comes back in normal mode.
        multiSelectPresenter.setSelectMode(false);
    }

    public ItemEventProcesser getItemEventProcesser() {
        return itemEventProcesser;
    }

    /**
     * Shows the common-use guide at the mark icon, when the bar has one by then.
     */
    static class ShowCommonUseGuide implements Runnable {
        final CollaberFolderFragment fragment;

        ShowCommonUseGuide(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Both the manager and its mark view must exist, since the bar may not be set up when
            // this runs.
            if (fragment.actionLayoutManager != null && fragment.actionLayoutManager.getActionView(Action.mark) != null) {
                UserGuide.showCommonUseGuide(fragment.getContext(), fragment.actionLayoutManager.getActionView(Action.mark));
            }
        }
    }

    /**
     * Loads collaboration items. It fetches pages from the server, reads and writes the local
     * database, and shows the results on the fragment's adapter.
     */
    static class CollabDataObtainer extends FolderDataObtainer {
        final CollaberFolderFragment fragment;

        @Override
        protected DataTypes.BaseItems fetchItems(long folderId, String orderBy, int start, int limit) throws NetworkException {
            // Only start and limit go to the server; folderId and orderBy are not used. The result
            // is cast to BaseItems.
            return (DataTypes.BaseItems) NetEngine.request(FileFolderApi.getCollabFileList(start, limit)).execute();
        }

        @Override
        public List loadCache() {
            return loadCollabItems();
        }


        public ArrayList<BaseItem> loadCollabItems() {
            // A non-positive folder id becomes 0: for example -1 gives 0 and 5 stays 5. The query
            // is filtered by the space's database type.
            return FileFolderService.getInstance().queryItems(folderId > 0 ? folderId : 0, spaceType.getDbType());
        }

        @Override
        public void onDataReceived(List<BaseItem> items, boolean isNetData) {
            // Only non-null network data updates the stored bookmark count, the space's item count
            // and the database. Cached data is only shown.
            if (isNetData && items != null) {
                BookMarkService service = BookMarkService.getInstance(getContext());
                List<BookMarkItem> bookMarkItems = service.getBookmarks(BookMarkType.collab);
                if (bookMarkItems != null && !bookMarkItems.isEmpty()) {
                    // Only the first collab bookmark is updated. For example, 12 received items
                    // store a count of 12 on it, and spaceType also gets 12.
                    bookMarkItems.get(0).setCollab(new BookMarkItem.Data(items.size()));
                    service.saveBookmark(bookMarkItems.get(0));
                }
                fragment.spaceType.setItemCount(items.size());
                //更新本地顶层记录
                FileFolderService.getInstance().saveItems(items);
            }
            // Posted to the UI thread in every case, even when items is null.
            fragment.runOnUiThread(new ShowItems(this, items));
        }

        @Override
        public void onLoadFinished(boolean isSuccess, boolean removeBlock, List<BaseItem> data) {
            super.onLoadFinished(isSuccess, removeBlock, data);
            // After a failure, or when nothing is shown yet, the adapter takes the data handed to
            // this method. A successful load that ShowItems already filled is left as is.
            if (!isSuccess || fragment.listAdapter.isEmpty())
                fragment.listAdapter.setItems(data, true);
            // The fragment learns the outcome and whether the list ended up empty.
            fragment.onLoadComplete(isSuccess, fragment.listAdapter.isEmpty());
        }

        @Override
        public Object getCachedData() {
            // Reads the same database query as loadCache.
            return loadCollabItems();
        }


        CollabDataObtainer(CollaberFolderFragment fragment, BasePageInterface basePageInterface, long folderId, SpaceType spaceType) {
            super(basePageInterface, folderId, spaceType);
            this.fragment = fragment;
        }
    }

    /**
     * Shows the received items in place of the list.
     */
    static class ShowItems implements Runnable {
        final CollabDataObtainer owner;
        final List<BaseItem> items;

        ShowItems(CollabDataObtainer owner, List<BaseItem> items) {
            this.owner = owner;
            this.items = items;
        }

        @Override
        public void run() {
            owner.fragment.listAdapter.setItems(items, true);
        }
    }

    static class OpenItemListener implements FileItemDelegate.OnItemClickListener {
        final CollaberFolderFragment fragment;

        OpenItemListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(BaseItem item, View view, int position) {
            // The processor gets the clicked view and row position along with the item.
            fragment.itemEventProcesser.onItemClicked(view, position, item);
        }
    }

    /**
     * The more button: the item's menu.
     */
    static class ItemMenuListener implements FileItemDelegate.OnItemMenuClickListener {
        final CollaberFolderFragment fragment;

        ItemMenuListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemMenuClick(BaseItem item, View v) {
            // The more button on a row hands the item to the processor's preview.
            fragment.itemEventProcesser.previewItem(item);
        }
    }

    /**
     * A long press on a row starts select mode.
     */
    static class MultiSelectListener implements FileItemDelegate.OnMultiSelectListener {
        final CollaberFolderFragment fragment;

        MultiSelectListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMultiSelect(View view, int position) {
            // Turns select mode on; the presenter then calls back to rebuild the bar.
            fragment.multiSelectPresenter.setSelectMode(true);
        }
    }

    static class SearchClickListener implements SearchElementDelegate.ClickListener {
        final CollaberFolderFragment fragment;

        SearchClickListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSearchClick() {
            // Opens the search page from this fragment.
            FragmentRedirector.openSearch(fragment);
        }
    }

    /**
     * The search row's sort icon: the sort menu.
     */
    static class SortIconListener implements View.OnClickListener {
        final CollaberFolderFragment fragment;

        SortIconListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Each tap makes a new menu listener, which reaches the fragment through this
            // listener.
            fragment.itemEventProcesser.showSortMenu(new SortMenuListener(this));
        }
    }

    static class SortMenuListener implements MenuItemClickListener {
        final SortIconListener parent;

        SortMenuListener(SortIconListener parent) {
            this.parent = parent;
        }

        @Override
        public void onMenuItemClick(MenuItemBean itemBean, View v, int position) {
            // The multi-select entry is matched by text. Check-type entries switch the sort rule
            // and reload with it, and any other entry is ignored.
            if (parent.fragment.getString(R.string.multiple_select).equals(itemBean.text)) {
                parent.fragment.multiSelectPresenter.setSelectMode(true);
            } else if (itemBean.type.equals(MenuItemBean.MenuType.check)) {
                BaseItemSort sort = parent.fragment.itemEventProcesser.switchSortRule(itemBean);
                // setSort returns the obtainer, so the reload uses the new sort right away.
                parent.fragment.dataObtainer.setSort(sort).requestData(true, false);
            }
        }
    }

    /**
     * Pull-to-refresh asks the server again.
     */
    static class PullRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
        final CollaberFolderFragment fragment;

        PullRefreshListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // Makes the same request as a non-refresh loadData, without touching the loading or
            // empty state.
            fragment.dataObtainer.requestData(true, false);
        }
    }

    static class ActionIconListener implements OnActionIconClickListener {
        final CollaberFolderFragment fragment;

        ActionIconListener(CollaberFolderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onActionIconClick(View v, ActionIconBeen action) {
            // Only the mark icon is handled: a marked space is removed from common use, else added.
            if (Action.mark.equals(action.action))
                fragment.bookMarkPresenter.toggleBookmark(fragment.spaceType);
        }
    }

    static class OpenSpaceDropdown implements View.OnClickListener {
        final CollaberFolderFragment fragment;
        final ActionLayoutManager layoutManager;

        OpenSpaceDropdown(CollaberFolderFragment fragment, ActionLayoutManager layoutManager) {
            this.fragment = fragment;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onClick(View v) {
            // The arrow points up while the dropdown is open; ArrowDownOnDismiss turns it back
            // down when the menu is dismissed.
            layoutManager.setTitleIcon(R.drawable.vector_arrow_up);
            ArrayList<Serializable> list = new ArrayList<>();
            // The dropdown lists one entry, a new collaboration SpaceType.
            list.add(new SpaceType(SpaceType.Type.collab_space));
            DropdownMenuMaker.getInstance().showMenu(fragment.getActivity(), fragment.getFragmentManager(), layoutManager.getTitleView(), list, new ArrowDownOnDismiss(this));
        }
    }

    static class ArrowDownOnDismiss implements OptionDialog.OnDialogStateChangeListener {
        final OpenSpaceDropdown clickListener;

        ArrowDownOnDismiss(OpenSpaceDropdown clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void onDismiss() {
            // Restores the down arrow that OpenSpaceDropdown swapped for the up arrow.
            clickListener.layoutManager.setTitleIcon(R.drawable.vector_arrow_down);
        }

        @Override
        public void onCancel() {

        }
    }

    static class ShowBookmarkState implements Runnable {
        final CollaberFolderFragment fragment;
        final IBookMarkBean id;

        ShowBookmarkState(CollaberFolderFragment fragment, IBookMarkBean id) {
            this.fragment = fragment;
            this.id = id;
        }

        @Override
        public void run() {
            // A bookmarked item only has its row refreshed. Any other target is taken as the space
            // itself, and the mark icon is redrawn if a bar exists.
            if (id instanceof BaseItem)
                fragment.listAdapter.refreshItem((BaseItem) id);
            else if (fragment.actionLayoutManager != null) {
                ActionLayoutManager manager = fragment.actionLayoutManager;
                ActionIconBeen markIcon;
                // The icon follows spaceType's marked flag at the moment this runs.
                if (fragment.spaceType.isMarked())
                    markIcon = new ActionIconBeen(R.drawable.vector_action_generaled, Action.mark, "marked");
                else
                    markIcon = new ActionIconBeen(R.drawable.vector_action_general, Action.mark, "marked");
                manager.updateActionIcon(markIcon);
            }
        }
    }
}
