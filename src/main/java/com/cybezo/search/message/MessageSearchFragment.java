/*
 * Shows message search results in a list and routes taps and swipe-menu actions on them to a
 * MessagePresenter. onCreate reads the message type from the fragment arguments and builds the
 * presenter. The search core made here sends each keyword and page number, with that type, to
 * SearchRequestManager.searchMessages and logs an analytics event for each request. Result entries
 * are converted to Message objects before the presenter sees them, and presenter callbacks update
 * or remove the matching row on the UI thread.
 */
package com.cybezo.search.message;

import adapterdelegates.ItemClickListener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.DataTypes;
import com.cybezo.model.message.IMessageBean;
import com.cybezo.model.message.Message;
import com.cybezo.model.message.MessageSearch;
import com.cybezo.model.message.MessageType;
import com.cybezo.model.searchItem.ISearchResult;
import com.cybezo.network.NetworkException;
import com.cybezo.network.SearchRequestManager;
import com.cybezo.search.BaseSearchableAdapter;
import com.cybezo.search.ISearchPageInterface;
import com.cybezo.search.common.BaseSearchCore;
import com.cybezo.search.common.SearchBaseFragment;
import com.cybezo.workbench.message.presenter.MessagePresenter;
import com.cybezo.workbench.message.view.IMessageView;

import java.util.List;

public class MessageSearchFragment extends SearchBaseFragment implements ISearchPageInterface, IMessageView {
    /**
     * Starts as all, but onCreate overwrites it with the "messageType" argument, and the search
     * core passes whatever it holds to each request.
     */
    String messageType = MessageType.all.name();

    /**
     * Built in onCreate with this fragment as both arguments; the click and swipe listeners below
     * call it without a null check.
     */
    MessagePresenter presenter;

    /**
     * Registers a single delegate that renders result entries and wires its tap and swipe
     * callbacks to the presenter.
     */
    @Override
    protected void setupAdapter(BaseSearchableAdapter adapter) {
        Context context = getContext();
        MessageSearchItemDelegate delegate = new MessageSearchItemDelegate(context);
        adapter.addDelegate(delegate);
        delegate.setOnItemClickListener(new ItemClickListener<MessageSearch.BaseMessage>() {
            @Override
            public void onItemClick(View v, MessageSearch.BaseMessage item, int position) {
                // The converted Message goes to the presenter first, then goToItem is asked to
                // open the tapped entry by its id and type at this list position.
                sendToPresenter(item);
                presenter.goToItem(true, item.getMessageId(), item.getType(), position, v, null);
            }
        });
        delegate.setSwipeMenuClickListener(new OnSwipeMenuClickListener<MessageSearch.BaseMessage>() {
            @Override
            public void onSwipeMenuClicked(View v, String action, MessageSearch.BaseMessage message, int which) {
                // Swipe actions work on the Message model, so the entry is converted first, and
                // the menu's action string is passed on unchanged.
                Message convertMessage = convertToMessage(message);
                presenter.swipeItem(convertMessage, action);
            }
        });
    }


    /**
     * Each new keyword goes through the search core's refresh rather than a direct request.
     */
    @Override
    public void search(String s) {
        getSearchCore().refresh(s);
    }

    // Builds the message model the presenter works with from a search result entry
    private Message convertToMessage(MessageSearch.BaseMessage base) {
        // A Message is returned even for a null entry, in which case it stays empty.
        Message message = new Message();
        if (base != null) {
            // This local shadows the messageType field, so the field is not read inside this
            // method.
            MessageType messageType = null;
            // valueOf throws for a name that is not a MessageType constant; the exception is
            // printed, the local stays null and conversion goes on.
            try {
                messageType = MessageType.valueOf(base.type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            message.setId(base.getMessageId());
            message.setModified_at(base.getModified_at());
            message.setUnread_count(base.unread_count);
            // Each subclass maps to a type name and an object typed id made from a prefix plus
            // that entry's own id; for example, a ShareMessage with message_share_link_id 42 gets
            // "share_42".
            if (base instanceof MessageSearch.ReviewMessage) {
                message.setType(MessageType.review.name());
                // Without a most recent message, a review entry keeps only its id, modified time,
                // unread count and type.
                if (((MessageSearch.ReviewMessage) base).most_recent_message != null) {
                    message.setObject_typed_id("review_" + ((MessageSearch.ReviewMessage) base).most_recent_message.review_id);
                    message.setMost_recent_message(((MessageSearch.ReviewMessage) base).most_recent_message);
                }
            } else if (base instanceof MessageSearch.ShareMessage) {
                message.setType(MessageType.share_link.name());
                message.setObject_typed_id("share_" + ((MessageSearch.ShareMessage) base).message_share_link_id);
                message.setMost_recent_message(((MessageSearch.ShareMessage) base).most_recent_message);

            } else if (base instanceof MessageSearch.CommentMessage) {
                message.setType(MessageType.comment.name());
                // Comment entries already carry a full typed id, so no prefix is added.
                message.setObject_typed_id(((MessageSearch.CommentMessage) base).typed_item_id);
                message.setMost_recent_message(((MessageSearch.CommentMessage) base).most_recent_message);

            } else if (base instanceof MessageSearch.CollabMessage) {
                message.setType(MessageType.collab.name());
                // The next statement writes message_collab_index into most_recent_message.id on
                // the search result object itself before that message is attached.
                message.setObject_typed_id("collab_" + ((MessageSearch.CollabMessage) base).message_collab_id);
                ((MessageSearch.CollabMessage) base).most_recent_message.id = ((MessageSearch.CollabMessage) base).message_collab_index;
                message.setMost_recent_message(((MessageSearch.CollabMessage) base).most_recent_message);

            } else if (base instanceof MessageSearch.CollectionMessage) {
                // Collection entries keep the server's type string as is and get no object typed
                // id.
                message.setType(base.type);
                message.setMost_recent_message(((MessageSearch.CollectionMessage) base).most_recent_message);
            } else if (base instanceof MessageSearch.ReviewProcessMessage) {
                // Review process entries are reported with the plain review type and share the
                // "review_" prefix with ReviewMessage.
                message.setType(MessageType.review.name());
                message.setObject_typed_id("review_" + ((MessageSearch.ReviewProcessMessage) base).review_id);
                message.setMost_recent_message(((MessageSearch.ReviewProcessMessage) base).most_recent_message);
            } else if (base instanceof MessageSearch.BehaviorReviewMessage) {
                message.setType(MessageType.behavior_review.name());
                message.setObject_typed_id("review_" + ((MessageSearch.BehaviorReviewMessage) base).review_id);
                message.setMost_recent_message(((MessageSearch.BehaviorReviewMessage) base).most_recent_message);
            } else if (MessageType.all.equals(messageType)) {

            }
        }
        return message;
    }

    private void sendToPresenter(MessageSearch.BaseMessage message) {
        Message item = convertToMessage(message);
        presenter.handleMessage(item, true);
    }

    /**
     * Rows are found with indexOf, which compares by equals against the adapter's items; a bean
     * not in the list gives -1 and nothing is refreshed.
     */
    @Override
    public void onMessageUpdated(final IMessageBean bean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseSearchableAdapter adapter = getAdapter();
                List<Object> datas = adapter.getItems();
                int index = datas.indexOf(bean);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        };
        // runOnUiThread keeps the adapter change on the UI thread, whichever thread the presenter
        // calls from.
        runOnUiThread(runnable);
    }

    @Override
    public void onMessageDeleted(final IMessageBean bean) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BaseSearchableAdapter adapter = getAdapter();
                List<Object> datas = adapter.getItems();
                int index = datas.indexOf(bean);
                if (index >= 0) {
                    // The item leaves the backing list before notifyItemRemoved, so the adapter's
                    // count already matches the notification.
                    datas.remove(index);
                    adapter.notifyItemRemoved(index);
                }
            }
        };
        runOnUiThread(runnable);
    }

    @Override
    protected boolean hasLoadMore() {
        // Always reports that more pages may exist.
        return true;
    }

    @Override
    protected BaseSearchCore createSearchCore() {
        return new BaseSearchCore() {
            @Override
            protected ISearchResult<MessageSearch.BaseMessage> requestSearch(String keyWord, int pageNum) throws NetworkException {
                // The page number and the fragment's message type go straight into the request;
                // the analytics event is logged only if the request returns without throwing.
                DataTypes.MessageSearchResponse search = SearchRequestManager.searchMessages(keyWord, messageType, pageNum);
                AnalysisManager.onEvent(getContext(), EventType.Send_Message_Search);
                return search;
            }

            @Override
            protected void resetSearch(String keyword, int pageNum, int total) {
                // Shows the empty state when the adapter holds no rows, otherwise hides it, and
                // then clears the fragment's loading flag.
                if (getAdapter().getItemCount() == 0) {
                    setEmpty(true);
                } else {
                    setEmpty(false);
                }
                MessageSearchFragment.this.setLoading(false);
            }

            @Override
            protected void setLoading(boolean isLoadMore, boolean loading) {
                // Only a first-page call with loading false reaches the fragment's setLoading;
                // every other combination does nothing here.
                if (!loading && !isLoadMore) {
                    MessageSearchFragment.this.setLoading(true);
                }
            }
        };

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment must be created with arguments holding "messageType", and that value
        // replaces the default all.
        messageType = arguments.getString("messageType");
        // This fragment is passed as both the first and the second constructor argument.
        presenter = new MessagePresenter(this, this);
    }
}
