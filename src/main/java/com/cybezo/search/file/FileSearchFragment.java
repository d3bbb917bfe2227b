/*
 * Runs file search and shows the results, either across all spaces or inside one folder, with
 * matching departments listed as well when no folder is set. The search core fetches pages and
 * keeps the server's search id, which click logging then reuses. Two adapter delegates draw
 * SearchItem rows and Department rows, and their clicks go to navigation, to preview, to the item
 * menu dialog or to bookmark toggling. Item, offline and bookmark callbacks find the affected row
 * in the adapter and redraw it. Every presenter is built in onCreate and the folder scope is read
 * there, so both are ready before any adapter or search callback runs.
 */
package com.cybezo.search.file;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import adapterdelegates.ItemClickListener;

import com.cybezo.CybezoRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.copymove.ItemCopyMoveEventProcessor;
import com.cybezo.department.delegate.DepartmentSpaceItemDelegate;
import com.cybezo.folderlist.callback.IItemEventUpdate;
import com.cybezo.folderlist.offline.IOfflineEventView;
import com.cybezo.folderlist.offline.OfflineEventPresenter;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.listfilter.FilterList;
import com.cybezo.model.DataTypes;
import com.cybezo.model.SpaceType;
import com.cybezo.model.bookmark.IBookMarkBean;
import com.cybezo.model.department.Department;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.FolderItem;
import com.cybezo.model.item.SearchItem;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.model.searchItem.SimpleSearchResult;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.network.NetworkException;
import com.cybezo.network.SearchRequestManager;
import com.cybezo.network.restful.LogApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.target.SimpleNetCallBack;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.workbench.bookmark.BookMarkPresenter;
import com.cybezo.workbench.bookmark.view.IBookMarkView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSearchFragment extends SearchBaseFragment implements IItemEventUpdate, IOfflineEventView, ISearchPageInterface, IBookMarkView {

    /**
     * Carries out menu actions, previews and activity results for the search rows; it is created
     * in onCreate.
     */
    RedirectorItemEventPresenter itemEventPresenter;
    private OfflineEventPresenter offlineEventPresenter;
    private SpaceLocation spaceLocation;
    /**
     * Server id of the current search. It is cleared on a new keyword or on the first page, then
     * replaced by the id each response returns, so later pages of the same query send it back.
     */
    String searchUuid;
    /**
     * The keyword of the last request, used to tell whether a new page belongs to the same query.
     */
    String keywords;
    BookMarkPresenter bookMarkPresenter;

    /**
     * Sends a click log only once a search id exists. The position is made one-based, so adapter
     * position 0 is logged as item_position 1, and the request is sent without waiting for a
     * reply.
     */
    private void logSearchClick(String stage, int position, String click) {
        if (!TextUtils.isEmpty(searchUuid)) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("item_from", stage);
            data.put("item_position", position + 1);
            NetEngine.newPostTarget().request(LogApi.logAction(searchUuid, "search_click", click, data))
                    .enqueue(new SimpleNetCallBack());
        }
    }

    /**
     * Scans the adapter list from the top and returns the first SearchItem row whose wrapped item
     * equals the given one, or -1 if there is none. Department rows are skipped because they are
     * not SearchItem.
     */
    public int indexOfItem(BaseItem fileItem) {
        int index = -1;
        List<Object> items = getAdapter().getItems();

        for (int i = 0; i < items.size(); i++) {
            Object e = items.get(i);
            if (e instanceof SearchItem && ((SearchItem) e).getItem().equals(fileItem)) {
                index = i;
                break;
            }
        }

        return index;
    }


    /**
     * Redraws the file's row so its offline tag shows the new state. Nothing happens when the file
     * is not among the results.
     */
    @Override
    public void onOfflineStart(OfflineItem offlineItem) {
        int index = indexOfItem(offlineItem.getFileItem());
        if (index >= 0) {
            getAdapter().notifyItemChanged(index);
        }
    }

    @Override
    public void onOfflineFault(OfflineItem offlineItem, Exception e) {
        int index = indexOfItem(offlineItem.getFileItem());
        if (index >= 0) {
            getAdapter().notifyItemChanged(index);
        }
    }

    @Override
    public void onOfflineSuccess(OfflineItem offlineItem, boolean wasOffline) {
        int index = indexOfItem(offlineItem.getFileItem());
        if (index >= 0) {
            getAdapter().notifyItemChanged(index);
        }
    }

    /**
     * Registers two delegates on the adapter: one for SearchItem rows (files and folders) and one
     * for Department rows.
     */
    @Override
    protected void setupAdapter(final BaseSearchableAdapter adapter) {
        final Context context = getContext();
        final FileSearchItemDelegate searchItemDelegate = new FileSearchItemDelegate(context);
        searchItemDelegate
                .setSwipeMenuClickListener(new OnSwipeMenuClickListener<SearchItem>() {
                    @Override
                    public void onSwipeMenuClicked(View view, String action, SearchItem item, int which) {
                        BaseItem binderItem = item.getItem();
                        // The swipe button's label string is passed on as the action, and the
                        // presenter matches it against string resources.
                        itemEventPresenter.handleMenuAction(binderItem, action);
                    }
                });
        //搜索结果项点击事件
        searchItemDelegate.setOnItemClickListener(new ItemClickListener<SearchItem>() {
            @Override
            public void onItemClick(View view, SearchItem searchItem, int position) {
                BaseItem boxItem = searchItem.getItem();
                // A folder opens at its space location and a file opens in preview. Either way the
                // click is then logged.
                if (boxItem instanceof FolderItem) {
                    CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation((FolderItem) boxItem), "");
                } else if (boxItem instanceof FileItem) {
                    FileItem fileItem = (FileItem) boxItem;
                    itemEventPresenter.previewFile(fileItem, null, false, null);
                }
                // The click is logged as "tag" when the hit came through highlighted tags and as
                // "search" otherwise.
                logSearchClick(
                        CollectionUtils.isCollectionEmpty(searchItem.highlighted_tags) ? "search" : "tag",
                        position, boxItem.getItemTypedId());

            }
        });
        // This listener is the row's "more" button. It opens a menu dialog built for the item,
        // with the delete entry left out.
        searchItemDelegate.setItemClickListener(new ItemClickListener<SearchItem>() {

            @Override
            public void onItemClick(View view, SearchItem e, int i) {
                ConfigurableMenuDialogFragment dialogFragment = new ConfigurableMenuDialogFragment();
                BaseItem item = e.getItem();
                List<DialogItem> dialogItemList = BoxItemMenuTools.getMenuList(context, item);
                dialogItemList.remove(MenuString.delete());//去除删除工作台
                dialogFragment.setTitle(item.getName());
                // The item is stored as the dialog's tag and cast back to BaseItem in the click
                // callback below.
                dialogFragment.setTag(item);
                dialogFragment.setDialogItemList(dialogItemList);
                dialogFragment.setOnDialogItemClickListener(new DialogItemClickListener() {
                    @Override
                    public void onDialogItemClicked(Dialog dialog, DialogItem item, boolean isChecked, Object tag) {
                        BaseItem baseItem = (BaseItem) tag;
                        MenuString menuString = (MenuString) item.getValue();
                        // The menu entry's resource id is turned back into its localized label,
                        // because handleMenuAction compares actions by label.
                        String action = getString(menuString.getResId());
                        itemEventPresenter.handleMenuAction(baseItem, action);
                    }
                });
                FragmentTools.showDialog(getFragmentManager(), dialogFragment);
            }
        });
        adapter.addDelegate(searchItemDelegate);

        DepartmentSpaceItemDelegate departmentSpaceItemDelegate = new DepartmentSpaceItemDelegate(context);
        GroupSwipeClickListener swipeClickListener = new GroupSwipeClickListener() {
            @Override
            public void departmentMenuClicked(Department department, int position) {
                bookMarkPresenter.toggleBookmark(department);
            }

            @Override
            public void spaceMenuClicked(Department d, SpaceType spaceInfo, int position) {
                bookMarkPresenter.toggleBookmark(spaceInfo);
            }
        };
        departmentSpaceItemDelegate.setSwipeMenuEnabled(true);
        // The department swipe menu goes only to departmentMenuClicked, which toggles the
        // department's bookmark.
        departmentSpaceItemDelegate.setMenuItemClickListener((c, department, position, which) -> swipeClickListener.departmentMenuClicked(department, position));
        departmentSpaceItemDelegate.setOnItemClickListener((new ItemClickListener<Department>() {
            @Override
            public void onItemClick(View view, Department department, int i) {
                CybezoRedirector.gotoSpaceLocation(getContext(), new SpaceLocation(department), "");
                logSearchClick("department", i, "department_" + department.getId());
            }
        }));
        departmentSpaceItemDelegate.setInfoClickListener(new DepartmentSpaceItemDelegate.DepartmentInfoClickListener() {
            @Override
            public void onInfoClicked(Department d, int position) {
                // The fragment passes itself to the info dialog and then logs the click. The
                // logged id is the department id added straight after "department_detail".
                DepartmentInfoDialogFragment fragment = DepartmentInfoDialogFragment.newInstance(d, FileSearchFragment.this);
                fragment.show(getFragmentManager(), "departmentInfo");
                logSearchClick("department_detail", position, "department_detail" + d.getId());
            }
        });

        adapter.addDelegate(departmentSpaceItemDelegate);
    }

    @Override
    public void search(String key) {
        // Restarts the search from the core's first page for the new key.
        getSearchCore().refresh(key);
    }

    @Override
    public void onItemsUpdated(BaseItem... items) {
        final BaseSearchableAdapter adapter = getAdapter();
        List<Object> originItems = adapter.getItems();

        for (final BaseItem item : items) {
            final SearchItem boxItem = FilterList.findFirst(originItems,
                    element -> element instanceof SearchItem && ((SearchItem) element).getItem().equals(item));
            if (boxItem != null) {
                boxItem.setItem(item);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(adapter.getItems().indexOf(boxItem));
                    }
                });
            }
        }
    }

    @Override
    public void onOfflineCancel(OfflineItem offlineItem) {
        int index = indexOfItem(offlineItem.getFileItem());
        if (index >= 0) {
            getAdapter().notifyItemChanged(index);
        }
    }

    @Override
    public void onItemsAdded(BaseItem... items) {

    }

    @Override
    public void onItemsDeleted(BaseItem... items) {
        final BaseSearchableAdapter adapter = getAdapter();
        for (final BaseItem item : items) {
            final SearchItem boxItem = FilterList.<Object, SearchItem>findFirst(adapter.getItems(),
                    element -> element instanceof SearchItem && ((SearchItem) element).getItem().equals(item));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.removeItem(boxItem);
                }
            });
        }
    }

    @Override
    protected boolean hasLoadMore() {
        return true;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult requestSearch(String key, int pageNumber) throws NetworkException {
                if (pageNumber <= 1 || !TextUtils.equals(keywords, key)) {
                    searchUuid = null;
                    keywords = key;
                }
                AnalysisManager.onEvent(getContext(), EventType.Send_FILE_Search);
                DataTypes.SearchResultBundle mSearchResultBundle = SearchRequestManager.searchItems(key, pageNumber, getFolderId(), searchUuid);
                mSearchResultBundle.keywords = key;
                searchUuid = mSearchResultBundle.uuid;

                // Without a folder scope, departments are searched too and joined with the file
                // results. Page count and page number still come from the file search, so paging
                // follows the files only. Inside a folder only the file bundle is returned.
                if (!hasFolder()) {
                    //获取department
                    DataTypes.DepartmentSearchBundle bundle = SearchRequestManager.searchDepartments(key);
                    SimpleSearchResult simpleSearchResult = new SimpleSearchResult(key, bundle.departments, mSearchResultBundle.items);
                    simpleSearchResult.setPageCount(mSearchResultBundle.pageCount());
                    simpleSearchResult.setPageNumber(mSearchResultBundle.pageNumber());
                    return simpleSearchResult;
                } else {
                    return mSearchResultBundle;
                }
            }

            @Override
            protected void resetSearch(String key, int pageSum, int resultSum) {
                if (getAdapter().getItemCount() == 0) {
                    setEmpty(true);
                } else {
                    setEmpty(false);
                }
                FileSearchFragment.this.setLoading(false);
            }

            @Override
            protected void onSearchError(String key, int pageSum, NetworkException e) {
                FileSearchFragment.this.handleException(e);
            }

            @Override
            protected void setLoading(boolean isLoading, boolean noLoadingHint) {
                if (isLoading || noLoadingHint) {
                    return;
                }
                FileSearchFragment.this.setLoading(true);
            }
        };
    }

    /**
     * -1 stands for no folder when no space location was passed in.
     */
    protected long getFolderId() {
        return spaceLocation != null ? spaceLocation.getFolderId() : -1L;
    }

    /**
     * A folder scope counts only when the id is positive. A location with id 0 or below searches
     * everywhere and includes departments.
     */
    protected boolean hasFolder() {
        return spaceLocation != null && spaceLocation.getFolderId() > 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that the presenter started, for example by a menu action, are
        // handed back to it.
        itemEventPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBookmarkStateChanged(final IBookMarkBean bookMarkBean, boolean isBookmarked) {
        // A BaseItem is wrapped inside a SearchItem row, so it goes through onItemsUpdated. A
        // Department is itself a row and is looked up directly.
        if (bookMarkBean instanceof BaseItem) {
            onItemsUpdated((BaseItem) bookMarkBean);
        } else if (bookMarkBean instanceof Department) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseSearchableAdapter adapter = getAdapter();
                    int index = adapter.getItems().indexOf(bookMarkBean);
                    if (index >= 0) {
                        adapter.notifyItemChanged(index);
                    }
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        // The "spaceLocation" argument sets the search scope. The all-folder tab passes an empty
        // bundle, so spaceLocation stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            spaceLocation = (SpaceLocation) bundle.getSerializable("spaceLocation");
        }
        itemEventPresenter = new RedirectorItemEventPresenter(this, this);
        itemEventPresenter.setItemCopyMoveProcessor(new ItemCopyMoveEventProcessor(this));
        // The offline presenter is kept in a field and also handed to the item presenter, so
        // offline actions taken from a menu call back into this fragment's onOffline methods.
        itemEventPresenter.setOfflineEventPresenter(offlineEventPresenter = new OfflineEventPresenter(this, this));
        bookMarkPresenter = new BookMarkPresenter(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
