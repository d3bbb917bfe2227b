/*
 * Lets the user pick colleagues in an embedded member-picker fragment, choose one collaborator
 * role and add an optional note of up to 140 characters, then sends one invite request for the
 * current collab item. The fragment reports selection changes through onMembersChanged, which
 * rebuilds the action bar so Send is enabled only while someone is selected. Send, or the
 * keyboard's done action, copies the selection into selectedUsers, and buildCollabers then reads
 * that field, so this order is required. The server answer is shown either as a success loader or
 * as a summary dialog, and both close the page. A failure dismisses the loader and goes to
 * handleException.
 */
package com.cybezo.collab.invite;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.anim.CybezoAnimationUtils;
import com.cybezo.baseutils.CybezoTextUtils;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.collab.BaseCollabActivity;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.model.DataTypes;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.CollectionUtils;
import com.cybezo.widget.ViewBinder;
import com.cybezo.widget.annotations.ViewBind;
import com.cybezo.xmut.R;

import java.util.ArrayList;

/**
 * 邀请内部协作者
 */
public class InviterInsideCollaberActivity extends BaseCollabActivity implements AddMemberContainerInterface {
    @ViewBind(R.id.collaber_role)
    private TextView collaber_role;

    @ViewBind(R.id.comment_value)
    private EditText comment_value;

    @ViewBind(value = R.id.choose_collab_level_tip, text = R.string.choosed_contact_add_collab_at_this_level)
    private TextView choose_collab_level_tip;

    @ViewBind(R.id.choose_colleague_title)
    private TextView choose_colleague_title;

    /**
     * Created once in onCreate and placed in R.id.lin_addMember; every send, edit and select
     * action reads the current selection from it.
     */
    private AddMemberFragment addMemberFragment;

    /**
     * Filled by onSendClicked just before sending and read by buildCollabers; it stays null until
     * the first send attempt.
     */
    private ArrayList<User> selectedUsers = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_inside_collaber);
        ViewBinder.bind(this);
        // The bracketed hint is appended after the member title, and only that suffix is tinted
        // with the subtitle color.
        String json = getString(R.string.select_at_least_one_with_bracket);
        choose_colleague_title.setText(SpannableHelper.highlight(getString(R.string.select_member) + json, json, ContextCompat.getColor(this, R.color.apapter_item_subtitle)));
        addMemberFragment = new AddMemberFragment();
        // Contacts preselected by the caller arrive as a serializable list under "selected_list".
        // The cast is unchecked, and the value is handed on as given, null included.
        ArrayList<Contact> defaultContacts = (ArrayList<Contact>) getIntent().getSerializableExtra("selected_list");
        addMemberFragment.setArguments(AddMemberFragment.createArguments(defaultContacts, true));
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, addMemberFragment).commit();
        findViewById(R.id.lin_collaberrole).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 16 is the one onActivityResult matches to read the chosen role
                // back.
                CollabRoleListActivity.start(InviterInsideCollaberActivity.this, collaberRole, 16);
            }
        });
        // Shows the role as it is at creation; onActivityResult refreshes this label after a new
        // choice.
        collaber_role.setText(FileIconUtils.getRoleName(this, collaberRole));
        comment_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done action triggers a send. Returning false leaves the action
                // unconsumed, so the default IME handling still runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    onSendClicked();
                }
                return false;
            }
        });
        // Caps the note at 140 characters, with the limit message built from the same number.
        CybezoTextUtils.setMaxLength(comment_value, 140, getString(R.string.words_limited, String.valueOf(140)));
    }

    @Override
    public void finish() {
        super.finish();
        CybezoAnimationUtils.playExitAnimation(this);
    }

    @Override
    public boolean setupActionBar() {
        ActionLayoutManager actionLayoutManager = getActionLayoutManager();
        // Send is disabled until the fragment exists and reports at least one selected user.
        // onMembersChanged calls this method again, so the state follows the selection.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().setTitle(getString(R.string.invite_insidemember))
                .setLeftText(getString(R.string.cancel)).setRightText(getString(R.string.send)).setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onSendClicked();
                    }
                }).setRightDisabled(addMemberFragment == null || addMemberFragment.getSelectedUsers() == null || addMemberFragment.getSelectedUsers().isEmpty()).build();
        actionLayoutManager.setParams(params);
        return true;
    }


    protected void onSendClicked() {
        // The selection is stored in the field because buildCollabers reads it from there. A null
        // or empty selection only shows a toast and sends nothing.
        selectedUsers = addMemberFragment.getSelectedUsers();
        if (selectedUsers == null || selectedUsers.size() == 0) {
            MessageToast.show(this, getString(R.string.select_at_least_one_colleague));
        } else {
            sendInvite();
        }
    }

    private void sendInvite() {
        // The loader doubles as an in-flight flag: while it is shown, another tap on Send or the
        // done key does nothing, so only one invite request is pending at a time.
        if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
            // Not cancelable, so it stays up until the answer handling replaces or dismisses it.
            LoadingBuilder.builder().setCancelable(false).setMessage(getString(R.string.sending)).build().show(getSupportFragmentManager());
            AnalysisManager.onEvent(this, EventType.Send_Invite_InsideCollaber);
            ArrayList<Collaber> collabers = buildCollabers();
            // Both id lists come from the same collabers through getCollaberIds, once with false
            // and once with true; the note text is sent as typed.
            NetEngine.newPostTarget().request(CollabApi.inviteCollabers(collabItem.id,
                    getCollaberIds(collabers, false),
                    getCollaberIds(collabers, true),
                    comment_value.getText().toString())).enqueue(new NetCallBack<DataTypes.FolderInsideCollaberBundle>() {
                @Override
                public void onSuccess(final DataTypes.FolderInsideCollaberBundle bundle) {
                    // The loader is not dismissed here. showInviteResult either replaces it with a
                    // success loader or dismisses it itself. The answer arrives on the network
                    // thread; the dialogs are shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInviteResult(bundle);
                        }
                    });
                }

                @Override
                public void onFailure(final NetworkException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This path never reaches showInviteResult, so the loader must be
                            // dismissed here before the error is handled.
                            LoadingBuilder.dismiss(getSupportFragmentManager());
                            handleException(e);
                        }
                    });
                }
            });
        }
    }

    /**
     * Pairs every selected user with the current role name, one Collaber per user; for example,
     * three selected users give three Collabers sharing one role. selectedUsers must already be
     * filled by onSendClicked.
     */
    protected ArrayList<Collaber> buildCollabers() {
        ArrayList<Collaber> collabers = new ArrayList<>();
        for (int i = 0; i < selectedUsers.size(); i++) {
            collabers.add(new Collaber(selectedUsers.get(i), collaberRole.name()));
        }
        return collabers;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 16:
                    // The extra must be the exact name of a CollaberRole constant, since valueOf
                    // rejects any other string. It uses the same key that onSaveInstanceState
                    // writes.
                    collaberRole = CollaberRole.valueOf(data.getStringExtra("collaber_roles"));
                    if (collaber_role != null) {
                        collaber_role.setText(FileIconUtils.getRoleName(this, collaberRole));
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved as the enum name under the same key the role picker returns.
        outState.putSerializable("collaber_roles", collaberRole.name());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMembersChanged(ArrayList<User> members, boolean isMultiple) {
        // A selection change matters here only for the Send button, so the whole action bar is
        // rebuilt to recompute its disabled state.
        setupActionBar();
    }

    @Override
    public boolean handleException(NetworkException exception) {
        if (exception != null) {
            // A request the server could not process is reported as an invalid contact, the picker
            // list is refreshed, and the method returns true as handled. Other types go to the
            // base handler, and a null exception is also treated as handled.
            if (exception.getExceptionType() == NetworkException.NetExcep.failed_to_process_request) {
                showToast(getString(R.string.exception_invalid_contact), ToastType.error);
                if (addMemberFragment != null) {
                    addMemberFragment.refreshOnUiThread();
                }
            } else {
                return super.handleException(exception);
            }
        }
        return true;
    }


    @Override
    public void openEditMembers() {
        ArrayList<User> selectedUsers = addMemberFragment.getSelectedUsers();
        // The current selection is passed as both arguments. Groups and departments are offered.
        EditMemberPresenter.editMembers(addMemberFragment, selectedUsers, selectedUsers, ContactSelectParams.builder().setOnlyColleague(false).build());
    }

    @Override
    public void openSelectMembers() {
        // Opens selection with the current members and null params, unlike openEditMembers, which
        // passes explicit params.
        EditMemberPresenter.selectMembers(addMemberFragment, addMemberFragment.getSelectedUsers(), null);
    }

    @Override
    public String getPageName() {
        return InviterInsideCollaberActivity.class.toString();
    }

    private void showInviteResult(final DataTypes.FolderInsideCollaberBundle bundle) {
        // The invitation was answered: the collaborators page reloads when this page closes.
        setResult(RESULT_OK);
        // The result counts as plain success only when no co-owner kept a higher permission and
        // nobody already collaborated. The sending loader is then replaced by a success loader
        // showing the invited count, and the page finishes when that loader is dismissed.
        if (CollectionUtils.isCollectionEmpty(bundle.reduce_coowner_permission_users) && bundle.accepted_collaborated_count <= 0) {
            LoadingBuilder.builder().setCancelable(false).setMessage(getString(R.string.has_send_collab_by_num, bundle.invited_successed_count)).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
                @Override
                public void run() {
                    InviterInsideCollaberActivity.this.finish();
                }
            }).build().show(getSupportFragmentManager());
        } else {
            // Otherwise the loader is dismissed and a multi-line summary is built, each line
            // starting with a dash.
            LoadingBuilder.dismiss(getSupportFragmentManager());
            StringBuilder builder = new StringBuilder();
            builder.append("-");
            // The second number counts everyone not newly invited: already-collaborating users
            // plus co-owners that could not be downgraded, with a null list counted as zero. For
            // example, 3 invited, 1 already collaborating and 2 co-owners give the numbers 3 and
            // 3.
            builder.append(getString(R.string.invite_success_and_failed, bundle.invited_successed_count, bundle.accepted_collaborated_count + (bundle.reduce_coowner_permission_users != null ? bundle.reduce_coowner_permission_users.size() : 0)));
            if (!CollectionUtils.isCollectionEmpty(bundle.reduce_coowner_permission_users)) {
                builder.append("\n");
                builder.append("-");
                builder.append(getString(R.string.coowner_cannout_downgrading));
                StringBuilder reducePermissionBuilder = new StringBuilder();
                boolean isFirst = true;
                // Names are joined with the 、 separator, with none before the first, so users A
                // and B give "A、B"; the result is then wrapped by the bracket string.
                for (Contact user : bundle.reduce_coowner_permission_users) {
                    if (!isFirst) {
                        reducePermissionBuilder.append("、");
                    }
                    reducePermissionBuilder.append(user.getName());
                    isFirst = false;
                }
                builder.append(getString(R.string.bracket, reducePermissionBuilder.toString()));
            }
            // This line depends on the name list, not on accepted_collaborated_count, so a
            // positive count with an empty list reaches this dialog without a names line.
            if (!CollectionUtils.isCollectionEmpty(bundle.accepted_collaborated_list)) {
                builder.append("\n");
                builder.append("-");
                builder.append(getString(R.string.exist_in_collab_list));
                StringBuilder existInCollabBuilder = new StringBuilder();
                boolean isFirst = true;
                for (String name : bundle.accepted_collaborated_list) {
                    if (!isFirst) {
                        existInCollabBuilder.append("、");
                    }
                    existInCollabBuilder.append(name);
                    isFirst = false;
                }
                builder.append(getString(R.string.bracket, existInCollabBuilder.toString()));
            }
            //弹出提示框，显示结果
            SimpleDialogBuilder.builder().setCancelable(true).setMessage(builder.toString()).setPositiveText(getString(R.string.know)).setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InviterInsideCollaberActivity.this.finish();
                }
            }).build().show(getSupportFragmentManager(), "collab_invite_error");
        }
    }
}
