package com.cybezo.folderlist.folderpage;

import adapterdelegates.AdapterDelegate;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.common.Blankpage;
import com.cybezo.common.MenuItemBean;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.coredata.BookMarkService;
import com.cybezo.folderlist.adapters.delegates.FileItemDelegate;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.common.FileListNewFragment;
import com.cybezo.folderlist.common.FolderDataObtainer;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Collaboration space page. It acts as its own view for multi-select, for the multi-select menu
 * and for bookmark callbacks.
 */
public class CollaberFolderFragment extends FileListNewFragment implements IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {

    FolderDataObtainer dataObtainer;

    ItemEventProcesser itemEventProcesser;

    BookMarkPresenter bookMarkPresenter;

    private ItemCopyMoveEventProcessor copyMoveProcessor;

    ActionLayoutManager actionLayoutManager;

    /**
     * 常用按钮选择相关
     */
    protected SpaceType spaceType = new SpaceType(SpaceType.Type.collab_space);
    /**
     * Built from spaceType, so this field must stay below it because field initializers run in
     * declaration order.
     */
    protected SpaceLocation spaceLocation = new SpaceLocation(spaceType);

    MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Runs after onCreate in the fragment lifecycle, so multiSelectPresenter already exists
        // when it is bound here.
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
        // Set after the super call so this page's refresh listener is the last one installed.
        refreshLayout.setOnRefreshListener(new CollaberFolderFragment$8(this));
    }

    @Override
    public void setupActionLayout(final ActionLayoutManager layoutManager) {
        // The manager can be null if no action bar has been attached yet. It is cached so later
        // mark-icon updates can reach it.
        if (layoutManager == null) return;
        actionLayoutManager = layoutManager;
        // In select mode the presenter builds the bar. Otherwise the title dropdown with the add
        // and mark icons is shown.
        if (multiSelectPresenter.isSelectMode()) {
            multiSelectPresenter.updateActionLayout(layoutManager, true);
        } else {
            layoutManager.setParams(ActionLayoutManager.Params.builder()
                    .setTitleIcon(R.drawable.vector_arrow_down)
                    .setTitle(getString(R.string.collab_about_me))
                    .setTitleClickListener(new CollaberFolderFragment$10(this, layoutManager))
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(spaceType.isMarked() ? R.drawable.vector_action_generaled : R.drawable
                            .vector_action_general, Action.mark, "marked"))
                    .setActionIconClickListener(new CollaberFolderFragment$9(this))
                    .build());
            // The add icon is registered but hidden, so it exists in the layout without being
            // offered on this page.
            layoutManager.setActionVisible(Action.add, false);
        }
    }


    @Override
    public void onMenuItemClick(MenuItemBean itemBean, List<BaseItem> selectedItems) {
        // Menu entries are matched by their displayed text, so these strings must match the ones
        // buildMenuItems produces. Any other entry does nothing.
        if (getString(R.string.delete).equals(itemBean.text)) {
            itemEventProcesser.deleteItems(selectedItems);
        } else if (getString(R.string.copy).equals(itemBean.text)) {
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
        FileItemDelegate fileFolderDelegate = new FileItemDelegate(getContext());
        fileFolderDelegate.setMultiSelectPresenter(multiSelectPresenter);
        fileFolderDelegate.setItemClickListener(new CollaberFolderFragment$3(this));
        fileFolderDelegate.setSwipeMenuListener(new CollaberFolderFragment$4(this));
        fileFolderDelegate.setMultiSelectListener(new CollaberFolderFragment$5(this));

        delegates.add(fileFolderDelegate);

        SearchElementDelegate searchDelegate = new SearchElementDelegate(getContext());
        searchDelegate.setClickListener(new CollaberFolderFragment$6(this));

        searchDelegate.setClickListener(new CollaberFolderFragment$7(this));

        delegates.add(searchDelegate);

    }


    /**
     * 请求事件
     */
    @Override
    public void loadData(final boolean refresh, final Bundle data) {
        super.loadData(refresh, data);
        // A refresh is the first load or a pull-down: it shows loading and clears the empty page
        // before requesting.
        if (refresh) {
            //首次加载或者下拉请求数据
            folderListView.setIsLoading(true);
            folderListView.setIsEmpty(false);
            dataObtainer.requestData(true, true);
            postDelayed(new CollaberFolderFragment$1(this), 300);
        } else {
            // The collab bookmark may have changed while the page was away, so its state is
            // re-read and the mark icon refreshed if a bar exists.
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
        return itemEventProcesser.buildMenuItems(spaceLocation, selectedItems);
    }

    /**
     * 触发打开关闭状态
     */
    @Override
    public void onSelectStateChanged(boolean open) {
        // Any select-mode change rebuilds the whole bar from the cached manager. A null manager
        // makes this a no-op.
        setupActionLayout(actionLayoutManager);
    }

    /**
     * 监听选中个数
     */
    public void onSelectedCountChanged() {
        setupActionLayout(actionLayoutManager);
    }

    protected FolderDataObtainer createDataObtainer() {
        // Folder id 0: the cache query maps any id not above zero to 0. The obtainer is given this
        // page's spaceType.
        return new CollaberFolderFragment$2(this, this, 0L, spaceType);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化各种数据
        spaceType.setMarked(BookMarkService.getInstance(getActivity()).hasBookmark(BookMarkType.collab));
        // Order matters: spaceType's mark flag is set before the obtainer gets it, and the
        // bookmark and copy/move helpers exist before being handed to itemEventProcesser.
        dataObtainer = createDataObtainer();
        itemEventProcesser = new ItemEventProcesser(this);
        bookMarkPresenter = new BookMarkPresenter(this, this);
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter);
        copyMoveProcessor = new ItemCopyMoveEventProcessor(this);
        itemEventProcesser.setItemCopyMoveProcessor(copyMoveProcessor);
        multiSelectPresenter = new MultiSelectPresenter<BaseItem>(this, BaseItem.class);
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView) this);
        // Runs last so every helper it may use is already built.
        itemEventProcesser.handleCreatedFile(getArguments());
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode if it is active. Only otherwise does it fall through to
        // the default handling.
        return multiSelectPresenter.cancelSelectMode() || super.onBackPressed();
    }

    @Override
    public void onBookmarkStateChanged(final IBookMarkBean id, boolean isMark) {
        // Posted to the UI thread because the update touches the adapter and the action bar.
        runOnUiThread(new CollaberFolderFragment$11(this, id));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page always drops select mode, so it never returns with a stale selection.
        multiSelectPresenter.setSelectMode(false);
    }

    public ItemEventProcesser getItemEventProcesser() {
        return itemEventProcesser;
    }
}
