/*
 * Builds the people search page from two serialized arguments: search params under "ContactType"
 * and select params under "contact_select_params". getSearchParams falls back to a colleague
 * search, that result gives the hint text, and loadTabs hands both on to a single "contact" tab.
 */
package com.cybezo.search.contact;

import android.os.Bundle;
import android.text.TextUtils;

import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.search.BaseSearchTableFragment;
import com.cybezo.xmut.R;

/**
 * The people search page: its search box over one tab of results, for the search params under
 * "ContactType" (colleagues of the enterprise when there are none).
 */
public class ContactSearchTabFragment extends BaseSearchTableFragment {

    public static ContactSearchTabFragment newInstance(ContactSearchParams searchParams, ContactSelectParams selectParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ContactType", searchParams);
        bundle.putSerializable("contact_select_params", selectParams);
        ContactSearchTabFragment fragment = new ContactSearchTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    protected ContactSearchParams getSearchParams() {
        // A missing arguments bundle and a missing key both give null here, so the fallback below
        // covers them alike.
        ContactSearchParams params = getArguments() == null ? null : (ContactSearchParams) getArguments().getSerializable("ContactType");
        return params != null ? params : ContactSearchParams.buildByType(ContactType.colleague);
    }

    @Override
    protected String getSearchAction() {
        String hint = getSearchParams().searchHintText;
        return TextUtils.isEmpty(hint) ? getString(R.string.search_colleagues) : hint;
    }

    @Override
    protected void loadTabs() {
        // Copies the arguments so the resolved params, default included, reach the tab without
        // changing this fragment's own bundle; the select params travel in the copy.
        Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        bundle.putSerializable("ContactType", getSearchParams());
        addTab(getSearchAction(), "contact", ContactSearchFragment.class, bundle, true);
    }
}
