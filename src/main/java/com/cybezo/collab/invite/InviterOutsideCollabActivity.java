/*
 * Hosts the page for inviting outside collaborators: a phone tab and an email tab in the
 * container, with Send in the action bar handed to a CollabInvitePresenter. The presenter is built
 * in onCreate from the inherited collab item and bundle. Send starts disabled, and setSendEnabled
 * is the hook that toggles it later.
 */
package com.cybezo.collab.invite;

import android.os.Bundle;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.collab.BaseCollabActivity;
import com.cybezo.collab.presenter.CollabInvitePresenter;
import com.cybezo.framework.tab.TabInfo;
import com.cybezo.xmut.R;

public class InviterOutsideCollabActivity extends BaseCollabActivity implements CollabInvitePresenter.PresenterGetInterface {
    CollabInvitePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        presenter = new CollabInvitePresenter(this, collabItem, collabBundle);
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public CollabInvitePresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean setupActionBar() {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().setLeftText(getString(R.string.cancel))
                .setRightText(getString(R.string.send)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.sendInvite();
                    }
                }).setRightDisabled(true).build();
        actionLayoutManager.setParams(params);
        // The tabs are created here rather than in onCreate, each tagged with the name of a TAB
        // constant.
        getTabManager().setupTabs(getSupportFragmentManager(),R.id.container,
                new TabInfo(getString(R.string.phone), TAB.phone.name(), OutSidePhoneFragment.class, null),
                new TabInfo(getString(R.string.email), TAB.email.name(), OutSideMailFragment.class, null));
        return true;
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        getActionLayoutManager().setRightDisabled(!enabled);
    }

    @Override
    public String getPageName() {
        return InviterOutsideCollabActivity.class.toString();
    }

    /**
     * The constant names serve as the tags of the phone and email tabs.
     */
    enum TAB{
        phone,email
    }


}
