/*
 * Base adapter delegate for message rows. It builds holders through the abstract createViewHolder,
 * and on bind it casts the list item to Message and passes it to bindMessage. bindMessage gives
 * the holder the message and one shared divider drawable. It then installs two swipe-menu click
 * handlers, each of which closes the menu and forwards the click to the optional
 * OnSwipeMenuClickListener. Subclasses only choose which items they accept and which holder type
 * they create.
 */
package com.cybezo.workbench.message.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.common.swipedelegate.OnSwipeMenuClickListener;
import com.cybezo.model.message.Message;
import com.cybezo.workbench.message.view.BaseMessageItemHolder;
import com.cybezo.xmut.R;

import java.util.List;

public abstract class BaseMessageDelegate extends ListAdapterDelegate {

    protected Context context;

    public BaseMessageDelegate(Context context) {
        this.context = context;
        // Loaded once per delegate and passed to every holder this delegate binds, so all its rows
        // share one Drawable instance.
        dividerDrawable = ContextCompat.getDrawable(context, R.drawable.item_divider_message_list_v2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        return createViewHolder(viewGroup);
    }


    public void setSwipeMenuClickListener(OnSwipeMenuClickListener<Message> swipeMenuClickListener) {
        this.swipeMenuClickListener = swipeMenuClickListener;
    }

    /**
     * May stay null; both click handlers check it before forwarding, so a click with no listener
     * only closes the menu.
     */
    OnSwipeMenuClickListener<Message> swipeMenuClickListener;
    private Drawable dividerDrawable;

    protected void bindMessage(final Message message, int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        // The cast holds because createViewHolder is declared to return a BaseMessageItemHolder.
        final BaseMessageItemHolder itemHolder = (BaseMessageItemHolder) holder;
        itemHolder.bind(message, dividerDrawable);
        // first listener handles "delete", second handles "mark as read"
        itemHolder.setMenuClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the listener runs. The listener receives the clicked
                // view, a localized action label, the bound message and the view id.
                itemHolder.closeSwipeMenu();
                if (swipeMenuClickListener != null)
                    swipeMenuClickListener.onSwipeMenuClicked(v, context.getString(R.string.delete), message, v.getId());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemHolder.closeSwipeMenu();
                if (swipeMenuClickListener != null)
                    swipeMenuClickListener.onSwipeMenuClicked(v, context.getString(R.string.mark_as_read), message, v.getId());
            }
        });
    }

    public abstract BaseMessageItemHolder createViewHolder(ViewGroup viewGroup);

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindMessage((Message) item, position, holder, payloads);
    }
}
