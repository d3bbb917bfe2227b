/*
 * Shows a contact search fragment limited to colleagues directly in the window's content view,
 * with no layout of its own.
 */
package com.cybezo.contacts;

import android.os.Bundle;

import com.cybezo.framework.BaseActivity;
import com.cybezo.search.contact.ContactSearchParams;
import com.cybezo.search.contact.ContactSearchTabFragment;
import com.cybezo.search.contact.ContactType;

/**
 * The contacts page's colleague search: a found colleague opens their detail.
 */
public class InviteSearchActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return InviteSearchActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start adds the fragment. After recreation the fragment manager restores the
        // existing one, and adding again would put a second search over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ContactSearchTabFragment.newInstance(ContactSearchParams.buildByType(ContactType.colleague), null))
                    .commit();
        }
    }
}
