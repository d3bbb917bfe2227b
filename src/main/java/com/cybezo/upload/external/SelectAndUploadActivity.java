/*
 * Creates the fragment, hands it all of the intent's extras unchanged as its arguments and puts it
 * into the page container; the fragment then fills the action bar.
 */
package com.cybezo.upload.external;

import android.os.Bundle;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.xmut.R;

/**
 * Hosts SelectAndUploadFragment with the intent's extras (the files and the upload type).
 */
public class SelectAndUploadActivity extends BaseActionBarActivity {
    private SelectAndUploadFragment fragment;

    @Override
    public String getPageName() {
        return SelectAndUploadActivity.class.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_and_upload);
        fragment = new SelectAndUploadFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.page, fragment).commit();
    }

    @Override
    public boolean setupActionBar() {
        // fragment is assigned in onCreate, so this must run after it; before that, fragment is
        // null.
        fragment.setupActionLayout(getActionLayoutManager());
        return true;
    }
}
