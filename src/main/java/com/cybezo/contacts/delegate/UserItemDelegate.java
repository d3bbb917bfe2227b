/*
 * Binds User items to user_select_item rows through a plain anonymous ViewHolder, looking up the
 * name and check views on each bind. The tick state is read from the SelectManager given by
 * setSelectManager, and only at bind time. Taps on the box and on the row go to the
 * UserActionListener through separate callbacks. The row must be bound again for its box to
 * reflect a change in the SelectManager.
 */
package com.cybezo.contacts.delegate;

import adapterdelegates.ListAdapterDelegate;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cybezo.framework.select.SelectManager;
import com.cybezo.model.user.User;
import com.cybezo.xmut.R;

import java.util.List;

/**
 * Rows of people to pick: the name, and a tick box in multiple mode showing whether the person is
 * in the selection. Ticking reports onUserCheckChanged, a tap on the row onUserClick.
 */
public class UserItemDelegate extends ListAdapterDelegate<User> {
    public interface UserActionListener {
        void onUserCheckChanged(User user);

        void onUserClick(User user);
    }

    private final Context context;
    private final boolean selectable;
    private final boolean allowMultiple;
    private UserActionListener userActionListener;
    private SelectManager<User> selectManager;

    public UserItemDelegate(Context context, boolean selectable, boolean allowMultiple) {
        this.context = context;
        this.selectable = selectable;
        this.allowMultiple = allowMultiple;
    }

    public void setUserActionListener(UserActionListener listener) {
        this.userActionListener = listener;
    }

    /**
     * The selection the tick boxes show.
     */
    public void setSelectManager(SelectManager<User> selectManager) {
        this.selectManager = selectManager;
    }

    @Override
    protected Class getElementClass() {
        return User.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.user_select_item, parent, false)) {
        };
    }

    @Override
    protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, List payloads) {
        final User user = (User) item;
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(user.getName());
        CheckBox check = holder.itemView.findViewById(R.id.check);
        check.setVisibility(selectable && allowMultiple ? View.VISIBLE : View.GONE);
        // Clearing the checked-change listener first means the setChecked call below fires no
        // checked-change callback.
        check.setOnCheckedChangeListener(null);
        // With no SelectManager set, every box shows unticked.
        check.setChecked(selectManager != null && selectManager.isSelected(user));
        // A preselected person's box is disabled, so it can't be clicked here. With no
        // SelectManager, every box stays enabled.
        check.setEnabled(selectManager == null || !selectManager.isPreselected(user));
        // A click listener rather than a checked-change listener, so only a tap reports
        // onUserCheckChanged; the setChecked of binding does not.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userActionListener != null) {
                    userActionListener.onUserCheckChanged(user);
                }
            }
        });
        // In single mode the box is hidden, so this row tap is the only way a pick is reported.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userActionListener != null) {
                    userActionListener.onUserClick(user);
                }
            }
        });
    }
}
