/*
 * Shows the contacts tab as a single list: a search row, an optional organization section of
 * departments, then colleagues grouped under first-letter headers, with a side bar of letters for
 * jumping. Subclasses supply the cached and remote contact lists plus optional title and footer
 * text. Each visibility change starts a cache task and, if visible, a network task; each sorts its
 * list and posts it to showContacts on the UI thread. The shared networkLoaded flag stops a slower
 * cache result from overwriting network data, and the shared userDetail decides whether
 * departments are shown. The action bar can also fetch an invite link, and a contact deleted in
 * the detail screen is removed from the list.
 */
package com.cybezo.contacts;

import adapterdelegates.ItemClickListener;
import adapterdelegates.ListAdapterDelegate;
import adapterdelegates.ListDividerItemDecoration;
import adapterdelegates.adapter.ListDelegationAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.AppDataCache;
import com.cybezo.CybezoRedirector;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.Blankpage;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.contacts.assort.AssortView;
import com.cybezo.contacts.delegate.ContactItemDelegate;
import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.coredata.UserDetailService;
import com.cybezo.department.holder.DepartmentItemHolderV2;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.folderlist.adapters.element.DividerElement;
import com.cybezo.folderlist.adapters.element.DividerElementDelegate;
import com.cybezo.folderlist.adapters.element.FooterElement;
import com.cybezo.folderlist.adapters.element.FooterElementDelegate;
import com.cybezo.folderlist.adapters.element.SearchElement;
import com.cybezo.folderlist.adapters.element.SearchElementDelegate;
import com.cybezo.folderlist.adapters.element.TitleElement;
import com.cybezo.folderlist.adapters.element.TitleElementDelegate;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.model.user.UserInfo;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.EnterpriseApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.sort.ContactSort;
import com.cybezo.sort.Sort;
import com.cybezo.utils.SettingProvider;
import com.cybezo.view.CustomRefreshLayout;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 通讯录fragment父类
 */
public abstract class HomeContactBaseFragment extends BaseFragment {

    /**
     * ViewBinder.bind in createView fills these four views, so they are null until the view
     * exists; onVisibilityChanged checks refreshLayout for null, while the other methods assume
     * creation has happened.
     */
    @ViewBind(R.id.refresh_layout)
    CustomRefreshLayout refreshLayout;
    @ViewBind(R.id.list)
    RecyclerView recyclerView;
    @ViewBind(R.id.page_content)
    PageContainer pageContainer;
    @ViewBind(R.id.sideBar)
    AssortView sideBar;

    /**
     * Created in initViews and given the root department on each showContacts call.
     */
    DepartmentSpaceItemDelegate departmentDelegate;
    //公司数据
    UserDetail userDetail;
    /**
     * Last list handed to showContacts; it is what the letter loop iterates.
     */
    private ArrayList<Contact> contacts;
    /**
     * Holds a mixed item list of SearchElement, TitleElement, Department, DividerElement, letter
     * Strings and Contact objects, and each registered delegate renders the type it claims.
     */
    private ListDelegationAdapter<Serializable> adapter;

    /**
     * Picks the marked-contacts variant when the current user has isShowContactStar set, otherwise
     * the full colleague list.
     */
    public static HomeContactBaseFragment newInstance(Context context) {
        UserInfo userInfo = SettingProvider.getCurrentUser(context);
        return userInfo.isShowContactStar() ? new HomeContactEnterpriseFragment() : new HomeContactCommonFragment();
    }

    /**
     * Sorts in place by name ascending and ignores null; showContacts depends on this order,
     * because it adds a letter header only the first time a letter appears, so unsorted input
     * would split a letter's colleagues across the list.
     */
    final void sortContacts(ArrayList<Contact> users) {
        if (users != null) {
            Collections.sort(users, new ContactSort(Sort.Type.name, Sort.Order.asc).asComparator());
        }
    }

    @Override
    public View createView(LayoutInflater inflater, Bundle container) {
        // Inflated without a parent, so the root view gets no layout params from a container here.
        View rootView = inflater.inflate(R.layout.member_with_sidebar_layout, null);
        ViewBinder.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    protected String getPageName() {
        return HomeContactBaseFragment.class.getSimpleName();
    }

    /**
     * Returns a new list without any contact whose id equals the signed-in user's id, or null for
     * null input; the input list is left unchanged.
     */
    protected ArrayList<Contact> filterCurrentUser(ArrayList<Contact> users) {
        if (users == null)
            return null;
        UserInfo me = SettingProvider.getCurrentUser(getActivity());
        ArrayList<Contact> list = new ArrayList<>();
        for (Contact user : users) {
            if (user.getId() != me.getId()) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * Kept so the delayed rebuild posted from onVisibilityChanged can call setupActionLayout
     * again.
     */
    protected ActionLayoutManager actionLayoutManager;

    /**
     * The title is always Contacts; the right-hand invite text and its click handler are added
     * only when the current user may invite, and a null manager leaves the stored one as it was.
     */
    @Override
    public void setupActionLayout(ActionLayoutManager actionLayoutManager) {
        super.setupActionLayout(actionLayoutManager);
        if (actionLayoutManager != null) {
            this.actionLayoutManager = actionLayoutManager;
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params.builder().setTitle(getString(R.string.Contacts));
            if (SettingProvider.getCurrentUser(getActivity()).isCan_invite()) {
                builder.setRightText(getString(R.string.invite)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchInviteLink();
                    }
                });
            }
            actionLayoutManager.setParams(builder.build());
        }
    }

    /**
     * Removes the first item equal to the contact directly from the adapter's live item list and
     * refreshes; a contact not in the list is ignored.
     */
    protected void removeContact(Contact user) {
        List<Serializable> footerItems = adapter.getItems();
        int pos = footerItems.indexOf(user);
        if (pos >= 0) {
            footerItems.remove(pos);
            adapter.notifyDataChanged();
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Bundle bundle) {
        super.onVisibilityChanged(isVisible, bundle);
        // A visible tab hides the list behind the loading state until finishLoading runs.
        if (isVisible) {
            showLoading();
            // When the user can invite, the action bar is rebuilt after 300 ms, but only if a
            // manager was already received and the session has not ended meanwhile.
            if (AppDataCache.getCurrentUser().isCan_invite()) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (actionLayoutManager != null && AppDataCache.getCurrentUser() != null) {
                            setupActionLayout(actionLayoutManager);
                        }
                    }
                }, 300L);
            }
        }
        // Stops any pull-to-refresh spinner left running from the previous visibility.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        // Cleared so the cache result for this round can show until the network result arrives.
        networkLoaded = false;
        // The cache is reloaded on every change, but the network only when the tab becomes
        // visible.
        loadContacts(true, isVisible);
    }

    /**
     * Set by the network loader before it posts its result and cleared in onVisibilityChanged; the
     * cache loader drops its result once this is true.
     */
    boolean networkLoaded = false;

    /**
     * Starts independent background tasks with no ordering between them; when both run, the
     * networkLoaded check is what keeps the newer data on screen.
     */
    public void loadContacts(boolean fromCache, boolean fromNetwork) {
        if (fromCache) {
            ContactFromCacheLoader contactFromCacheLoader = new ContactFromCacheLoader();
            TaskBuilder.getInstance().execute(contactFromCacheLoader);
        }
        if (fromNetwork) {
            ContactFromNetWorkLoader contactFromNetWorkLoader = new ContactFromNetWorkLoader();
            TaskBuilder.getInstance().execute(contactFromNetWorkLoader);
        }
    }

    /**
     * Runs on the UI thread (both loaders post it) and needs a non-null list, since the letter
     * loop iterates it without a check; it rebuilds every item from scratch.
     */
    protected void showContacts(ArrayList<Contact> users) {
        this.contacts = users;
        boolean isEmpty = true;
        List<Serializable> items = new ArrayList<Serializable>();
        items.add(new SearchElement(getString(R.string.search_colleagues)));
        // The organization section appears only when user detail is known and marks departments as
        // visible.
        if (userDetail != null && userDetail.isDepartment_visible()) {
            items.add(new TitleElement(getString(R.string.organization)));
            List<Department> departments = new ArrayList<Department>();
            if (userDetail.getDepartments() != null) {
                for (Department department : userDetail.getDepartments()) {
                    // Skips every department whose path equals the root department's name; the
                    // root itself is inserted at index 0 just below.
                    if (!department.getPath().equals(userDetail.getRoot_department().getName())) {
                        departments.add(department);
                    }
                }
            }
            departments.add(0, userDetail.getRoot_department());
            // The list always holds at least the root entry here, so showing the section alone
            // marks the page as not empty.
            isEmpty = departments.size() > 0 ? false : true;
            items.addAll(departments);
            departmentDelegate.setRootDepartment(userDetail.getRoot_department());
            items.add(new DividerElement());
        }
        // Any colleague also marks the page as not empty; the empty page shows only when there are
        // neither departments nor colleagues.
        if (this.contacts != null && this.contacts.size() > 0) {
            isEmpty = false;
        }
        String title = getTitleText();
        // The subclass title is added only when it is non-empty and there is at least one
        // colleague.
        if (!TextUtils.isEmpty(title) && this.contacts != null && this.contacts.size() > 0) {
            items.add(new TitleElement(title));
        }//至少有一人以上
        // Each first letter heads its colleagues, and the letter bar lists the letters.
        List<String> letters = new ArrayList<String>();
        // For example, sorted names Amy, Ann, Bob give the items A, Amy, Ann, B, Bob and the
        // side-bar letters [A, B].
        for (Contact contact : this.contacts) {
            String letter = AddMemberPresenter.letterOf(contact);
            if (!letters.contains(letter)) {
                letters.add(letter);
                items.add(letter);
            }
            items.add(contact);
        }
        // The side bar gets the same header Strings, which its touch listener later looks up by
        // indexOf in the item list.
        sideBar.setLetters(letters);
        String footerText = getFooterText();
        // The footer goes to the adapter's element footer rather than into the item list, so
        // setItems below does not replace it.
        if (!TextUtils.isEmpty(footerText)) {
            adapter.getElements().insertFooter(new FooterElement(footerText));
        }
        // Replaces the whole item list, dropping any rows removed or added earlier.
        adapter.setItems(items);
        finishLoading();
        // Set after finishLoading only posts its Runnable, so the empty state is updated in the
        // same UI pass that built the items.
        pageContainer.setIsEmpty(isEmpty);
    }

    /**
     * Called on a worker thread by the cache task; returning null makes the cache task show
     * nothing.
     */
    protected abstract ArrayList<Contact> loadCachedContacts();

    /**
     * Called on a worker thread by the network task; returning null only ends the loading state
     * and keeps the current list.
     */
    protected abstract ArrayList<Contact> loadRemoteContacts();

    /**
     * Returning null or an empty string shows no footer.
     */
    protected abstract String getFooterText();

    /**
     * Returning null or an empty string shows no title above the colleagues.
     */
    protected abstract String getTitleText();

    /**
     * http请求流程
     */

    void fetchInviteLink() {
        // The loading dialog opened here is dismissed in onInviteLinkResult, and the invite link
        // opens only for a non-null response whose success flag is set.
        LoadingBuilder.builder().setMessage(getString(R.string.loading)).build().show(getSupportFragmentManager());
        GetEnterpriseInviteLink enterpriseInviteLink = new GetEnterpriseInviteLink(this) {
            @Override
            protected void onInviteLinkResult(ProcessParam param, DataTypes.InviteLinkResponse response) {
                super.onInviteLinkResult(param, response);
                LoadingBuilder.dismiss(fragment.getSupportFragmentManager());
                if (response != null && response.success) {
                    CybezoRedirector.openInviteLink(fragment.getActivity(), false, response);
                }
            }
        };
        TaskBuilder.getInstance().execute(enterpriseInviteLink);
    }

    /**
     * Called from onVisibilityChanged on the caller's thread, unlike finishLoading, which posts
     * its work.
     */
    void showLoading() {
        pageContainer.setIsLoading(true);
        recyclerView.setVisibility(View.GONE);

    }

    /**
     * Posts its work to the UI thread so the network task's callback can call it directly.
     */
    void finishLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                pageContainer.setIsLoading(false);
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called from createView right after binding, so every view field is set here.
     */
    public void initViews() {
        refreshLayout.setOnRefreshListener(new CustomRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only from the network, leaving the cache alone.
                loadContacts(false, true);
            }
        });
        pageContainer.setEmptyPage(Blankpage.createBlankPageWithText(getContext(), getString(R.string.has_no_colleague)));
        pageContainer.setIsEmpty(false);
        adapter = new ListDelegationAdapter<Serializable>();
        departmentDelegate = new DepartmentSpaceItemDelegate(getActivity());
        departmentDelegate.setDepartmentSpaceListener(new DepartmentSpaceItemDelegate.DepartmentSpaceListener() {
            @Override
            public void onClickDepartment(Department department) {
                Intent intent = new Intent(getActivity(), DepartmentContactMainActivity.class);
                intent.putExtra("department", department);
                startActivity(intent);
            }
        });
        adapter.addDelegate(departmentDelegate);

        ContactItemDelegate contactItemDelegate = new ContactItemDelegate(getActivity(), false, false);
        contactItemDelegate.setOnUserClickListener(new ContactItemDelegate.OnUserClickListener() {
            @Override
            public void onClickUser(Contact userModel) {
                Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                intent.putExtra(ContactDetailActivity.USER, userModel);
                // Request code 25 is the one onActivityResult checks for a deleted contact.
                startActivityForResult(intent, 25);
            }
        });
        adapter.addDelegate(contactItemDelegate);
        adapter.addDelegate(new TitleElementDelegate(getActivity()));
        SearchElementDelegate searchItemDelegate = new SearchElementDelegate(getActivity());
        searchItemDelegate.setClickListener(new SearchElementDelegate.ClickListener() {
            @Override
            public void onSearchClick() {
                Intent intent = new Intent(getActivity(), InviteSearchActivity.class);
                getActivity().startActivity(intent);
            }
        });
        adapter.addDelegate(searchItemDelegate);
        adapter.addDelegate(new DividerElementDelegate(getActivity()));
        adapter.addDelegate(new FooterElementDelegate(getActivity()));
        adapter.addDelegate(new AddMemberPresenter.LetterDelegate());
        sideBar.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
            @Override
            public void onTouchLetter(String letter) {
                // Letter headers are plain String items, so indexOf finds the header row and
                // scrolls it to the top; a letter without a row gives -1 and is ignored.
                int position = adapter.getItems().indexOf(letter);
                if (position != -1) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                }
            }
        });
        recyclerView.addItemDecoration(new ListDividerItemDecoration(getActivity()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only a successful result from the contact detail screen (request 25) is handled; the contact
     * in the deleted_contact extra is removed after a 200 ms delay.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 25 && resultCode == Activity.RESULT_OK) {
            final Contact userModel = (Contact) data.getSerializableExtra("deleted_contact");
            if (userModel != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeContact(userModel);
                    }
                }, 200L);
            }
        }
    }

    @Override
    public boolean isActionBarEnabled() {
        return true;
    }

    /**
     * 异步
     */
    private class ContactFromCacheLoader extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) {
            return loadContacts(processParam);
        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object v) {
            // Unchecked cast of the worker result; process returns the list from
            // loadCachedContacts.
            onContactsLoaded(processParam, (ArrayList<Contact>) v);
        }

        protected ArrayList<Contact> loadContacts(ProcessParam processParam) {
            return loadCachedContacts();
        }

        /**
         * Skipped when the activity is gone or finishing; userDetail is reloaded from
         * UserDetailService for the current user, and nothing is shown unless both the contacts
         * and the detail exist and no network result has arrived yet.
         */
        protected void onContactsLoaded(ProcessParam processParam, final ArrayList<Contact> users) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                UserInfo userInfo = AppDataCache.getCurrentUser();
                userDetail = UserDetailService.getInstance().getUserDetail(userInfo.getId());
                if (users != null && userDetail != null) {
                    // 网络数据已返回时不再用缓存覆盖
                    if (networkLoaded)
                        return;
                    sortContacts(users);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showContacts(users);
                        }
                    });
                }
            }
        }
    }

    private class ContactFromNetWorkLoader extends BaseProcessable {

        @Override
        protected Object process(ProcessParam processParam) {
            return loadContacts(processParam);
        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object v) {
            onContactsLoaded(processParam, (ArrayList<Contact>) v);
        }

        /**
         * Gets contacts from the subclass, then refreshes user detail; on a network error that
         * error is handled and the previous userDetail stays, while a returned detail replaces the
         * field and is saved so later cache loads see it.
         */
        protected ArrayList<Contact> loadContacts(ProcessParam processParam) {
            ArrayList<Contact> users = loadRemoteContacts();
            Contact me = SettingProvider.getCurrentUser(getActivity());
            DataTypes.UserDetailBundle userDetailBundle = null;
            try {
                userDetailBundle = (DataTypes.UserDetailBundle) NetEngine.request(UserApi.getUserDetail(me.getId(), -1L)).execute();
            } catch (NetworkException e) {
                handleException(e);
            }
            if (userDetailBundle != null && userDetailBundle.user != null) {
                userDetail = userDetailBundle.user;
                UserDetailService.getInstance().saveUserDetail(userDetail);
            }
            return users;
        }

        /**
         * The flag is set before posting, so a cache task that checks it after this point drops
         * its result; a null list still ends the loading state.
         */
        protected void onContactsLoaded(ProcessParam processParam, final ArrayList<Contact> users) {
            networkLoaded = true;
            if (users != null) {
                sortContacts(users);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showContacts(users);
                    }
                });
            } else {
                finishLoading();
            }
        }
    }

    /**
     * Keeps the fragment so the worker-thread request and its result handler can reach its
     * activity, strings and UI thread; onInviteLinkResult is an empty hook that fetchInviteLink
     * overrides.
     */
    private class GetEnterpriseInviteLink extends BaseProcessable {

        protected HomeContactBaseFragment fragment;

        public GetEnterpriseInviteLink(HomeContactBaseFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected Object process(ProcessParam processParam) {
            return requestInviteLink(processParam);
        }

        protected void onInviteLinkResult(ProcessParam processParam, DataTypes.InviteLinkResponse result) {

        }

        @Override
        protected void onSuccess(ProcessParam processParam, Object v) {
            onInviteLinkResult(processParam, (DataTypes.InviteLinkResponse) v);
        }

        /**
         * Returns the response, or null after any network error; errors show nothing once the
         * activity is gone, a missing link shows a cancelable invite dialog, used-up seats show a
         * non-cancelable error with the server's message, and other errors go to the activity's
         * handleException.
         */
        protected DataTypes.InviteLinkResponse requestInviteLink(ProcessParam processParam) {
            DataTypes.InviteLinkResponse enterpriseResponse = null;
            try {
                enterpriseResponse = (DataTypes.InviteLinkResponse) NetEngine.request(EnterpriseApi.getInviteLink()).execute();
            } catch (final NetworkException ne) {
                if (fragment.getActivity() == null || fragment.getActivity().isFinishing())
                    return null;
                if (ne.getExceptionType() == NetworkException.NetExcep.invite_link_not_exist) {
                    fragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilder.builder().setTitle(fragment.getString(R.string.invite)).setPositiveText(fragment.getString(R.string.btn_invite))
                                    .setContent(new DialogContent.TextTips(fragment.getContext()).setText(fragment.getString(R.string.tip_invite)))
                                    .setCancelable(true)
                                    .build().show(fragment.getActivity().getSupportFragmentManager(), "enterprise_invite");
                        }
                    });
                } else if (ne.getExceptionType() == NetworkException.NetExcep.enterprise_seats_used_up) {
                    fragment.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogBuilder.builder().setTitle(fragment.getString(R.string.tips)).setPositiveText(fragment.getString(R.string.ok)).setAlertType(DialogBuilder.ALERT_TYPE.ERROR)
                                    .setContent(new DialogContent.TextTips(fragment.getContext()).setText(ne.getMessage()))
                                    .setCancelable(false)
                                    .build().show(fragment.getActivity().getSupportFragmentManager(), "enterprise_up");
                        }
                    });
                } else {
                    ((BaseActivity) fragment.getActivity()).handleException(ne);
                }
            }
            return enterpriseResponse;
        }
    }

    /**
     * Renders Department items in the contact list; each row is bound together with the root
     * department, and a divider is set on every row except one equal to selectedDepartment.
     */
    public static class DepartmentSpaceItemDelegate extends ListAdapterDelegate<Department> {
        private LayoutInflater inflater;
        private Drawable divider;
        private Department selectedDepartment;
        private Department rootDepartment;

        public DepartmentSpaceItemDelegate(Context context) {
            inflater = LayoutInflater.from(context);
            divider = ContextCompat.getDrawable(context, R.drawable.item_divider_contact_v2);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return new DepartmentItemHolderV2(inflater.inflate(R.layout.department_item_v2, parent, false));
        }

        public interface DepartmentSpaceListener {
            void onClickDepartment(Department department);
        }

        /**
         * A tap on a department row reports its department.
         */
        public void setDepartmentSpaceListener(final DepartmentSpaceListener listener) {
            // Replaces the delegate's item click listener, and casts each clicked item to
            // Department.
            setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, Object item, int position) {
                    listener.onClickDepartment((Department) item);
                }
            });
        }

        public void setRootDepartment(Department department) {
            this.rootDepartment = department;
        }

        protected void bindDepartment(Department department, int position, RecyclerView.ViewHolder holder, @NonNull List<Object> payLoads) {
            ((DepartmentItemHolderV2) holder).bind(department, rootDepartment);
            ((DepartmentItemHolderV2) holder).setDivider(department.equals(selectedDepartment) ? null : divider);
        }

        @Override
        protected Class getElementClass() {
            return Department.class;
        }

        @Override
        protected void onBindViewHolder(Object item, int position, RecyclerView.ViewHolder holder, @NonNull List payLoads) {
            bindDepartment((Department) item, position, holder, payLoads);
        }

    }

}
