/*
 * Hosts UserInviteSendFragment in a container and answers that fragment's UserInviteInterface
 * calls. Both skipping and a revoked link simply close the page. Activity results are forwarded to
 * ShareManager.
 */
package com.cybezo.register;

import android.content.Intent;
import android.os.Bundle;

import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.third.share.ShareManager;
import com.cybezo.xmut.R;

/**
 * The enterprise's invite link (extra "invite_link") to send, with its expiry and QR code; "skip"
 * lets a new enterprise go on without inviting. Revoking the link closes the page.
 */
public class UserInviteActivity extends BaseActionBarActivity implements UserInviteInterface {
    private boolean skippable;

    @Override
    public String getPageName() {
        return UserInviteActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent, so skipping must be asked for explicitly.
        skippable = getIntent().getBooleanExtra("skip", false);
        setContentView(R.layout.fragment_container);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, so a second copy is not stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, UserInviteSendFragment.newInstance((DataTypes.InviteLinkResponse) getIntent().getSerializableExtra("invite_link")))
                    .commitNow();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on, so share flows started from this page receive their results.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Casts the container fragment to BaseFragment and lets it fill the action bar, so the
     * fragment must already be attached.
     */
    @Override
    public boolean setupActionBar() {
        ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.container)).setupActionLayout(getActionLayoutManager());
        return true;
    }

    @Override
    public boolean isSkippable() {
        return skippable;
    }

    @Override
    public void skipInvite() {
        // Skipping only closes the page; the result is left to whatever opened it.
        finish();
    }

    @Override
    public void onInviteLinkDeleted() {
        showToast(getString(R.string.invite_link_deleted));
        finish();
    }
}
