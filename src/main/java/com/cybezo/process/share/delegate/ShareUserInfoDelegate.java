/*
 * Lists the people taking part in a share process, one row per ProcessActor. The inner ViewHolder
 * draws the avatar through UserItemHolderTools, the name and a contact line, and it hides the more
 * icon on each bind. When itemClickListener is non-null, bindActor attaches a listener to that
 * icon that reports the actor and the position seen at bind time.
 */
package com.cybezo.process.share.delegate;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.List;

public class ShareUserInfoDelegate extends ListAdapterDelegate {

    class ViewHolder extends RecyclerView.ViewHolder {
        @ViewBind(R.id.image)
        private ImageView icon;

        @ViewBind(R.id.image_text)
        private TextView iconText;

        @ViewBind(R.id.icon_area)
        private View iconArea;

        @ViewBind(R.id.tv_user_name)
        private TextView tvName;

        @ViewBind(R.id.tv_email)
        private TextView tvEmail;

        @ViewBind(R.id.item_more)
        private ImageView iv_more;

        public ViewHolder(View itemView) {
            super(itemView);
            ViewBinder.bind(this, itemView);
        }

        public void setMoreClickListener(View.OnClickListener listener) {
            iv_more.setOnClickListener(listener);
        }

        /**
         * Each branch of the contact logic writes tvEmail, and it clears the field with null when
         * the actor has neither e-mail nor phone. This keeps a recycled row from showing the
         * previous actor's contact.
         */
        public void bindActor(ProcessActor actor) {
            // actor.actor must be non-null, because its name, e-mail and phone are read directly.
            UserItemHolderTools.bindHead(icon, iconText, actor.actor);
            tvName.setText(actor.actor.getName());
            // Fall back to the phone number when there is no e-mail
            if (!TextUtils.isEmpty(actor.actor.getEmail()))
                tvEmail.setText(actor.actor.getEmail());
            else if (!TextUtils.isEmpty(actor.actor.getPhone()))
                tvEmail.setText(actor.actor.getPhone());
            else
                tvEmail.setText(null);
            iv_more.setVisibility(View.GONE);
        }
    }

    private Context context;
    /**
     * Package-private and read only at bind time. Rows bound while it is null get no click handler
     * from this delegate.
     */
    ItemClickListener<ProcessActor> itemClickListener;



    public ShareUserInfoDelegate(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_user_unfinished, parent, false));
    }

    @Override
    public boolean isForViewType(Object item) {
        // Claims every ProcessActor item for this row type.
        return item instanceof ProcessActor;
    }

    protected void bindActor(final ProcessActor actor, final int position, RecyclerView.ViewHolder holder, List<Object> payloads) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bindActor(actor);
        if (itemClickListener != null) {
            // A new anonymous listener is created on each bind, capturing the final actor and
            // position parameters.
            viewHolder.setMoreClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, actor, position);
                }
            });
        }
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        bindActor((ProcessActor) item, position, holder, payloads);
    }
}
