/*
 * Shows the messages tab in one of two roles, chosen by whether arguments were given. Without
 * arguments it hosts a page stack: it registers space pages on its stack manager and pushes a
 * second instance of itself, with an empty bundle, as the first page. With arguments it inflates
 * the list and wires one row delegate per message type, a search row, pull-to-refresh and
 * load-more, then loads page 1 each time it becomes visible. Row taps and swipe buttons go to
 * MessagePresenter, which calls back onMessageUpdated and onMessageDeleted to redraw or shrink the
 * list.
 */
package com.cybezo.workbench.message;

import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.folderlist.home.HomeFolderStackFragment;
import com.cybezo.framework.fragmentstack.BaseStackFragment;
import com.cybezo.framework.fragmentstack.FragmentIntent;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageType;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.MessageApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.search.SearchActivity;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.workbench.message.delegate.BaseMessageDelegate;
import com.cybezo.workbench.message.delegate.BehaviorReviewMessageDelegate;
import com.cybezo.workbench.message.delegate.CollabMessageDelegate;
import com.cybezo.workbench.message.delegate.ShareLinkMessageDelegate;
import com.cybezo.workbench.message.delegate.CollectionMessageDelegate;
import com.cybezo.workbench.message.delegate.CommentMessageDelegate;
import com.cybezo.workbench.message.delegate.FollowMessageDelegate;
import com.cybezo.workbench.message.delegate.ReviewMessageDelegate;
import com.cybezo.workbench.message.delegate.ReviewProcessMessageDelegate;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.workbench.message.view.IMessageView;
import com.cybezo.xmut.R;

/**
 * The messages tab: the user's message threads, newest first, a page of 100 at a time. A tap
 * opens a message (marking it read); a swipe shows delete and mark-read.
 */
public class MessageListFragmentV2 extends BaseStackFragment implements IMessageView {
    @ViewBind(R.id.message_refresh)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.message_list)
    RecyclerView recyclerView;
    @ViewBind(R.id.message_empty)
    TextView emptyView;

    private final ListDelegationAdapter<Message> adapter = new ListDelegationAdapter<>();
    private MessagePresenter presenter;
    /**
     * The last page loaded successfully; load-more asks for pageNumber + 1, and a failed request
     * leaves it unchanged, so the same page is asked for again.
     */
    private int pageNumber;

    @Override
    protected String getPageName() {
        return MessageListFragmentV2.class.getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment acts both as the page the presenter uses for context, UI-thread posting and
        // error handling, and as the IMessageView it reports to.
        presenter = new MessagePresenter(this, this);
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
        return getArguments() == null;
    }

    @Override
    public void setupActionLayout(ActionLayoutManager manager) {
        manager.setParams(ActionLayoutManager.Params.builder().setTitle(getString(R.string.Message)).build());
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Host role: the view is the stack container from BaseStackFragment, and none of the list
        // fields are bound in this instance.
        if (isTab()) {
            View stack = super.createView(inflater, savedInstanceState);
            HomeFolderStackFragment.registerSpaces(getFragmentStackManager());
            // The list is pushed only when the stack is empty, so recreating the view with pages
            // already stacked adds no second list. The empty bundle makes the pushed instance's
            // isTab false, which sends it down the list branch.
            if (getFragmentStackManager().getSize() == 0) {
                startFragment(new FragmentIntent(MessageListFragmentV2.class).bundle(new Bundle()).noAnimation());
            }
            return stack;
        }
        View view = inflater.inflate(R.layout.fragment_message_list, null);
        ViewBinder.bind(this, view);
        Context context = getContext();
        // Any swipe action other than the delete label marks the message read.
        OnSwipeMenuClickListener<Message> swipeListener = new OnSwipeMenuClickListener<Message>() {
            @Override
            public void onSwipeMenuClicked(View v, String action, Message message, int which) {
                if (getString(R.string.delete).equals(action)) {
                    presenter.deleteMessage(message);
                } else {
                    presenter.markAsRead(message);
                }
            }
        };
        // The shown delegates accept disjoint message types; review messages are split between the
        // plain and process delegates by ReviewMessageDelegate.isReviewProcess.
        BaseMessageDelegate[] delegates = {new CollabMessageDelegate(context), new CommentMessageDelegate(context),
                new FollowMessageDelegate(context), new ReviewMessageDelegate(context), new ReviewProcessMessageDelegate(context),
                new BehaviorReviewMessageDelegate(context), new CollectionMessageDelegate(context), new ShareLinkMessageDelegate(context)};
        for (BaseMessageDelegate delegate : delegates) {
            delegate.setSwipeMenuClickListener(swipeListener);
            adapter.addDelegate(delegate);
        }
        // The search row opens message search, as the files pages' opens file search.
        View search = view.findViewById(R.id.message_search);
        ((TextView) search.findViewById(R.id.text_hint)).setText(R.string.search_messages);
        search.findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), SearchActivity.class).setAction("fangcloud.action.search.message")
                        .putExtra("messageType", MessageType.all.name()));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ListDividerItemDecoration(context));
        recyclerView.setAdapter(adapter);
        // Click listeners are set as rows attach rather than inside the delegates, so one handler
        // reaches the presenter; a recycled row just gets a fresh listener.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured at attach,
                        // because rows are recycled and items can be removed.
                        int position = recyclerView.getChildAdapterPosition(row);
                        // isEnabled reflects the holder's isEnabled, which
                        // BaseMessageItemHolder.bind sets on the row, so the kinds it disables
                        // ignore taps.
                        if (row.isEnabled() && position != RecyclerView.NO_POSITION) {
                            Message message = adapter.getItems().get(position);
                            // handleMessage must come first: it records the message that goToItem
                            // then checks by id, and goToItem does nothing if they differ.
                            presenter.handleMessage(message, true);
                            presenter.goToItem(true, message.getId(), message.getType(), position, row, recyclerView.getChildViewHolder(row));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMessages(1);
            }
        });
        refreshLayout.setOnLoadListener(new CustomRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more asks for the page after the last one loaded; for example, pageNumber 2
                // requests page 3.
                loadMessages(pageNumber + 1);
            }
        });
        return view;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle savedInstanceState) {
        super.onVisibilityChanged(visible, savedInstanceState);
        // Only the list role loads, and each time it becomes visible it starts again from page 1.
        if (visible && !isTab()) {
            loadMessages(1);
        }
    }

    /**
     * Page 1 replaces the list, a later page is added below it.
     */
    private void loadMessages(final int page) {
        NetEngine.request(MessageApi.getMessageList(MessageType.all, page)).enqueue(new NetCallBack<DataTypes.MessageBundle>() {
            @Override
            public void onSuccess(final DataTypes.MessageBundle result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pageNumber = page;
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        // Load-more stays on while pages remain: page_number 2 of page_count 3
                        // enables it, and 3 of 3 turns it off.
                        refreshLayout.setLoadEnable(result.page_number < result.page_count);
                        // Page 1 replaces the items even when some are already shown; later pages
                        // append, and a null messages list adds nothing.
                        if (page == 1) {
                            adapter.setItems(result.messages);
                        } else if (result.messages != null) {
                            adapter.addItems(result.messages);
                        }
                        showEmpty();
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both indicators are also stopped on failure, otherwise the spinner would
                        // keep running; pageNumber keeps its value.
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setLoading(false);
                        handleException(exception);
                    }
                });
            }
        });
    }

    private void showEmpty() {
        emptyView.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessageUpdated(IMessageBean bean) {
        // The presenter has already changed the Message in place (unread count set to 0), so
        // redrawing the rows is enough to drop its badge and mark-read button.
        adapter.notifyDataChanged();
    }

    @Override
    public void onMessageDeleted(IMessageBean bean) {
        // The presenter reports the same Message it was given, so the cast holds and the removal
        // finds it in the list.
        adapter.removeItem((Message) bean);
        showEmpty();
    }
}
