package com.cybezo.workbench.message.view;

import adapterdelegates.ListDividerItemDecoration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.model.message.Message;
import com.cybezo.view.DotView;
import com.cybezo.view.SwipeMenuLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A row of the message list: icon, title, subtitle, content and unread count of a message, with
 * the delete and mark-read buttons a swipe shows. T is the shape of the message's
 * most_recent_message, taken from the subclass's type argument; subclasses give the texts.
 */
public abstract class BaseMessageItemHolder<T> extends RecyclerView.ViewHolder implements ListDividerItemDecoration.DividerOperateInterface {
    protected final Context context;

    @ViewBind(R.id.swipe_menu_layout)
    SwipeMenuLayout swipeMenuLayout;
    @ViewBind(R.id.message_icon)
    ImageView iconView;
    @ViewBind(R.id.message_title)
    TextView titleView;
    @ViewBind(R.id.message_subtitle)
    TextView subtitleView;
    @ViewBind(R.id.message_content)
    TextView contentView;
    @ViewBind(R.id.message_unread)
    DotView unreadView;
    @ViewBind(R.id.message_delete)
    Button deleteButton;
    @ViewBind(R.id.message_mark_read)
    Button markReadButton;

    private final Class<T> bundleClass;
    private Drawable divider;

    @SuppressWarnings("unchecked")
    public BaseMessageItemHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_message_v2, parent, false));
        this.context = context;
        ViewBinder.bind(this, itemView);
        Type type = getClass().getGenericSuperclass();
        bundleClass = (Class<T>) ((ParameterizedType) type).getActualTypeArguments()[0];
    }

    protected abstract int getIconResId(Message message, T bundle);

    protected abstract CharSequence getTitle(Message message, T bundle);

    protected abstract CharSequence getSubtitle(Message message, T bundle);

    protected abstract CharSequence getContent(Message message, T bundle);

    /**
     * Whether the message asks the user to join or to come back to something; its content is
     * then highlighted.
     */
    protected boolean isJoinOrReopen(T bundle) {
        return false;
    }

    /**
     * Whether tapping the row opens the message.
     */
    protected boolean isEnabled() {
        return true;
    }

    public void bind(Message message, Drawable divider) {
        this.divider = divider;
        T bundle = message.getMessageContent(bundleClass);
        iconView.setImageResource(getIconResId(message, bundle));
        titleView.setText(getTitle(message, bundle));
        CharSequence subtitle = getSubtitle(message, bundle);
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        CharSequence content = getContent(message, bundle);
        contentView.setText(isJoinOrReopen(bundle) ? SpannableHelper.highlight(content, content.toString(), null) : content);
        int unread = message.getUnread_count();
        unreadView.setContent(String.valueOf(Math.min(unread, 99)));
        unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // Only an unread message can be marked read.
        markReadButton.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        itemView.setEnabled(isEnabled());
    }

    /**
     * The first listener gets the delete button, the second the mark-read button.
     */
    public void setMenuClickListeners(View.OnClickListener deleteListener, View.OnClickListener markReadListener) {
        deleteButton.setOnClickListener(deleteListener);
        markReadButton.setOnClickListener(markReadListener);
    }

    public void closeSwipeMenu() {
        swipeMenuLayout.quickClose();
    }

    @Override
    public Drawable getDivider(int position) {
        return divider;
    }
}
