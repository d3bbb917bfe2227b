/*
 * Shows the user's downloaded (offline) files as a list, lets them open, act on, multi-select and
 * cancel the offline copies, and keeps the rows in step with offline, bookmark and item-change
 * callbacks. onCreate must run first: it builds the data obtainer, the item event processor with
 * its bookmark, offline and copy-move helpers, and the multi-select presenter. createView then
 * binds the views and setupViews wires the adapter, the row delegate and the listeners to those
 * objects. The list is filled through showOfflineItems, and every adapter change from a callback
 * is posted to the UI thread. The action bar manager handed to setupActionLayout is kept and
 * reused whenever selection state changes.
 */
package com.cybezo.folderlist.offline;

import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.actionbar.actions.Action;
import com.cybezo.actionbar.actions.ActionIconBeen;
import com.cybezo.actionbar.listener.OnActionIconClickListener;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.DropdownMenuMaker;
import com.cybezo.common.Blankpage;
import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.folderlist.PermissionsManager;
import com.cybezo.folderlist.adapters.delegates.OfflineItemDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.common.ItemEventProcesser;
import com.cybezo.folderlist.folderpage.select.IMultiSelectMenuView;
import com.cybezo.folderlist.folderpage.select.IMultiSelectView;
import com.cybezo.folderlist.folderpage.select.MultiSelectPresenter;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.framework.dataObtainer.TaskDataObtainer;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.JsonUtils;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.optiondialog.OptionDialog;
import com.cybezo.widget.optiondialog.OptionDialogFragment;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载的文件
 */

public class OfflineFileListFragmentV2 extends BaseFragment implements IItemEventUpdate, IMultiSelectMenuView<OfflineItem>,
        IMultiSelectView<OfflineItem>, IOfflineListView, IOfflineEventView, IBookMarkView {
    /**
     * Filled by ViewBinder.bind in createView from the layout ids, as are the next two fields; all
     * three stay null until that call.
     */
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(R.id.list)
    RecyclerView recyclerView;
    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    /**
     * Asked to load with obtain(true, false) on pull-to-refresh and on every visibility change.
     */
    TaskDataObtainer dataObtainer;
    ItemEventProcesser itemEventProcessor;
    EmptyableListDelegationAdapter adapter;
    /**
     * Also handed to itemEventProcessor; this field lets the confirmation dialogs call
     * cancelOffline directly.
     */
    OfflineEventPresenter offlineEventPresenter;
    /**
     * Shared with the adapter and the row delegate, so select mode, the total count and the action
     * bar all come from this one presenter.
     */
    MultiSelectPresenter<OfflineItem> multiSelectPresenter;
    /**
     * Last non-null manager passed to setupActionLayout; until the host passes one,
     * refreshActionLayout and onSelectStateChanged do nothing because of the null guard.
     */
    ActionLayoutManager actionLayoutManager;


    @Override
    public boolean onBackPressed() {
        // Back first leaves select mode and is consumed; only when cancelSelectMode returns false
        // does the base class handle it.
        if (multiSelectPresenter.cancelSelectMode()) {
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalysisManager.onEvent(getContext(), EventType.Enter_Into_Offline);
        // All collaborators are built here because setupViews, run later from createView,
        // dereferences them.
        dataObtainer = new OfflineDataObtainer(this, this);
        itemEventProcessor = new ItemEventProcesser(this, this);
        itemEventProcessor.setBookMarkPresenter(new BookMarkPresenter(this, this));
        itemEventProcessor.setOfflineEventPresenter(offlineEventPresenter = new OfflineEventPresenter(this, this));
        itemEventProcessor.setItemCopyMoveProcessor(new ItemCopyMoveEventProcessor(this));
        multiSelectPresenter = new MultiSelectPresenter<>(this, OfflineItem.class);
        // The casts choose which interface each setter receives; the fragment serves as both the
        // select view and the menu view.
        multiSelectPresenter.setSelectView((IMultiSelectView) this);
        multiSelectPresenter.setMenuView((IMultiSelectMenuView<OfflineItem>) this);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.common_recyclerview_loading_layout_v2, null);
        contentView.setBackgroundResource(R.color.page_background_default);
        // Binding has to precede setupViews, which uses refreshLayout, recyclerView and
        // pageContainer.
        ViewBinder.bind(this, contentView);
        setupViews();
        return contentView;
    }




    @Override
    protected String getPageName() {
        return OfflineFileListFragmentV2.class.getSimpleName();
    }

    public void refreshActionLayout() {
        setupActionLayout(actionLayoutManager);
    }

    @Override
    public void setupActionLayout(ActionLayoutManager actionLayoutManager) {
        // With no manager there is nothing to draw and the stored manager is left unchanged.
        if (actionLayoutManager == null) return;
        this.actionLayoutManager = actionLayoutManager;
        // In select mode the presenter draws its own bar; otherwise a title with a dropdown arrow
        // and one multi-select action is built.
        if (multiSelectPresenter.isSelectMode()) {
            multiSelectPresenter.updateActionLayout(actionLayoutManager, true);
        } else {
            actionLayoutManager.setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.menu_downloaded_files))
                    .setTitleClickable(true).setTitleIcon(R.drawable.vector_arrow_down).setTitleClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The arrow points up while the dropdown is open; onDismiss turns it
                            // back down.
                            actionLayoutManager.setTitleIcon(R.drawable.vector_arrow_up);
                            ArrayList<Serializable> datas = new ArrayList<Serializable>();
                            // The dropdown is given a single entry, the offline_space SpaceType.
                            datas.add(new SpaceType(SpaceType.Type.offline_space));
                            DropdownMenuMaker.getInstance().showMenu(getContext(), getFragmentManager(), actionLayoutManager.getTitleView(), datas, new OptionDialog.OnDialogStateChangeListener() {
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
                    }).addAction(new ActionIconBeen(R.drawable.vector_action_multiple_choice, Action.multi_select, getString(R.string.multiple_select))).setActionIconClickListener(new OnActionIconClickListener() {
                        @Override
                        public void onActionIconClick(View v, ActionIconBeen action) {
                            // Tapping the multi-select icon only switches the presenter into
                            // select mode.
                            multiSelectPresenter.setSelectMode(true);
                        }
                    }).build());

            // Multi-select is enabled only when the adapter exists and has rows; before setupViews
            // the adapter is null, so the action is disabled.
            actionLayoutManager.setActionEnabled(Action.multi_select, adapter != null && !adapter.isEmpty());
        }
    }


    private void setupViews() {
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down while selecting just exits select mode and stops the spinner
                // without reloading; otherwise a reload starts and hideLoading later stops the
                // spinner.
                if (multiSelectPresenter.cancelSelectMode()) {
                    refreshLayout.setRefreshing(false);
                } else {
                    dataObtainer.obtain(true, false);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));

        adapter = new EmptyableListDelegationAdapter<>();
                    // The presenter gets the adapter before the RecyclerView does, so selection
                    // handling is in place before the first row binds.
                    multiSelectPresenter.attachAdapter(adapter);
        recyclerView.setAdapter(adapter);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(), R.drawable.vector_blank_no_file, getString(R.string.blank_offline_file)));

        adapter.setOnItemClickListener(new EmptyableListDelegationAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object itemData) {
                // Only PreviewRecord rows react, and the processor receives the wrapped FileItem
                // rather than the row; OfflineItem rows qualify, since toBaseItems reads them as
                // PreviewRecord.
                if (itemData instanceof PreviewRecord) {
                    itemEventProcessor.onItemClicked(view, position, ((PreviewRecord) itemData).getFileItem());
                }
            }
        });
        OfflineItemDelegate delegate = new OfflineItemDelegate(getContext());
        delegate.setMultiSelectPresenter(multiSelectPresenter);
        delegate.setOnItemSelectListener(new OfflineItemDelegate.OnOfflineItemSelectListener() {
            @Override
            public boolean onItemSelect(OfflineItem offlineItem, boolean selected) {
                //离线文件全选禁止上限为20w
                if (multiSelectPresenter.getTotalCount() > 200000 && selected) {
                    showToast(getString(R.string.limit_select_count, 200000), ToastType.info);
                    multiSelectPresenter.setSelectMode(false);
                    return false;
                } else {
                    return true;
                }
            }
        });
        delegate.setItemClickListener(new OfflineItemDelegate.IOfflineItemClickListener() {
            @Override
            public void onItemClick(View view, final OfflineItem offlineItem) {
                // The one-element list lets constructMenuItems build the menu for this single
                // file, which is passed to the dialog as JSON.
                ArrayList<BaseItem> baseItems = new ArrayList<>();
                baseItems.add(offlineItem.getFileItem());
                OptionDialogFragment.createDialogFragment(offlineItem.getFileItem(),
                        JsonUtils.toJson(itemEventProcessor.constructMenuItems(baseItems)), true)
                        .setOnMenuItemClickListener(new MenuItemClickListener() {
                            @Override
                            public void onMenuItemClick(MenuItemBean menuItemBean, View view, int position) {
                                // The choice is matched on localized text: cancel_offline goes
                                // through the confirmation dialog and every other entry goes to
                                // handleMenuAction. The swipe menu below routes the same way.
                                if (getString(R.string.cancel_offline).equals(menuItemBean.text)) {
                                    confirmCancelOffline(offlineItem.getFileItem());
                                } else {
                                    itemEventProcessor.handleMenuAction((BaseItem) offlineItem.getFileItem(), menuItemBean.text);
                                }
                            }
                        }).show(getFragmentManager(), "op");
            }
        });
        delegate.setOnSwipeMenuClickListener(new OnSwipeMenuClickListener<OfflineItem>() {
            @Override
            public void onSwipeMenuClicked(View view, String text, OfflineItem offlineItem, int position) {
                if (getString(R.string.cancel_offline).equals(text)) {
                    confirmCancelOffline(offlineItem.getFileItem());
                } else {
                    itemEventProcessor.handleMenuAction((BaseItem) offlineItem.getFileItem(), text);
                }
            }
        });
// The delegate is registered only after all its listeners are set.
adapter.addDelegate(delegate);
    }

    @Override
    public void onVisibilityChanged(boolean position, Bundle savedInstanceState) {
        super.onVisibilityChanged(position, savedInstanceState);
        // When the flag is true the rows are cleared first so stale ones don't show during the
        // reload; the reload runs in both cases.
        if (position) {
            clearItems();
        }
        dataObtainer.obtain(true, false);
    }

    /**
     * Linear scan that compares wrapped FileItems with equals and returns the first matching row,
     * or null; each row is cast to OfflineItem, so the list must hold only those.
     */
    private OfflineItem findOfflineItem(FileItem item) {
        for (Object o : adapter.getItems()) {
            OfflineItem offlineItem = (OfflineItem) o;
            if (item.equals(offlineItem.getFileItem())) {
                return offlineItem;
            }
        }
        return null;
    }


    @Override
    public void onBookmarkStateChanged(IBookMarkBean item, boolean result) {
        //UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Beans that are not BaseItem are ignored; only the first row whose FileItem
                // equals the bean is redrawn.
                if (!(item instanceof BaseItem)) {
                    return;
                }
                List objects = adapter.getItems();
                for (int i = 0; i < objects.size(); i++) {
                    if (((PreviewRecord) objects.get(i)).getFileItem().equals(item)) {
                        adapter.notifyItemChanged(i);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Select mode is dropped on stop so the page is not still selecting when it comes back.
        multiSelectPresenter.setSelectMode(false);
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void clearItems() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast fixes the parameter type of the null argument; the rows are emptied on
                // the UI thread.
                adapter.setItems((List<OfflineItem>) null);
            }
        });

    }

    @Override
    public void showOfflineItems(final List<OfflineItem> offlineItems) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The whole list is replaced at once, so no per-row notify is needed.
                adapter.setItems(offlineItems);
            }
        });
    }


    @Override
    public MenuItemBean[] createMenuItems(List<OfflineItem> offlineItems) {
        Context context = getContext();
        int color = ContextCompat.getColor(context, R.color.multi_menu_text_normal);
        int colorDisable = ContextCompat.getColor(context, R.color.multi_menu_text_disable);
        List<MenuItemBean> items = new ArrayList<>();
        UserInfo userInfo = AppDataCache.getCurrentUser();
        // Send-for-review appears only for non-personal users with review enabled, and is enabled
        // only when every selected file is downloadable; cancel-offline is always listed and is
        // enabled for a non-empty selection. For a personal user with 3 rows selected, the result
        // is a single enabled cancel entry.
        if (!userInfo.isPersonal_user() && userInfo.isReviewEnable()) {
            items.add(new MenuItemBean(getString(R.string.send_review)).setTextColor(color, colorDisable).setEnable(PermissionsManager.allFilesDownloadable(toBaseItems(offlineItems))));
        }
        items.add(new MenuItemBean(getString(R.string.cancel_offline)).setTextColor(color, colorDisable).setEnable(offlineItems != null && !offlineItems.isEmpty()));
        return items.toArray(new MenuItemBean[items.size()]);
    }

    private void confirmCancelOffline(final FileItem fileItem) {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.confirm_cancel_offline_or_not)).setPositiveText(getString(R.string.ok)).setNegativeText(getString(R.string.cancel)).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any button other than the positive one closes the dialog with no action.
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                // cancelOffline takes a list, so the single file is wrapped.
                ArrayList<FileItem> items = new ArrayList<>();
                items.add(fileItem);
                offlineEventPresenter.cancelOffline(items);
            }
        }).build().show(getBaseActivity().getSupportFragmentManager(), "cancel_dialog");
    }

    @Override
    public void onOfflineStart(OfflineItem item) {
    }

    // 未离线过的插入到列表顶部，已存在的原位替换
    @Override
    public void onOfflineSuccess(OfflineItem offlineItem, boolean wasOffline) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                List list = adapter.getItems();
                // Rows are matched by their wrapped FileItem rather than by OfflineItem identity,
                // so a fresh OfflineItem for a file already listed takes over that row. Each list
                // change is paired with the notify call for the same index. A file already
                // listed (the presenter tells of a new record twice) is not inserted again.
                boolean listed = false;
                for (Object row : list) {
                    // The whole list is scanned even after a match; listed becomes true if any row
                    // wraps the same file.
                    listed |= offlineItem.getFileItem().equals(((OfflineItem) row).getFileItem());
                }
                // With rows [A, B], a new C with wasOffline false becomes [C, A, B] plus
                // notifyItemInserted(0); a renewed B becomes [A, B'] plus notifyItemChanged(1).
                // Every matching index is replaced, not just the first.
                if (!wasOffline && !listed) {
                    list.add(0, offlineItem);
                    adapter.notifyItemInserted(0);
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (offlineItem.getFileItem().equals(((OfflineItem) list.get(i)).getFileItem())) {
                            list.set(i, offlineItem);
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onOfflineCancel(OfflineItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling leaves select mode, then removes the row found by indexOf, which
                // matches by equals; if no row matches, the list is left as it was.
                multiSelectPresenter.setSelectMode(false);
                List list = adapter.getItems();
                int i = list.indexOf(item);
                if (i >= 0) {
                    list.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }
        });
    }

    @Override
    public void onOfflineFault(OfflineItem offlineItem, Exception e) {

    }

    @Override
    public void onItemsUpdated(BaseItem... item) {
        // Each updated item is cast to FileItem and looked up; files with no row are skipped.
        for (BaseItem baseItem : item) {
            OfflineItem offlineItem = findOfflineItem((FileItem) baseItem);
            if (offlineItem != null) {
                adapter.updateItem(offlineItem);
            }
        }
    }

    @Override
    public void onItemsDeleted(BaseItem... item) {
        // A null array is accepted; items that are not FileItem are skipped; each row found is
        // removed through onOfflineCancel, which also ends select mode.
        if (item != null) {
            for (BaseItem baseItem : item) {
                if (baseItem instanceof FileItem) {
                    OfflineItem offlineItem = findOfflineItem((FileItem) baseItem);
                    if (offlineItem != null) {
                        onOfflineCancel(offlineItem);
                    }
                }
            }
        }
    }

    @Override
    public void onItemsAdded(BaseItem... item) {
    }

    @Override
    public void onSelectStateChanged(boolean selectAll) {
        // Redraws the bar with the stored manager, switching between the select bar and the normal
        // title bar.
        setupActionLayout(actionLayoutManager);
    }

    /**
     * Unwraps each row's FileItem in list order for the review and permission calls.
     */
    private List<BaseItem> toBaseItems(List<OfflineItem> offlineItems) {
        List<BaseItem> fileItems = new ArrayList<>();
        for (PreviewRecord item : offlineItems) {
            fileItems.add(item.getFileItem());
        }
        return fileItems;
    }

    @Override
    public void onMenuItemClick(MenuItemBean menuItem, List<OfflineItem> datas) {
        // The clicked entry is matched on localized text; review items go straight to the
        // processor, while cancel first asks for confirmation, and a null selection makes cancel
        // do nothing.
        if (getString(R.string.send_review).equals(menuItem.text)) {
            itemEventProcessor.reviewItems(getActivity(), toBaseItems(datas));
        } else if (getString(R.string.cancel_offline).equals(menuItem.text)) {
            if (datas != null) {
                List<FileItem> fileItems = new ArrayList<>();
                for (PreviewRecord item : datas) {
                    fileItems.add(item.getFileItem());
                }
                confirmCancelOfflineBatch(fileItems);
            }
        }
    }

    /**
     * Batch form of confirmCancelOffline with the same message and tag; the whole list goes to the
     * presenter in one call after the positive button.
     */
    private void confirmCancelOfflineBatch(final List<FileItem> fileItems) {
        SimpleDialogBuilder.builder().setMessage(getString(R.string.confirm_cancel_offline_or_not)).setPositiveText(getString(R.string.ok)).setNegativeText(getString(R.string.cancel)).setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                offlineEventPresenter.cancelOffline(fileItems);
            }
        }).build().show(getBaseActivity().getSupportFragmentManager(), "cancel_dialog");
    }
}
