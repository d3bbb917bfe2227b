/*
 * Drives a paged keyword search for one list. search, refresh, loadPage and pullUpToLoadMore set
 * the loading state, then call doSearch. doSearch either settles the views at once, for an empty
 * or repeated request, or cancels the previous task and runs a new SearchProcessable on
 * TaskBuilder with the keyword and page. That task calls the subclass's requestSearch. A result
 * whose keywords equal the current keyword is passed to showResult, which replaces or extends the
 * list and reports totals to resetSearch. bindViews must run before any search, and release clears
 * the view references.
 */
package com.cybezo.search.common;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.network.NetworkException;
import com.cybezo.search.Interface.ISearchableAdapter;
import com.cybezo.utils.SystemHelper;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.view.CustomRefreshLayout.OnLoadListener;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public abstract class BaseSearchCore {
    /**
     * True from the start of doSearch until the request is settled at once or its result has been
     * handled.
     */
    boolean searching;
    /**
     * Trimmed keyword of the latest request; results for any other keyword are dropped, and it is
     * cleared to null after an empty or blank search.
     */
    String keyword;
    /**
     * Last page shown; load-more asks for pageNumber + 1.
     */
    int pageNumber = 1;
    ISearchableAdapter adapter;
    CustomRefreshLayout refreshLayout;
    protected abstract void setLoading(boolean loading, boolean onlyLoadMore);

    /**
     * Passed as the timeout argument of TaskBuilder.execute for each search.
     */
    private int timeout = 1000; //默认超时时间

    public ISearchableAdapter getAdapter() {
        return adapter;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void bindViews(ViewGroup container, CustomRefreshLayout layout, ISearchableAdapter adapter, boolean hasLoadMore) {
        this.refreshLayout = layout;
        this.adapter = adapter;
        //进入手动刷新
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh re-runs the stored keyword from page 1.
                reload();
            }
        });

        layout.setOnScrollListener(new CustomRefreshLayout.CustomRecyclerScroller() {

            @Override
            protected boolean onAutoLoad(RecyclerView recyclerView, int lastCompletelyVisibleItemPosition, int lastVisibleItemPosition, int totalItemCount) {
                if (refreshLayout != null) {
                    // Loads more when the last item is fully visible and the last visible position
                    // is not 0. For example, with 20 items and position 19 fully visible, page
                    // pageNumber + 1 is requested.
                    if (refreshLayout.canLoadMore() && lastVisibleItemPosition != 0 &&
                            lastCompletelyVisibleItemPosition == totalItemCount - 1) {
                        pullUpToLoadMore(keyword);
                        return true;
                    }
                }
                return false;
            }
        });

        //是否有加载更多功能
        if (hasLoadMore) {
            layout.setOnLoadListener(new OnLoadListener() {
                @Override
                public void onLoad() {
                    // Uses the stored keyword, not whatever is in the input field now.
                    pullUpToLoadMore(keyword);
                }
            });
        }

        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the container hides the keyboard; returning false lets the touch
                // carry on to normal handling.
                SystemHelper.hideSoftInput(v);
                return false;
            }
        });
    }


    /**
     * 显示搜索结果
     */
    protected void showResult(ISearchResult iSearchResult) {
        if (refreshLayout == null) {
            return;
        }
        // Load-more stays enabled only while pages remain: pageCount 3 with pageNumber 2 enables
        // it, and 3 of 3 disables it.
        refreshLayout.setLoadEnable(iSearchResult.pageCount() > iSearchResult.pageNumber());
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                boolean isEmpty = iSearchResult == null || iSearchResult.items() == null || iSearchResult.items().isEmpty();

                // An empty result clears the list, reports zero totals and forgets the keyword, so
                // the same text later is not treated as a repeat.
                if (isEmpty) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.setData(null);
                    resetSearch(keyword, 0, 0);
                    keyword = null;
                } else {
                    pageNumber = iSearchResult.pageNumber();
                    refreshLayout.setVisibility(View.VISIBLE);
                    // Page 1 replaces the list. Later pages append, and resetSearch gets the item
                    // count from before the append. resetSearch sees the list it reports on.
                    if (iSearchResult.pageNumber() == 1) {
                        adapter.setData(iSearchResult.items());
                        resetSearch(iSearchResult.keywords(), iSearchResult.totalNumber(), 0);
                    } else {
                        resetSearch(iSearchResult.keywords(), iSearchResult.totalNumber(), adapter.getItemCount());
                        adapter.addData(iSearchResult.items());
                    }
                }
            }
        });
    }

    /**
     * 执行搜索
     */
    private void doSearch(String keyword, int page, boolean resetSearch) {
        searching = true;

        if (keyword != null) {
            // Trimmed before both the repeat check and the request.
            keyword = keyword.trim();
        }

        // && binds tighter than ||, so this settles at once when the keyword is empty, or when the
        // same keyword and page are requested without a reset. For example, refresh("abc") while
        // page 1 of "abc" is shown sends nothing, but search("abc") passes resetSearch true and
        // sends a request.
        if (TextUtils.isEmpty(keyword) ||
                keyword.trim().equals(this.keyword) && pageNumber == page && !resetSearch) {
            if (TextUtils.isEmpty(keyword)) {
                adapter.setData(null);
                this.keyword = null;
            }

            // Needs bindViews to have run; refreshLayout and adapter are used here without null
            // checks.
            refreshLayout.setVisibility(View.VISIBLE);
            if (!resetSearch) {
                refreshLayout.setLoading(false);
            }
            refreshLayout.setRefreshing(false);
            resetSearch(keyword, 0, 0);
            searching = false;
            return;
        }

        this.keyword = keyword;

        // Cancelling the older task and checking keywords in handleResult together keep a stale
        // response from being shown.
        if (searchTask != null) {
            TaskBuilder.getInstance().cancel(searchTask.getTaskId());
        }

        searchTask = new SearchProcessable();
        TaskBuilder.getInstance().execute(searchTask.withParam(new ProcessParam(PARAM_KEY_SEARCH, keyword)
                .put(PARAM_PAGE, page)), false, timeout);
    }

    /**
     * The latest task started, kept so the next search can cancel it.
     */
    private SearchProcessable searchTask;


    /**
     * Keys used to carry the keyword and page through the ProcessParam into fetchResult.
     */
    private static String PARAM_KEY_SEARCH = "searchkeywords";
    private static String PARAM_PAGE = "searchpage";

    /**
     * 执行搜索的任务方法，返回搜索后得出的结果集
     *
     * @throws NetworkException
     */
    protected abstract ISearchResult requestSearch(String keywords, int page) throws NetworkException;

    /**
     * process fetches through requestSearch, and onSuccess passes the returned object to
     * handleResult.
     */
    private class SearchProcessable extends BaseProcessable {

        private String keyword;
        private int page;

        @Override
        protected Object process(ProcessParam param) {
            return fetchResult(param);
        }

        protected void handleResult(ProcessParam param, ISearchResult result) {
            // A null result, as after a NetworkException, shows nothing, but searching is still
            // cleared.
            if (result != null && result.keywords().equals(BaseSearchCore.this.keyword)) {
                showResult(result);
            }
            searching = false;
        }

        @Override
        protected void onSuccess(ProcessParam param, Object data) {
            handleResult(param, (ISearchResult) data);
        }

        protected ISearchResult fetchResult(ProcessParam param) {
            keyword = param.get(PARAM_KEY_SEARCH);
            // The page defaults to 0 when the parameter is absent.
            page = param.get(PARAM_PAGE, 0);
            ISearchResult iSearchResult = null;
            try {
                iSearchResult = requestSearch(keyword, page);
            } catch (NetworkException e) {
                // The error goes to onSearchError, and a null result is returned, so nothing is
                // shown.
                onSearchError(keyword, page, e);
            }
            return iSearchResult;
        }


    }

    /**
     * 重置搜索条件和状态
     */
    protected abstract void resetSearch(String keyword, int totalNumber, int newAdd);

    //搜索或是加载更多时出错
    protected void onSearchError(String text, int toLoad, NetworkException e) {

    }

    /**
     * Calls the subclass's setLoading, then hides the list when both flags are false, which
     * happens only for loadPage. pullUpToLoadMore passes (true, false), and search passes (false,
     * true).
     */
    private void updateLoading(boolean loading, boolean onlyLoadMore) {
        setLoading(loading, onlyLoadMore);
        // 两者均为 false 时先隐藏列表
        if (refreshLayout != null && !loading && !onlyLoadMore) {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 跳转至某页
     */
    public void loadPage(String text, int page) {
        updateLoading(false, false);
        doSearch(text, page, false);
    }


    public void pullUpToLoadMore(String text) {
        updateLoading(true, false);
        // For example, with page 2 shown this requests page 3.
        doSearch(text, pageNumber + 1, false);
    }

    public boolean isSearching() {
        return searching;
    }

    public void release() {
        // After release, showResult returns at its null check instead of touching views.
        adapter = null;
        refreshLayout = null;
    }

    /**
     * 加载第一页
     */
    public void refresh(String text) {
        loadPage(text, 1);
    }

    public void reload() {
        // Goes through search, so resetSearch is true and the repeat check cannot suppress the
        // request.
        search(keyword);
    }

    public void search(String text) {
        updateLoading(false, true);
        doSearch(text, 1, true);
    }
}
