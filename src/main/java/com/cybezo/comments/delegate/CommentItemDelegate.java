/*
 * Adapter delegate for Comment rows in a RecyclerView. Each row's content holder is wrapped in a
 * SwipeViewHolder, so it can reveal a delete button. onBindViewHolder fills the row and sets every
 * click listener again on each bind, so a recycled view always acts on the comment it now shows.
 * The listeners and the voice and unread presenters are optional and are set by the page after
 * construction; any left null just turns that behaviour off. Subclasses supply the current user
 * id, which by default decides whose comments can be swiped.
 */
package com.cybezo.comments.delegate;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.comments.UnreadTipPresenter;
import com.cybezo.comments.media.VoicePlayPresenter;
import com.cybezo.common.MenuItemBean;
import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.common.swipedelegate.SwipeViewHolder;
import com.cybezo.model.Comment;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * A comment row: author, text or a voice clip to play, the "new" tip on unread comments,
 * and on one's own comments a swipe button to delete. Tapping the author, tapping the row and
 * holding the row go to the page's listeners.
 */
public abstract class CommentItemDelegate extends ListAdapterDelegate {
    private final Context context;
    private ItemClickListener<Comment> contactClickListener;
    private ItemClickListener<Comment> commentClickListener;
    private ItemClickListener<Comment> commentMenuListener;
    private OnSwipeMenuClickListener<Comment> swipeMenuClickListener;
    /**
     * While this is null, voice rows show their icon but are neither refreshed nor played.
     */
    private VoicePlayPresenter voicePlayPresenter;
    private UnreadTipPresenter unreadTipPresenter;

    public CommentItemDelegate(Context context) {
        this.context = context;
    }

    /**
     * Compared with each comment author's id in canDelete.
     */
    protected abstract long getCurrentUserId();

    /**
     * Whether the comment gets the swipe to delete it: by default the current user's own.
     */
    protected boolean canDelete(Comment comment) {
        // comment.user must be non-null here, since its id is read without a check.
        return comment.user.getId() == getCurrentUserId();
    }

    public void setContactClickListener(ItemClickListener<Comment> listener) {
        this.contactClickListener = listener;
    }

    public void setCommentClickListener(ItemClickListener<Comment> listener) {
        this.commentClickListener = listener;
    }

    public void setCommentMenuListener(ItemClickListener<Comment> listener) {
        this.commentMenuListener = listener;
    }

    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<Comment> listener) {
        this.swipeMenuClickListener = listener;
    }

    public void setVoicePlayPresenter(VoicePlayPresenter voicePlayPresenter) {
        this.voicePlayPresenter = voicePlayPresenter;
    }

    public void setUnreadTipPresenter(UnreadTipPresenter unreadTipPresenter) {
        this.unreadTipPresenter = unreadTipPresenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The inflated comment layout becomes the content of a swipe holder; onBindViewHolder
        // depends on this shape when it casts back.
        return new SwipeViewHolder<>(context, parent, new CommentHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false)));
    }

    @Override
    protected Class getElementClass() {
        return Comment.class;
    }

    @Override
    protected void onBindViewHolder(Object item, final int position, RecyclerView.ViewHolder holder, List payloads) {
        final Comment comment = (Comment) item;
        // The unchecked cast holds because onCreateViewHolder builds only
        // SwipeViewHolder<CommentHolder>.
        SwipeViewHolder<CommentHolder> swipeHolder = (SwipeViewHolder<CommentHolder>) holder;
        final CommentHolder vh = swipeHolder.contentHolder;
        vh.name.setText(comment.user.getName());
        vh.content.setText(comment.content);
        // The text and voice views are set opposite each other on every bind, so a recycled row
        // never keeps the other kind's view.
        vh.content.setVisibility(comment.is_voice ? View.GONE : View.VISIBLE);
        vh.voice.setVisibility(comment.is_voice ? View.VISIBLE : View.GONE);
        // The tip shows only when a presenter is set and reports the comment unread; without a
        // presenter every row hides it.
        vh.unreadTip.setVisibility(unreadTipPresenter != null && unreadTipPresenter.isUnread(comment) ? View.VISIBLE : View.GONE);
        // The voice view is refreshed only for voice comments, and only when a presenter exists.
        if (comment.is_voice && voicePlayPresenter != null) {
            voicePlayPresenter.refreshVoiceView(comment, vh.voice);
        }
        vh.voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePlayPresenter != null) {
                    voicePlayPresenter.playVoice(comment, vh.voice);
                }
            }
        });
        vh.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactClickListener != null) {
                    contactClickListener.onItemClick(v, comment, position);
                }
            }
        });
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onItemClick(v, comment, position);
                }
            }
        });
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (commentMenuListener != null) {
                    commentMenuListener.onItemClick(v, comment, position);
                }
                // The long press is always consumed, even with no listener, so it never goes on to
                // fire the row's click as well.
                return true;
            }
        });
        // Swipe is set on every bind, both on and off, so a recycled row that showed one's own
        // comment loses the menu when it shows someone else's.
        boolean own = canDelete(comment);
        swipeHolder.setSwipeEnabled(own);
        if (own) {
            // The delete button uses the comment_delete_bg colour behind opaque white text.
            swipeHolder.setMenuItems(new MenuItemBean(context.getString(R.string.delete)).setBgColor(context.getResources().getColor(R.color.comment_delete_bg)).setTextColor(0xFFFFFFFF));
            // The menu is bound to this row's comment, so the swipe listener receives the comment
            // now shown.
            swipeHolder.bindMenuClickListener(comment, swipeMenuClickListener);
        }
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.tv_comment_user)
        TextView name;
        @ViewBind(R.id.tv_comment_content)
        TextView content;
        @ViewBind(R.id.iv_comment_voice)
        ImageView voice;
        @ViewBind(R.id.tv_comment_unread)
        TextView unreadTip;

        CommentHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields from the row view, so each of their ids must exist
            // in comment_item.
            ViewBinder.bind(this, itemView);
        }
    }
}
