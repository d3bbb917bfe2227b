/*
 * One tab of the outside invite page: the invitee's account, name and role are read from the
 * inflated fields. The host activity supplies the shared presenter and the send button. Each edit
 * of the account turns send on only while it holds non-blank text. Becoming the visible tab
 * registers this fragment as the presenter's view, so that the presenter calls sendInvite on this
 * tab. The role row opens the role picker through the presenter, and the picked role comes back in
 * onActivityResult.
 */
package com.cybezo.collab.invite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.collab.model.CountryCode;
import com.cybezo.collab.presenter.CollabInvitePresenter;
import com.cybezo.collab.presenter.ICollabInviteView;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.tab.TabPageInterface;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.xmut.R;

import java.util.Locale;

/**
 * The phone tab of the outside invite: country code, number, the invitee's name and role.
 */
public class OutSidePhoneFragment extends BaseFragment implements ICollabInviteView, TabPageInterface {
    Spinner countryCode;
    EditText account;
    EditText trueName;
    private TextView roleText;
    /**
     * Invitees get editor until the picker returns another role.
     */
    CollaberRole role = CollaberRole.EDITOR;

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.invite_outside_account, null);
        countryCode = (Spinner) view.findViewById(R.id.country_code);
        account = (EditText) view.findViewById(R.id.account);
        trueName = (EditText) view.findViewById(R.id.true_name);
        roleText = (TextView) view.findViewById(R.id.collaber_role);
        // The spinner labels each code by its toString, the name followed by "+" and the code, and
        // it starts on the first entry.
        countryCode.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, CountryCode.list(getContext())));
        account.setHint(R.string.phone);
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendEnabled();
            }
        });
        roleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().redirectToCollab(OutSidePhoneFragment.this, role);
            }
        });
        roleText.setText(FileIconUtils.getRoleName(getContext(), role));
        return view;
    }

    CollabInvitePresenter getPresenter() {
        // The host activity must implement PresenterGetInterface, or this cast throws
        // ClassCastException.
        return ((CollabInvitePresenter.PresenterGetInterface) getActivity()).getPresenter();
    }

    /**
     * Send is on only when the trimmed account has text, so an entry of spaces alone keeps it off.
     */
    private void updateSendEnabled() {
        ((CollabInvitePresenter.PresenterGetInterface) getActivity()).setSendEnabled(account.getText().toString().trim().length() > 0);
    }

    /**
     * Shows the sending dialog; the presenter takes it down or replaces it with the outcome.
     */
    void showSending() {
        LoadingBuilder.builder().setMessage(getString(R.string.sending)).setCancelable(false).build().show(getSupportFragmentManager());
    }

    String roleId() {
        return role.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public void sendInvite() {
        showSending();
        getPresenter().inviteByPhone(account.getText().toString().trim(), (CountryCode) countryCode.getSelectedItem(),
                trueName.getText().toString().trim(), roleId());
    }

    @Override
    public void closeView() {
        getActivity().finish();
    }

    @Override
    public void setPageVisible(boolean isVisible) {
        // Each time the tab is shown, the presenter is pointed at it and the host's send button is
        // refreshed from this tab's own account field.
        if (isVisible) {
            getPresenter().setView(this);
            updateSendEnabled();
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.phone);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result for request 16 is used; a cancelled picker leaves the current
        // role and its label as they were.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            // The picker returns the enum name, so valueOf maps it straight back to the constant.
            role = CollaberRole.valueOf(data.getStringExtra("collaber_roles"));
            roleText.setText(FileIconUtils.getRoleName(getContext(), role));
        }
    }
}
