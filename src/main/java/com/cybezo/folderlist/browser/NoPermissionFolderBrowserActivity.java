/*
 * Shows a folder the user cannot open, inside a FolderBrowserStackFragment. On first creation it
 * reads the space location and review id from the intent, builds arguments with no access and no
 * go-to, and places the fragment in the container. On re-creation the fragment manager restores
 * the fragment, and only the space location is read back from saved state.
 */
package com.cybezo.folderlist.browser;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.folderselect.SpaceLocation;
import com.cybezo.framework.BaseActivity;
import com.cybezo.xmut.R;

public class NoPermissionFolderBrowserActivity extends BaseActivity {
    private SpaceLocation spaceLocation;
    private long reviewId = -1;

    @Override
    public String getPageName() {
        return NoPermissionFolderBrowserActivity.class.getSimpleName();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation plays after finishing.
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            spaceLocation = (SpaceLocation) getIntent().getSerializableExtra("spaceLocation");
            reviewId = getIntent().getLongExtra("review_id", -1);
            // A positive review id selects the review form. Otherwise access is false and the
            // default type is empty, so a folder opens the plain no-access page.
            Bundle args = reviewId > 0 ? FolderBrowserStackFragment.createArguments(spaceLocation, reviewId) : FolderBrowserStackFragment.createArguments(spaceLocation, false, false, "");
            Fragment fragment = new FolderBrowserStackFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        } else {
            // reviewId is not saved, so it stays -1 after re-creation.
            spaceLocation = (SpaceLocation) savedInstanceState.getSerializable("spaceLocation");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("spaceLocation", spaceLocation);
    }
}
