/*
 * Plays one of two roles, chosen by whether arguments were given. Started without arguments, it is
 * the quick-access tab: it builds a fragment stack, registers the space pages and pushes a second
 * instance of itself with an empty bundle as the first page. That instance inflates the list,
 * binds a BookmarkDelegate adapter and a BookmarkListViewModel, and shows whatever the view model
 * publishes, loading again each time it becomes visible. Row taps open or preview; swipe buttons
 * pin or remove, and the list reflects both only after the view model reloads.
 */
package com.cybezo.workbench.bookmark.mvvm;

import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.model.bookmark.BookMarkItem;
import com.cybezo.model.bookmark.BookMarkType;
import com.cybezo.network.NetworkException;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.view.SwipeMenuLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;
import com.moka.mvvm.Observable;

import java.util.List;

/**
 * The quick-access tab: the spaces, files and folders the user bookmarked, pinned ones first. A
 * tap opens the space or folder (a forbidden one stays shut) or previews the file; a swipe shows
 * pin-to-top and remove.
 */
public class BookmarkListFragmentNew extends BaseStackFragment {
    @ViewBind(R.id.bookmark_refresh)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.bookmark_list)
    RecyclerView recyclerView;
    @ViewBind(R.id.bookmark_empty)
    TextView emptyView;

    /**
     * Filled only from the bookmarks observer; its delegate is added on the list instance alone.
     */
    private final ListDelegationAdapter<BookMarkItem> adapter = new ListDelegationAdapter<>();
    /**
     * Stays null on the tab instance, which never takes the list path.
     */
    private BookmarkListViewModel viewModel;

    @Override
    protected String getPageName() {
        return BookmarkListFragmentNew.class.getSimpleName();
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    /**
     * The tab (started without arguments) keeps a page stack as the files tab does, its first page
     * this list: a space opened from the list (MainActivity.openSpaceLocation) goes on it.
     */
    private boolean isTab() {
        // The pushed list page gets an empty Bundle rather than null, so it answers false here.
        return getArguments() == null;
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        manager.setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.quick_access)).build());
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        if (isTab()) {
            View stack = super.createView(inflater, savedInstanceState);
            HomeFolderStackFragment.registerSpaces(getFragmentStackManager());
            // A page is pushed only when the stack is empty, so creating the view again over a
            // stack that still holds pages adds no second list page.
            if (getFragmentStackManager().getSize() == 0) {
                startFragment(new FragmentIntent(BookmarkListFragmentNew.class).bundle(new Bundle()).noAnimation());
            }
            return stack;
        }
        // List path: the @ViewBind fields are null until ViewBinder.bind fills them, so binding
        // must come before the adapter and listeners are set up.
        View view = inflater.inflate(R.layout.fragment_bookmark_list, null);
        ViewBinder.bind(this, view);
        adapter.addDelegate(new BookmarkDelegate(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is on; a refresh calls load, and the observers below stop the
        // spinner on either outcome.
        refreshLayout.setLoadEnable(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.load();
            }
        });

        // The observers post to the UI thread because the view model sets its values from network
        // callbacks.
        viewModel = new BookmarkListViewModel(getContext());
        viewModel.bookmarks.addObserver(new Observable.Observer<List<BookMarkItem>>() {
            @Override
            public void onChanged(final List<BookMarkItem> value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        adapter.setItems(value);
                        emptyView.setVisibility(value.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        viewModel.error.addObserver(new Observable.Observer<NetworkException>() {
            @Override
            public void onChanged(final NetworkException value) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error stops the spinner too, so a failed refresh does not leave it
                        // turning.
                        refreshLayout.setRefreshing(false);
                        handleException(value);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        // Bookmarks change on other pages, so the list is loaded each time the tab shows.
        if (visible && !isTab()) {
            viewModel.load();
        }
    }

    /**
     * A file opens a preview whether or not it is forbidden, because the file check comes first. A
     * folder or space opens its location only when it is not forbidden, the space rebuilt from the
     * bookmark by toSpaceType.
     */
    private void openBookmark(BookMarkItem item) {
        if (item.file != null) {
            CybezoRedirector.previewFile(getActivity(), item.file, false, null, null);
        } else if (!item.isForbidden()) {
            CybezoRedirector.gotoSpaceLocation(getContext(), item.folder != null ? new SpaceLocation(item.folder)
                    : new SpaceLocation(BookmarkListViewModel.toSpaceType(item)), "");
        }
    }

    /**
     * Own and collab bookmarks get fixed names; the rest use the enterprise's name, then the
     * user's, then the item name.
     */
    private String nameOf(BookMarkItem item) {
        if (item.isType(BookMarkType.own)) {
            return getString(R.string.personal_space);
        } else if (item.isType(BookMarkType.collab)) {
            return getString(R.string.collab_space);
        } else if (item.getEnterprise() != null) {
            return item.getEnterprise().name;
        } else if (item.getUser() != null) {
            return item.getUser().getName();
        }
        return item.getItem_name();
    }

    /**
     * Forbidden text takes the place of the count; only own and collab bookmarks carry an item
     * count, and others get an empty string.
     */
    private String countOf(BookMarkItem item) {
        BookMarkItem.Data data = item.isType(BookMarkType.own) ? item.own : item.isType(BookMarkType.collab) ? item.collab : null;
        if (item.isForbidden()) {
            return getString(R.string.bookmark_forbidden);
        }
        return data == null ? "" : getString(R.string.bookmark_item_count, data.item_count);
    }

    static class BookmarkHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.swipe_menu_layout)
        SwipeMenuLayout swipeMenuLayout;
        @ViewBind(R.id.bookmark_icon)
        ImageView iconView;
        @ViewBind(R.id.bookmark_name)
        TextView nameView;
        @ViewBind(R.id.bookmark_count)
        TextView countView;
        @ViewBind(R.id.bookmark_top)
        Button topButton;
        @ViewBind(R.id.bookmark_delete)
        Button deleteButton;

        BookmarkHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }
    }

    /**
     * An inner class, so it can reach nameOf, countOf, openBookmark and the list instance's view
     * model.
     */
    class BookmarkDelegate extends ListAdapterDelegate<BookMarkItem> {
        private final Context context;

        BookmarkDelegate(Context context) {
            this.context = context;
        }

        @Override
        protected Class getElementClass() {
            return BookMarkItem.class;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new BookmarkHolder(LayoutInflater.from(context).inflate(R.layout.item_bookmark, parent, false));
        }

        @Override
        protected void onBindViewHolder(Object object, int position, RecyclerView.ViewHolder viewHolder, List payloads) {
            final BookMarkItem item = (BookMarkItem) object;
            final BookmarkHolder holder = (BookmarkHolder) viewHolder;
            holder.iconView.setImageResource(item.isType(BookMarkType.own) || item.isType(BookMarkType.collab) ? R.drawable.vector_bookmark_space : R.drawable.vector_bookmark_external);
            holder.nameView.setText(nameOf(item));
            holder.countView.setText(countOf(item));
            holder.itemView.setEnabled(!item.isForbidden());
            // Listeners are set again on every bind because holders are reused and each listener
            // must capture the row's current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookmark(item);
                }
            });
            holder.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.quickClose();
                    viewModel.pinToTop(item);
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.swipeMenuLayout.quickClose();
                    // The row leaves only when the reload after a successful delete publishes a
                    // new list.
                    viewModel.remove(item);
                }
            });
        }
    }
}
