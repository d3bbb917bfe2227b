/*
 * Shows a colleague in two passes. createView draws the card from the Contact argument at once.
 * loadDetail then requests the full detail; when a user comes back, it is stored in
 * UserDetailService, replaces contact and userDetail, and the card is redrawn. The
 * DataLoadedListener learns how the load ended, receives the updated contact and may rewrite the
 * shown name. contact and userDetail are the state that getUserDetail and showContact read.
 */
package com.cybezo.contacts.detail.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.contacts.holder.UserItemHolderTools;
import com.cybezo.coredata.UserDetailService;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.view.CircleHeadView;
import com.cybezo.model.DataTypes;
import com.cybezo.model.department.Department;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

/**
 * A colleague's card: picture, name, account, email, phone and departments, from the "contact"
 * argument at once and from /user/detail (with the folder of "FolderID", if any) when it answers.
 */
public class ContactDetailFragmentV2 extends BaseFragment {

    public interface DataLoadedListener {
        void onDataLoaded(boolean success);

        void onContactUpdated(Contact contact);

        CharSequence getDisplayName(Contact contact, String name);
    }

    private Contact contact;
    private long folderId;
    private UserDetail userDetail;
    private DataLoadedListener dataLoadedListener;
    private View rootView;

    public void setDataLoadedListener(DataLoadedListener dataLoadedListener) {
        this.dataLoadedListener = dataLoadedListener;
    }

    /**
     * Null until loadDetail succeeds with a user.
     */
    public UserDetail getUserDetail() {
        return userDetail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contact = (Contact) getArguments().getSerializable("contact");
        // Defaults to -1 when no FolderID argument is given; it is passed to the detail request as
        // is.
        folderId = getArguments().getLong("FolderID", -1L);
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.contact_detail_fragment, null);
        // rootView is assigned first because showContact returns early while it is null.
        showContact(contact);
        loadDetail();
        return rootView;
    }

    void loadDetail() {
        NetEngine.request(UserApi.getUserDetail(contact.getId(), folderId)).enqueue(new NetCallBack<DataTypes.UserDetailBundle>() {
            @Override
            public void onSuccess(final DataTypes.UserDetailBundle result) {
                // Stored before the hop to the UI thread.
                if (result.user != null) {
                    UserDetailService.getInstance().saveUserDetail(result.user);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A response without a user keeps the argument's contact on screen, yet
                        // still reports onDataLoaded(true).
                        if (result.user != null) {
                            userDetail = result.user;
                            contact = result.user;
                            showContact(contact);
                        }
                        if (dataLoadedListener != null) {
                            dataLoadedListener.onDataLoaded(true);
                            if (result.user != null) {
                                dataLoadedListener.onContactUpdated(result.user);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(NetworkException exception) {
                // The error is handled first, then the listener hears onDataLoaded(false). contact
                // and userDetail keep their values.
                handleException(exception);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dataLoadedListener != null) {
                            dataLoadedListener.onDataLoaded(false);
                        }
                    }
                });
            }
        });
    }

    void showContact(Contact contact) {
        // Returns early before createView has inflated the layout, and for a null contact.
        if (rootView == null || contact == null) {
            return;
        }
        UserItemHolderTools.setHeadUser((CircleHeadView) rootView.findViewById(R.id.icon_area), contact);
        String name = contact.getName();
        ((TextView) rootView.findViewById(R.id.name)).setText(dataLoadedListener != null ? dataLoadedListener.getDisplayName(contact, name) : name);
        ((TextView) rootView.findViewById(R.id.login_name)).setText(contact.getLogin());
        ((TextView) rootView.findViewById(R.id.email)).setText(contact.getEmail());
        // Worked: a contact who logs in by phone and hasn't made the phone public shows the
        // phone_not_public text. Anyone else shows the stored phone, and an empty one hides the
        // phone line.
        String phone = contact.isLoginByPhone() && !contact.is_phone_public() ? getString(R.string.phone_not_public) : contact.getPhone();
        ((TextView) rootView.findViewById(R.id.phone)).setText(phone);
        rootView.findViewById(R.id.lin_phone).setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.lin_email).setVisibility(TextUtils.isEmpty(contact.getEmail()) ? View.GONE : View.VISIBLE);
        LinearLayout departments = (LinearLayout) rootView.findViewById(R.id.department_list);
        // Cleared on each call, so the redraw after loading doesn't add a second set of
        // departments.
        departments.removeAllViews();
        if (contact.getDepartments() != null) {
            for (Department department : contact.getDepartments()) {
                TextView line = new TextView(getContext());
                // The full path is shown; the bare name is used only when the path is empty.
                line.setText(TextUtils.isEmpty(department.getPath()) ? department.getName() : department.getPath());
                departments.addView(line);
            }
        }
    }
}
