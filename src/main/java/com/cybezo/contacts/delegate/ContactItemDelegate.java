/*
 * Binds Contact items in a delegation adapter. Each row is inflated from contact_item_v2 and
 * filled by ContactItemHolderV2. Two flags are worked out on every bind: one compares the
 * contact's id with the signed-in user's id, the other with managerId. The divider drawable is
 * loaded once in the constructor and shared by every row. The click listener is read at tap time,
 * so one set after rows are bound still takes effect.
 */
package com.cybezo.contacts.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.contacts.holder.ContactItemHolderV2;
import com.cybezo.model.user.Contact;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Rows of contacts (ContactItemHolderV2): name, head and contact line; the signed-in user is
 * marked when includeMe is set, the department-manager label shown when showManager is set and
 * the contact is the manager. A tap reports the contact to the OnUserClickListener.
 */
public class ContactItemDelegate extends ListAdapterDelegate<Contact> {
    public interface OnUserClickListener {
        void onClickUser(Contact user);
    }

    private final Context context;
    private final boolean includeMe;
    private final boolean showManager;
    private final Drawable divider;
    /**
     * Stays at -1 until setManagerId is called. The manager label is decided by comparing ids
     * alone.
     */
    private long managerId = -1L;
    private OnUserClickListener onUserClickListener;

    public ContactItemDelegate(Context context, boolean includeMe, boolean showManager) {
        this.context = context;
        this.includeMe = includeMe;
        this.showManager = showManager;
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    /**
     * The department manager's id, labelled when showManager is set.
     */
    public void setManagerId(long managerId) {
        this.managerId = managerId;
    }

    @Override
    protected Class getElementClass() {
        return Contact.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new ContactItemHolderV2(LayoutInflater.from(context).inflate(R.layout.contact_item_v2, parent, false));
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        final Contact contact = (Contact) item;
        // When includeMe is false, the && skips the lookup of the signed-in user. Otherwise that
        // user is fetched on every bind.
        boolean me = includeMe && contact.getId() == SettingProvider.getCurrentUser(context).getId();
        ((ContactItemHolderV2) holder).bindContactWithLabel(contact, me, showManager && contact.getId() == managerId, divider);
        // A new listener replaces any left by an earlier bind of this recycled view, so a tap
        // reports the contact the row shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (onUserClickListener != null) {
                    onUserClickListener.onClickUser(contact);
                }
            }
        });
    }
}
