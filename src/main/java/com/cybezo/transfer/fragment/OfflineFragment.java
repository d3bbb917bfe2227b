/*
 * Shows the offline download list: live OfflineItems from OfflineHelper merged with stored
 * OfflineRecords, ordered by state and then newest first. reloadData loads off the caller and
 * posts the result back. The transfer-state listener, added in createView and removed in
 * onDestroyView, patches rows as downloads change state. Tapping a failed row restarts its
 * download, tapping a succeeded row opens a preview through the presenter created in onCreate, and
 * the swipe menu deletes stored records.
 */
package com.cybezo.transfer.fragment;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListDividerItemDecoration;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.common.Blankpage;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.coredata.OfflineRecordService;
import com.cybezo.folderlist.folderpage.mvp.IJumpPreviewView;
import com.cybezo.folderlist.folderpage.mvp.JumpPreviewPresenter;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.transfer.OfflineItem;
import com.cybezo.model.transfer.OfflineRecord;
import com.cybezo.model.transfer.PreviewRecord;
import com.cybezo.network.helper.OfflineHelper;
import com.cybezo.network.helper.listener.OnTransferStateChangeListener;
import com.cybezo.sort.Sort;
import com.cybezo.sort.Sort.Order;
import com.cybezo.transfer.delegate.OfflineItemDelete;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 下载列表的内容。
 */
public class OfflineFragment extends BaseFragment implements IJumpPreviewView {

    @ViewBind(R.id.refresh_layout)
    protected CustomRefreshLayout  refresh_layout;
    @ViewBind(R.id.recycler_view)
    protected RecyclerView recyclerView;
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;

    /**
     * The click handler and the state listener edit this adapter's item list in place, then notify
     * it.
     */
    protected EmptyableListDelegationAdapter<PreviewRecord> adapter;
    JumpPreviewPresenter presenter;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_transport, null);
        ViewBinder.bind(this, root);
        adapter = new EmptyableListDelegationAdapter<>();
        OfflineItemDelete holder = new OfflineItemDelete(getContext());
        holder.setMenuClickListener(new OnSwipeMenuClickListener<PreviewRecord>() {
            @Override
            public void onSwipeMenuClicked(View view, String text, PreviewRecord item, int position) {
                // The menu is matched by its visible text, which the close button in
                // OfflineItemDelete also passes. The record is deleted from storage by index, and
                // its row is removed.
                if (getString(R.string.delete_record).equals(text)) {
                    OfflineRecordService.getInstance().deleteRecord(item.index);
                    adapter.removeItem(item);
                }
            }
        });

        holder.setOnItemClickListener(new ItemClickListener<PreviewRecord>() {
            @Override
            public void onItemClick(View view, PreviewRecord item, int position) {
                // A failed row restarts the download, then the live OfflineItem for the same file
                // replaces the row. If no live item is found, or the row is no longer listed, the
                // whole list is reloaded instead.
                if (item.isFault()) {
                    FileItem file = item.getFileItem();
                    OfflineHelper.getInstance().startOfflineDownload(file);
                    OfflineItem tempItem = OfflineHelper.findOfflineItem(file);
                    List<PreviewRecord> items = adapter.getItems();
                    int pos = items.indexOf(item);
                    if (tempItem == null || pos == -1) {
                        reloadData();
                    } else {
                        // The row is replaced in place without re-sorting, so it keeps its
                        // position until a later state change or reload.
                        items.set(pos, new OfflineRecord(tempItem));
                        adapter.notifyItemChanged(pos);
                    }
                } else if(item.isSucceed()){
                    // Succeeded rows open a preview by file id and version key; rows in other
                    // states do nothing on tap.
                    presenter.jumpToPreview(item.file_id,item.getFileItem().getFile_version_key());
                }
            }
        });
        adapter.addDelegate(holder);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getContext()));
        // A zero change duration makes the per-row notifyItemChanged updates from the state
        // listener redraw without a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0);
        pageContainer.bindAdapter(adapter);
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithIcon(getActivity(), Integer.valueOf(R.drawable.vector_blank_no_file), getString(R.string.no_content)));
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Paired with removeListener in onDestroyView, so state updates reach this fragment only
        // while its view exists.
        OfflineHelper.getInstance().getUpdater().addListener(transferStateListener);

        return root;
    }

    @Override
    public void gotoPreview(FileItem fileItem) {
        //do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter=new JumpPreviewPresenter(this,this);
    }

    @Override
    protected String getPageName() {
        return OfflineFragment.class.toString();
    }

    @Override
    public void onVisibilityChanged(boolean selected, Bundle args) {
        super.onVisibilityChanged(selected, args);
        // On each selection, the empty page is hidden and the loading state shows until
        // reloadData's result is applied.
        if (selected) {
            pageContainer.setIsLoading(true);
            pageContainer.setIsEmpty(false);
            reloadData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OfflineHelper.getInstance().getUpdater().removeListener(transferStateListener);
    }

    /**
     * Called for each state change of an OfflineItem; the work is posted so the adapter is changed
     * from the posted runnable.
     */
    private OnTransferStateChangeListener<OfflineItem> transferStateListener = new OnTransferStateChangeListener<OfflineItem>() {

        @Override
        public void onStateChanged(final OfflineItem item, Object fileTransferTask, Object data) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    List<PreviewRecord> items = adapter.getItems();
                    // indexOf depends on equality between the incoming item and the listed
                    // records. Items not found are ignored, so new downloads appear only after a
                    // reload.
                    int pos = items.indexOf(item);
                    if (pos >= 0) {
                        // Cancelled items are removed. For fault, success and wait, the row
                        // becomes an OfflineRecord and a sorted copy of the list replaces the
                        // adapter's items. Any other state, such as in progress, puts the live
                        // item in place and redraws only that row, without re-sorting.
                        if (item.isCanceled()) {
                            adapter.removeItem(item);
                        } else if (item.isFault() || item.isSucceed() || item.isWait()) {
                            items.set(pos, new OfflineRecord(item));
                            List<PreviewRecord> temp = CollectionUtils.appendAll(new ArrayList<PreviewRecord>(), items);
                            Collections.sort(temp, sorter.asComparator());
                            adapter.setItems(temp);
                        } else {
                            items.set(pos, item);
                            adapter.notifyItemChanged(pos);
                        }
                    }
                }
            }, 0);
        }
    };

    /**
     * Loads off the caller through TaskBuilder, then applies the result via postDelayed. That
     * also ends the pull-to-refresh and the loading state.
     */
    protected void reloadData() {
        BaseProcessable<List<PreviewRecord>> processable = new BaseProcessable<List<PreviewRecord>>() {

            @Override
            protected List<PreviewRecord> process(ProcessParam params) {
                return loadRecords(params);
            }

            @Override
            protected void onSuccess(ProcessParam params, List<PreviewRecord> result) {
                onRecordsLoaded(params, result);
            }

            protected void onRecordsLoaded(ProcessParam params, final List<PreviewRecord> records) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Ends pull-to-refresh and the loading state before the new list is set,
                        // whether the reload came from a refresh, tab selection or a click.
                        refresh_layout.setRefreshing(false);
                        pageContainer.setIsLoading(false);
                        adapter.setItems(records);
                    }
                }, 0);
            }

            protected List<PreviewRecord> loadRecords(ProcessParam params) {
                List<PreviewRecord> temp = new ArrayList<>();
                // Live items go in before stored records; a null from either source just adds
                // nothing.
                ArrayList<OfflineItem> offlineItems = OfflineHelper.getAllOfflineItems();
                if (offlineItems != null) {
                    temp.addAll(offlineItems);
                }
                List<OfflineRecord> items = OfflineRecordService.getInstance().findAll();
                if (items != null) {
                    temp.addAll(items);
                }
                // Final order comes from the sort. For example, an in-progress item (rank 1) lands
                // above a failed record (rank 3), whatever their times.
                Collections.sort(temp, sorter.asComparator());
                return temp;
            }
        };
        TaskBuilder.getInstance().execute(processable);
    }

    /**
     * Ranks rows by state: in progress 1, wait 2, fault 3, succeeded 4, anything else 5. The
     * checks run in that order, so a record matching several states takes the lowest rank.
     */
    Sort<PreviewRecord> sorter = new Sort<PreviewRecord>() {
        int getStatusRank(PreviewRecord item) {
            if (item.isInProgress()) {
                return 1;
            }
            if (item.isWait()) {
                return 2;
            }
            if (item.isFault()) {
                return 3;
            }
            if (item.isSucceed()) {
                return 4;
            }
            return 5;
        }


        @Override
        public int compare(PreviewRecord lhs, PreviewRecord rhs) {
            // Ranks stay within 1 to 5, so the difference is between -4 and 4. For example, wait
            // (2) against succeeded (4) gives -2, which puts the waiting row first. Equal ranks
            // fall through to a descending time comparison.
            int result = getStatusRank(lhs) - getStatusRank(rhs);
            if (result == 0) {
                result = compareByTime(lhs, rhs, Order.desc);//越新的,状态同,排越前面
            }
            return result;
        }

        // compareByTime reads each record's time through this override, which resolves to the
        // record's update time.
        @Override
        protected long getTime(PreviewRecord item) {
            return getSortTime(item);
        }

        protected long getSortTime(PreviewRecord item) {
            return item.getUpdateTime();
        }
    };
}
