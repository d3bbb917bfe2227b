/*
 * Reuses the phone tab's layout and wiring, but hides the country code spinner and sends the typed
 * address through the presenter's email invite instead.
 */
package com.cybezo.collab.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cybezo.xmut.R;

/**
 * The email tab of the outside invite: the address, the invitee's name and role.
 */
public class OutSideMailFragment extends OutSidePhoneFragment {
    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        // The parent must build the view first, because it fills the countryCode and account
        // fields that are changed below.
        View view = super.createView(inflater, savedInstanceState);
        countryCode.setVisibility(View.GONE);
        account.setHint(R.string.email);
        return view;
    }

    @Override
    public void sendInvite() {
        showSending();
        getPresenter().inviteByEmail(account.getText().toString().trim(), trueName.getText().toString().trim(), roleId());
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.email);
    }
}
