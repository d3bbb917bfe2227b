/*
 * Opens a FolderBrowserStackFragment for a space or folder the user already has access to, taking
 * the space location and default folder-detail type from the intent. The fragment is added only on
 * first creation, and after re-creation the fragment manager restores it.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.xmut.R;

public class SimpleFolderBrowserActivity extends BaseActivity {

    @Override
    public String getPageName() {
        return SimpleFolderBrowserActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            SpaceLocation spaceLocation = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
            // There is no go-to button. Access is true, so a folder opens its detail page with the
            // given type, which may be null.
            Bundle args = FolderBrowserStackFragment.createArguments(spaceLocation, false, true, getIntent().getStringExtra("folder_detail_default_type"));
            Fragment fragment = new FolderBrowserStackFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

}
