/*
 * Builds the member list's rows in a fixed order: a search row, a filter title when
 * userInfo.isDepartmentVisible() holds, the stored contacts, and a footer when the server reports
 * more. setContacts only replaces the stored contacts; nothing changes on screen until
 * rebuildItems assembles the rows and passes them to setItems. Each row type is drawn by a
 * delegate registered in initDelegates. Taps on member and title rows go to listeners the fragment
 * sets after construction, so a tap that comes before a listener is set is ignored.
 */
package com.cybezo.department.space;

import adapterdelegates.ItemClickListener;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cybezo.department.delegate.DepartmentMemberItemDelegate;
import com.cybezo.folderlist.adapters.element.FooterElement;
import com.cybezo.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElement.ArrowDirection;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.model.user.UserInfo;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

class DepartmentSpaceMemberListFragment$SpaceMemberListAdapter extends ListDelegationAdapter
{

    /**
     * Passed straight to the search delegate, unlike the contact and title listeners, which are
     * stored here and read at tap time.
     */
    public void setSearchClickListener(SearchElementDelegate.ClickListener itemclicklistener)
    {
        searchDelegate.setClickListener(itemclicklistener);
    }

    /**
     * isDirectlyUser only picks the title text, direct or all members, and the title always offers
     * the filter action with a down arrow. Example: 3 contacts, department visible and more data
     * gives search, title, 3 contacts and footer, 6 rows in all.
     */
    public void rebuildItems(boolean isDirectlyUser, boolean hasMoreData)
    {
        List items = new ArrayList<>();
        items.add(new SearchElement(context.getString(R.string.search_members)));
        // Without department visibility there is no title row, so the filter menu cannot be opened
        // from the list.
        if (userInfo.isDepartmentVisible())
        {
            TitleElement titleelement = new TitleElement(context.getString(isDirectlyUser? R.string.direct_members: R.string.all_members));
            titleelement.actionText = context.getString(R.string.fliter_member);
            titleelement.arrowDirection = TitleElement.ArrowDirection.down;
            items.add(titleelement);
        }
        // Uses whatever the last setContacts call stored, so contacts must be set before
        // rebuilding.
        items.addAll(contacts);
        if (hasMoreData)
        {
            FooterElement footerelement = new FooterElement(context.getString(R.string.has_more_search_for_all));
            items.add(footerelement);
        }
        setItems(items);
    }

    public void setContactClickListener(ItemClickListener<Contact> itemclicklistener)
    {
        contactClickListener = itemclicklistener;
    }

    public void setTitleClickListener(ItemClickListener<TitleElement> itemclicklistener)
    {
        titleClickListener = itemclicklistener;
    }

    /**
     * Null or empty input leaves the list empty; the same list object is kept because the field is
     * final and the fragment reads it for its tab count.
     */
    public void setContacts(List<Contact> list)
    {
        contacts.clear();
        if (list != null && !list.isEmpty())
        {
            contacts.addAll(list);
        }
    }

    public DepartmentSpaceMemberListFragment$SpaceMemberListAdapter(Context context, User user)
    {
        contacts = new ArrayList<>();
        this.context = context;
        this.user = user;
        // Read once here for the title check; initDelegates reads the current user again for the
        // member delegate.
        userInfo = SettingProvider.getCurrentUser(context);
        initDelegates();
    }

    private void initDelegates()
    {
        // Both flags are false; ClickableMemberDelegate names them includeMe and showManager. The
        // director set next comes from the department, through the fragment.
        memberDelegate = new ClickableMemberDelegate(this, context, SettingProvider.getCurrentUser(context), false, false);
        memberDelegate.setDirector(user);
        searchDelegate = new SearchElementDelegate(context);
        addDelegate(memberDelegate);
        addDelegate(searchDelegate);
        addDelegate(new FooterElementDelegate(context));
        TitleElementDelegate titleelementdelegate = new TitleElementDelegate(context);
        // Title taps go through TitleClickForwarder, so the fragment can set its listener after
        // the delegate is registered.
        titleelementdelegate.setItemClickListener(new TitleClickForwarder(this));
        addDelegate(titleelementdelegate);
    }

    private SearchElementDelegate searchDelegate;
    /**
     * Package-visible so the fragment can read its size for the tab title.
     */
    final List<Contact> contacts;
    private Context context;
    /**
     * Set by the fragment after construction; while null, member taps are ignored.
     */
    ItemClickListener<Contact> contactClickListener;
    private DepartmentMemberItemDelegate memberDelegate;
    private User user;
    private UserInfo userInfo;
    /**
     * Set by the fragment after construction; while null, title taps are ignored.
     */
    ItemClickListener<TitleElement> titleClickListener;

    /**
     * Member rows whose tap goes to the adapter's contact listener, with the row and its position.
     */
    static class ClickableMemberDelegate extends DepartmentMemberItemDelegate {
        final DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter;

        ClickableMemberDelegate(DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter, Context context, UserInfo currentUser, boolean includeMe, boolean showManager) {
            super(context, currentUser, includeMe, showManager);
            this.adapter = adapter;
        }

        @Override
        protected void onBindViewHolder(final Object item, final int position, RecyclerView.ViewHolder holder, List payloads) {
            super.onBindViewHolder(item, position, holder, payloads);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.contactClickListener != null) {
                        adapter.contactClickListener.onItemClick(v, (Contact) item, position);
                    }
                }
            });
        }
    }

    /**
     * A tap on the filter title goes to the adapter's title listener.
     */
    static class TitleClickForwarder implements ItemClickListener<TitleElement> {
        final DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter;

        TitleClickForwarder(DepartmentSpaceMemberListFragment$SpaceMemberListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(View view, TitleElement item, int position) {
            if (adapter.titleClickListener != null) {
                adapter.titleClickListener.onItemClick(view, item, position);
            }
        }
    }
}
