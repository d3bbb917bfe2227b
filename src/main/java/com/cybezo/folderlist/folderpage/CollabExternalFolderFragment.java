/*
 * Shows the files and folders of one external collaboration space (an enterprise, or a user when
 * no enterprise is set) as a list with a search/sort header row, a bookmark toggle in the action
 * bar and multi-select operations. onCreate reads the coactor from the arguments and creates the
 * data obtainer, item event processor, bookmark presenter and multi-select presenter, all of which
 * createView and later callbacks rely on. Becoming visible starts a load: obtainCacheData reads
 * stored items and obtainData fetches remote ones, both sorted, and onDataObtained rebuilds the
 * adapter on the UI thread through updateList. Add, update, delete and bookmark callbacks then
 * change the adapter in place rather than reloading it.
 */
package com.cybezo.folderlist.folderpage;

import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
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
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.model.DataTypes;
import com.cybezo.model.Enterprise;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.FileFolderApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.sort.BaseItemSort;
import com.cybezo.sort.Sort;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the item, multi-select and bookmark callback interfaces so the processors and
 * presenters created in onCreate can report back into this list and action bar.
 */
public class CollabExternalFolderFragment extends BaseFragment implements IItemEventUpdate, IMultiSelectMenuView<BaseItem>, IMultiSelectView<BaseItem>, IBookMarkView {
    /**
     * The space shown by this page. Wherever both are present the enterprise is used before the
     * user. It is set from the arguments in onCreate, and most methods dereference it, so it must
     * be non-null from then on.
     */
    protected DataTypes.ExternalCoactor externalCoactor;
    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    /**
     * Built once in onCreate from the same enterprise-or-user choice and passed to buildMenuItems
     * for the multi-select menu.
     */
    private SpaceLocation spaceLocation;
    /**
     * Subclasses supply onDataObtained. The sort starts from the saved file-list setting and can
     * be replaced later through setSort.
     */
    static abstract class ExternalDataObtainer extends TaskDataObtainer {
        protected Sort<BaseItem> sort;
        DataTypes.ExternalCoactor externalCoactor;

        public ExternalDataObtainer(BasePageInterface bpi, DataTypes.ExternalCoactor externalCoactor) {
            super(bpi);
            this.externalCoactor = externalCoactor;
            setSort(SettingProvider.getFileListSort(getContext()));
        }

        /**
         * Returns this so a caller can chain obtain, as the sort menu does.
         */
        public ExternalDataObtainer setSort(Sort<BaseItem> sort) {
            this.sort = sort;
            return this;
        }

        public List<BaseItem> loadLocalItems() {
            // Keys the cache by the enterprise when set, else by the user. loadRemoteItems saves
            // under the same key, so this read sees what the last remote load stored.
            List<BaseItem> items = FileFolderService.getInstance().getItems(externalCoactor.enterprise == null ? new SpaceType(externalCoactor.user) : new SpaceType(externalCoactor.enterprise));
            // Sorts the returned list in place, so sort must have been set before any load.
            Collections.sort(items, sort.asComparator());
            return items;
        }

        public List<BaseItem> loadRemoteItems() {
            DataTypes.FolderItemBundle bundle = null;
            try {
                // A missing enterprise or user is sent as id 0; for example a coactor with only
                // user id 42 requests enterprise 0 and user 42.
                bundle = NetEngine.request(FileFolderApi.getExternalEnterpriseFolderItems(externalCoactor.enterprise == null ? 0 : externalCoactor.enterprise.id, externalCoactor.user == null ? 0 : externalCoactor.user.getId()))
                        .execute();
            } catch (NetworkException e) {
                // After handleError the bundle stays null, so the method returns null, and
                // updateList then shows only the search row.
                handleError(e);
            }
            List<BaseItem> items = null;
            if (bundle != null) {
                items = bundle.getItems();
                // Stores the fetched items under the same space key that loadLocalItems reads,
                // before sorting them for display.
                FileFolderService.getInstance().saveItems(items, externalCoactor.enterprise == null ? new SpaceType(externalCoactor.user) : new SpaceType(externalCoactor.enterprise));
                Collections.sort(items, sort.asComparator());
            }
            return items;
        }

        @Override
        public Object obtainData() {
            return loadRemoteItems();
        }

        @Override
        public Object obtainCacheData() {
            return loadLocalItems();
        }
    }

    ExternalDataObtainer dataObtainer;
    @ViewBind(R.id.list)
    RecyclerView recyclerView;
    EmptyableListDelegationAdapter<Serializable> listAdapter;
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;
    ActionLayoutManager actionLayoutManager;
    ItemEventProcesser itemEventProcesser;
    BookMarkPresenter bookMarkPresenter;
    MultiSelectPresenter<BaseItem> multiSelectPresenter;

    @Override
    protected String getPageName() {
        return CollabExternalFolderFragment.class.getSimpleName();
    }


    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment base class receives the returned view.
        View container = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        // Fills the @ViewBind fields, so it must run before refreshLayout, recyclerView or
        // pageContainer are used below.
        ViewBinder.bind(this, container);
        container.setBackgroundResource(R.color.page_background_default);
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh uses the same obtain(true, false) call as a reload in loadData,
                // leaving the list visible.
                dataObtainer.obtain(true, false);
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        // With the search row shown, a list of just [search] counts as empty and shows the blank
        // page, while [search, file] does not. With the row hidden the default check applies.
        listAdapter = new EmptyableListDelegationAdapter<Serializable>() {
            @Override
            public boolean isDataEmpty() {
                // With the search element shown, the list is empty while it holds nothing else
                return isSearchHidden() ? super.isDataEmpty() : (getItems().size() > 1 ? false : true);
            }
        };
        // Delegates are added search first, then file, which matches the row order built by
        // updateList.
        registerDelegates(listAdapter);

        recyclerView.setAdapter(listAdapter);
        pageContainer.bindAdapter(listAdapter);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(), R.drawable.vector_blank_no_folder, getString(R.string.blank_folder)));

        // multiSelectPresenter is created in onCreate, so onCreate must have run before this view
        // is built.
        multiSelectPresenter.attachAdapter(listAdapter);

        return container;
    }

    /**
     * Protected so a subclass can change the delegates; createSearchDelegate is also overridable.
     */
    protected void registerDelegates(ListDelegationAdapter adapter) {
        SearchElementDelegate searchDelegate = createSearchDelegate();
        // Tapping the search field of the header opens the search page for this fragment.
        searchDelegate.setClickListener(new SearchElementDelegate.ClickListener() {
            @Override
            public void onSearchClick() {
                FragmentRedirector.openSearch(CollabExternalFolderFragment.this);
            }
        });
        // This View.OnClickListener overload opens the sort menu from the header. That menu also
        // holds the multi-select entry.
        searchDelegate.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemEventProcesser.showSortMenu(new MenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(MenuItemBean itemBean, View view, int position) {
                        // Menu entries are matched by their localized text, so this string must
                        // equal the text the processor puts on the entry.
                        if (getString(R.string.multiple_select).equals(itemBean.text)) {
                            multiSelectPresenter.setSelectMode(true);
                        } else if (itemBean.type.equals(MenuItemBean.MenuType.check)) {
                            BaseItemSort fileListSort = itemEventProcesser.switchSortRule(itemBean);
                            dataObtainer.setSort(fileListSort).obtain(true, false);
                        }
                    }
                });
            }
        });
        adapter.addDelegate(searchDelegate);

        FileItemDelegate fileDelegate = new FileItemDelegate(getActivity());
        fileDelegate.setMultiSelectPresenter(multiSelectPresenter);
        adapter.addDelegate(fileDelegate);
        // The swipe menu action opens a preview of that item.
        fileDelegate.setSwipeMenuListener(new FileItemDelegate.OnItemMenuClickListener() {
            @Override
            public void onItemMenuClick(BaseItem item, View v) {
                itemEventProcesser.previewItem(item);
            }
        });
        fileDelegate.setItemClickListener(new FileItemDelegate.OnItemClickListener() {
            @Override
            public void onItemClick(BaseItem item, View view, int position) {
                itemEventProcesser.onItemClicked(view, position, item);
            }
        });
        // The position is not used; the gesture only switches the presenter into select mode.
        fileDelegate.setMultiSelectListener(new FileItemDelegate.OnMultiSelectListener() {
            @Override
            public void onMultiSelect(View view, int position) {
                multiSelectPresenter.setSelectMode(true);
            }
        });
    }

    @Override
    public void setupActionLayout(final ActionLayoutManager actionLayoutManager) {
        super.setupActionLayout(actionLayoutManager);
        if (actionLayoutManager == null)
            return;
        this.actionLayoutManager = actionLayoutManager;

        if (multiSelectPresenter.isSelectMode()) {
            multiSelectPresenter.updateActionLayout(actionLayoutManager, true);
        } else {
            ActionLayoutManager.Params.Builder params = ActionLayoutManager.Params.builder()
                    .setTitle(externalCoactor.getName())
                    .setTitleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The arrow points up while the dropdown is open and is set back down
                            // in onDismiss.
                            actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
                            ArrayList<Serializable> datas = new ArrayList<>();
                            // The dropdown offers a single entry: the enterprise space when set,
                            // else the user space.
                            datas.add(externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
                            DropdownMenuMaker.getInstance().showMenu(getActivity(), getFragmentManager(), actionLayoutManager.getTitleView(), datas, new OptionDialog.OnDialogStateChangeListener() {
                                @Override
                                public void onShow() {

                                }

                                @Override
                                public void onDismiss() {
                                    actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_down);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }).setTitleIcon(R.drawable.vector_arrow_down)
                    .addAction(new ActionIconBeen(R.drawable.vector_action_plus, Action.add, "plus"))
                    .addAction(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"))
                    .setActionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View v, ActionIconBeen action) {
                            if (Action.mark.equals(action.action)) {
                                // Bookmarks the enterprise when present, else the user. The result
                                // comes back through onBookmarkStateChanged, which updates the
                                // icon.
                                IBookMarkBean plainEntry = externalCoactor.enterprise != null ? externalCoactor.enterprise : externalCoactor.user;
                                bookMarkPresenter.toggleBookmark(plainEntry);
                            }
                        }
                    });
            actionLayoutManager.setParams(params.build());

            // The add action is shown but disabled on this page.
            actionLayoutManager.setActionEnabled(Action.add, false);
        }
    }

    @Override
    public void onMenuItemClick(MenuItemBean menuItem, List<BaseItem> itemList) {
        if (getString(R.string.delete).equals(menuItem.text)) {
            itemEventProcesser.deleteItems(itemList);
        } else if (getString(R.string.copy).equals(menuItem.text)) {
            ItemCopyMoveEventProcessor.copyItems(this, itemList);
        } else if (getString(R.string.move).equals(menuItem.text)) {
            ItemCopyMoveEventProcessor.moveItems(this, new ArrayList<>(itemList));
        }


    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        // A null savedInstanceState means a first load with the loading page; a restored state
        // takes the lighter reload path.
        if (visible) {
            loadData(savedInstanceState == null, savedInstanceState);
        }
    }

    /**
     * When handled is true, it shows the loading page, hides the list and calls obtain(true,
     * true). Otherwise it re-reads the bookmark flag, refreshes the mark icon and calls
     * obtain(true, false) with the list still visible.
     */
    public void loadData(boolean handled, Bundle savedInstanceState) {
        if (handled) {
            pageContainer.setIsLoading(true);
            recyclerView.setVisibility(View.GONE);
            dataObtainer.obtain(true, true);
            // After 300 ms the usage guide is anchored to the mark icon, but only if the action
            // layout and that icon view exist by then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionLayoutManager != null) {
                        if (actionLayoutManager.getActionView(Action.mark) != null) {
                            UserGuide.showCommonUseGuide(getContext(), actionLayoutManager.getActionView(Action.mark));
                        }
                    }
                }
            }, 300);

        } else {
            refreshMarkedState();
            if (actionLayoutManager != null) {
                actionLayoutManager.updateActionIcon(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
            }

            dataObtainer.obtain(true, false);
        }
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        // Each item is replaced in the adapter through updateItem.
        for (BaseItem item : items)
            listAdapter.updateItem(item);
    }

    @Override
    public MenuItemBean[] createMenuItems(List<BaseItem> list) {
        return itemEventProcesser.buildMenuItems(spaceLocation, list);
    }

    @Override
    public void onSelectStateChanged(boolean exit) {
        setupActionLayout(actionLayoutManager);
    }

    @Override
    public void onItemsDeleted(final BaseItem... items) {
        // A null or empty call changes nothing.
        if (items == null || items.length <= 0)
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removal runs on the UI thread, and select mode is closed afterwards because the
                // deleted items may have been selected.
                for (BaseItem item : items)
                    listAdapter.removeItem(item);
                if (null != multiSelectPresenter) {
                    multiSelectPresenter.setSelectMode(false);
                }
            }
        });
    }

    protected SearchElementDelegate createSearchDelegate() {
        return new SearchElementDelegate(getActivity());
    }

    @Override
    public void onItemsAdded(BaseItem... items) {
        // New items are added through addItem with no re-sort; the active sort applies again on
        // the next load.
        for (BaseItem item : items)
            listAdapter.addItem(item);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode if it is active, and only otherwise goes to the default
        // handling.
        if (multiSelectPresenter.cancelSelectMode())
            return true;
        return super.onBackPressed();
    }

    @Override
    public String getPageTag() {
        // Tags are unique per coactor; for example id 7 gives "CollabExternalFolderFragment_7".
        return externalCoactor == null ? super.getPageTag() : String.valueOf(new StringBuilder(getPageName()).append("_").append(externalCoactor.getId()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded so the item processor can finish the flows it started, such as
        // handling created files.
        itemEventProcesser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBookmarkStateChanged(final IBookMarkBean entry, boolean isMarked) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // indexOf gives -1 for an item not in the list, which the position check also
                // skips.
                if (entry instanceof BaseItem) {
                    int position = listAdapter.getItems().indexOf(entry);
                    // Position 0 holds the search element
                    if (position > 0)
                        listAdapter.notifyItemChanged(position);
                } else if ((entry instanceof User || entry instanceof Enterprise) && actionLayoutManager != null) {
                    actionLayoutManager.updateActionIcon(new ActionIconBeen(externalCoactor.isMarked() ? R.drawable.vector_action_generaled : R.drawable.vector_action_general, Action.mark, "marked"));
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The coactor is read from the "external_coactor" argument; the lines below
            // dereference it, so that argument is required.
            externalCoactor = (DataTypes.ExternalCoactor) bundle.getSerializable("external_coactor");
        }
        spaceLocation = new SpaceLocation(externalCoactor.enterprise != null ? new SpaceType(externalCoactor.enterprise) : new SpaceType(externalCoactor.user));
        // Reads the bookmark flag before the action bar is first built, so the mark icon starts in
        // the right state.
        refreshMarkedState();
        // onDataObtained may arrive off the UI thread, so the loading page is cleared and the list
        // rebuilt inside runOnUiThread.
        dataObtainer = new ExternalDataObtainer(this, externalCoactor) {
            @Override
            public void onDataObtained(boolean isCache, final Object data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageContainer.setIsLoading(false);
                        recyclerView.setVisibility(View.VISIBLE);
                        updateList((List<BaseItem>) data);
                    }
                });
            }
        };


        itemEventProcesser = new ItemEventProcesser(this, this);
        // The same BookMarkPresenter is kept in a field for the mark action and shared with the
        // item processor.
        itemEventProcesser.setBookMarkPresenter(bookMarkPresenter = new BookMarkPresenter(this, this));
        itemEventProcesser.setItemCopyMoveProcessor(new ItemCopyMoveEventProcessor(this));
        multiSelectPresenter = new MultiSelectPresenter<>(this, BaseItem.class);
        // This fragment acts as both the select view and the menu view of the presenter.
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView) this);
        // Passes the arguments so the processor can act on a file created before this page opened.
        itemEventProcesser.handleCreatedFile(getArguments());
    }

    public ItemEventProcesser getItemEventProcesser() {
        return itemEventProcesser;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Select mode is closed whenever the fragment stops, so it never survives leaving the
        // page.
        multiSelectPresenter.setSelectMode(false);
    }

    /**
     * Always false here, so the search row is shown. The value drives both updateList and the
     * adapter's isDataEmpty, and a subclass may override it.
     */
    public boolean isSearchHidden() {
        return false;
    }

    public void resetActionLayout() {
        setupActionLayout(actionLayoutManager);
    }

    /**
     * For example, three loaded items produce four rows with the search element first; a null or
     * empty list leaves just the search row.
     */
    private void updateList(List<BaseItem> list) {
        List<Serializable> data = new ArrayList<>();
        if (!isSearchHidden())
            data.add(new SearchElement(getString(R.string.search_files), R.drawable.vc_sort));
        if (list != null && !list.isEmpty())
            data.addAll(list);
        listAdapter.setItems(data);
    }

    /**
     * The enterprise is checked first. With neither an enterprise nor a user nothing is updated.
     */
    private void refreshMarkedState() {
        if (externalCoactor.enterprise != null) {
            externalCoactor.enterprise.setMarked(BookMarkService.getInstance(getActivity()).isMarked(externalCoactor.enterprise));
        } else if (externalCoactor.user != null) {
            externalCoactor.user.setMarked(BookMarkService.getInstance(getActivity()).isMarked(externalCoactor.user));
        }
    }
}
