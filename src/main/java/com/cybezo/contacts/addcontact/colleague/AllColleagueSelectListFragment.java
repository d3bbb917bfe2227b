/*
 * Builds a presenter that fetches either one department's users without paging or every contact
 * user. It keeps those that pass the select params' filters for the signed-in user and for
 * inactive colleagues, and hands the rest to the base page for sorting by letter. Both the success
 * and the failure results are posted to the UI thread before the page is touched. A ContactsOf
 * lambda picks which list of the reply to read, so one callback class serves both requests.
 */
package com.cybezo.contacts.addcontact.colleague;

import android.os.Bundle;

import com.cybezo.AppDataCache;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.MemberSelectListFragmentV2;
import com.cybezo.contacts.addcontact.presenter.AddMemberPresenter;
import com.cybezo.framework.EmptyableListDelegationAdapter;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.DepartmentApi;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The colleagues to pick from: the whole enterprise's, or one department's when the arguments name
 * it. The signed-in user and inactive colleagues are left out as the select params say.
 */
public class AllColleagueSelectListFragment extends MemberSelectListFragmentV2<User> {

    /**
     * isExternal asks for the colleagues of an external folder's enterprise; only the own
     * enterprise's colleagues are listed here.
     */
    public static Bundle createArguments(Department department, ContactSelectParams params, boolean isExternal) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("department", department);
        bundle.putSerializable("contact_select_params", params);
        return bundle;
    }

    @Override
    public AddMemberPresenter<User> createPresenter() {
        Bundle arguments = getArguments();
        final Department department = (Department) arguments.getSerializable("department");
        ContactSelectParams params = (ContactSelectParams) arguments.getSerializable("contact_select_params");
        // Missing params fall back to a default ContactSelectParams, so the filters below never
        // read a null object.
        final ContactSelectParams selectParams = params != null ? params : new ContactSelectParams();
        return new AddMemberPresenter<User>(this) {
            @Override
            public void setupAdapter(EmptyableListDelegationAdapter<Serializable> adapter) {
                super.setupAdapter(adapter);
                // Reuses the user rows built by AtColleagueSelectListFragment, passing on the
                // params' allowMultiple.
                AtColleagueSelectListFragment.addUserRows(AllColleagueSelectListFragment.this, adapter, selectParams.allowMultiple);
            }

            @Override
            public void load() {
                // With a department in the arguments its users are requested with a POST;
                // otherwise the contact list is fetched with a GET.
                if (department != null) {
                    NetEngine.newPostTarget().request(DepartmentApi.getDepartmentUsersNoPaging(department.getId(), false))
                            .enqueue(new Loaded<>(bundle -> bundle.users));
                } else {
                    NetEngine.newGetTarget().request(UserApi.getContactUsers(false))
                            .enqueue(new Loaded<>(bundle -> bundle.contacts));
                }
            }

            /**
             * Shows the colleagues the params let through, on the UI thread.
             */
            class Loaded<B> implements NetCallBack<B> {
                private final ContactsOf<B> contactsOf;

                Loaded(ContactsOf<B> contactsOf) {
                    this.contactsOf = contactsOf;
                }

                @Override
                public void onSuccess(B result) {
                    final List<User> users = new ArrayList<>();
                    long me = AppDataCache.getCurrentUser().getId();
                    for (Contact contact : contactsOf.get(result)) {
                        // A contact stays when each enabled filter passes. With both flags set,
                        // the signed-in user and any inactive colleague are left out and an active
                        // colleague is kept; with both cleared, everyone is kept.
                        if ((!selectParams.filterMe || contact.getId() != me) && (!selectParams.filterInactive || contact.is_active())) {
                            users.add(contact);
                        }
                    }
                    // The page's list is only touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSorted(users);
                        }
                    });
                }

                @Override
                public void onFailure(final NetworkException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // hideLoading runs first so the loading state ends even when
                            // handleException shows an error.
                            hideLoading();
                            handleException(exception);
                        }
                    });
                }
            }
        };
    }

    /**
     * Reads the contact list out of a typed reply, letting Loaded take the department reply's
     * users or the contact reply's contacts.
     */
    interface ContactsOf<B> {
        List<Contact> get(B bundle);
    }
}
