/*
 * Shows one collaborator of a collaboration folder (a department, a group or a single user) and
 * lets the viewer change its role, remove it or leave the folder, returning what happened as an
 * activity result. onCreate reads the collaborator, item and flags from the Intent extras and
 * clones the collaborator as a baseline. It then picks kind-specific texts and layout, embeds a
 * detail fragment and wires the role rows. Role changes return from SelectCollaberRoleActivity
 * through onActivityResult and touch only the working copy. Exit and remove are started as tasks
 * through TaskBuilder. The success notices from showExitConfirm and showRemoveConfirm end the
 * activity through finishWithResult once dismissed.
 */
package com.cybezo.collab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.baseutils.FileIconUtils;
import com.cybezo.baseutils.SpannableHelper;
import com.cybezo.contacts.detail.department.DepartmentDetailFragment;
import com.cybezo.contacts.detail.group.GroupDetailFragment;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2;
import com.cybezo.contacts.detail.user.ContactDetailFragmentV2.DataLoadedListener;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserInfo;
import com.cybezo.widget.view.PageContainer;
import com.cybezo.xmut.R;

import java.util.ArrayList;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.ProcessParam;

public class CollaberDetailActivity extends BaseActivity {
    /**
     * Working copy: role edits are written here, and it is what the exit and remove tasks and
     * finishWithResult receive.
     */
    Collaber collaber;
    /**
     * Baseline cloned in onCreate before any edit; it decides which actions are offered, whether a
     * not-accepted hint is shown and whether finishWithResult reports a change.
     */
    Collaber originalCollaber;
    Collaber currentCollaber;
    /**
     * Only its id is used, as the FolderID argument of the single-user contact fragment.
     */
    BaseItem item;
    /**
     * Read from the Intent and passed on to the role picker.
     */
    public boolean isOutside;
    private View collaberRoleLayout;
    private View roleDeleteLayout;
    private ImageView arrowImage;
    PageContainer pageContainer;
    private TextView roleText;
    private TextView exitText;
    private TextView systemRoleText;
    /**
     * These texts are chosen in onCreate by collaborator kind; the confirm messages go to the
     * bottom dialogs, the labels to the remove/exit row.
     */
    String removeConfirmMessage = "";
    private String removeLabel = "";
    String exitConfirmMessage = "";
    private String exitLabel = "";

    @Override
    public String getPageName() {
        // Class.toString gives "class " followed by the fully qualified class name.
        return CollaberDetailActivity.class.toString();
    }

    /**
     * The null check skips the update when the inflated layout had no collaber_role view.
     */
    protected void refreshRoleText() {
        if (roleText != null)
            roleText.setText(FileIconUtils.getRoleName(this, CollaberRole.create(collaber.final_role)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 15 is the request code given to SelectCollaberRoleActivity.start in refreshRoleState;
        // any other result code leaves the role as it was.
        if (requestCode == 15) {
            if (resultCode == RESULT_OK) {
                // The returned role name is parsed and stored back by name on the working copy
                // only, so originalCollaber keeps the starting role for comparison.
                collaber.final_role = CollaberRole.valueOf(data.getStringExtra("collaber_roles")).name();
                refreshRoleText();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the header's back button: it finishes as an edit, which
        // finishWithResult reports as cancelled when the role is unchanged.
        finishWithResult(CollabEvent.Type.edit_collaber, collaber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collaber = (Collaber) getIntent().getSerializableExtra("collaber_info");
        currentCollaber = (Collaber) getIntent().getSerializableExtra("collaber_current");
        item = (BaseItem) getIntent().getSerializableExtra("ItemInfo");
        isOutside = getIntent().getBooleanExtra("is_outside", false);
        // When false, the role, remove/exit and system-role rows are hidden and no listeners are
        // attached to them.
        boolean show_collab_relation = getIntent().getBooleanExtra("show_collab_relation", true);

        // Keep an untouched copy to compare the role against when leaving
        try {
            originalCollaber = collaber.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Departments are tested before groups; any collaborator that is neither gets the
        // single-user texts.
        if (collaber.isDepartment()) {
            removeConfirmMessage = getString(R.string.sure_remove_collab_department_folder);
            exitConfirmMessage = getString(R.string.sure_exit_department_collaber_folder);
            removeLabel = getString(R.string.remove_department_from_collab_folder);
        } else if (collaber.isGroup()) {
            removeConfirmMessage = getString(R.string.sure_remove_collab_group_folder);
            exitConfirmMessage = getString(R.string.sure_exit_group_collaber_folder);
            removeLabel = getString(R.string.remove_group_from_collab_folder);
        } else {
            removeConfirmMessage = getString(R.string.sure_remove_collab_collaber_folder);
            exitConfirmMessage = getString(R.string.sure_exit_collab_folder);
            removeLabel = getString(R.string.remove_collaber_from_collab_folder);
        }
        // The exit label is the same for every kind.
        exitLabel = getString(R.string.exit_form_collab_folder);
        // Departments and groups share one layout and users get the member layout; the views
        // looked up below are used without null checks, except roleText.
        if (collaber.isDepartment() || collaber.isGroup()) {
            setContentView(R.layout.inside_collaber_group_detail);
        } else {
            setContentView(R.layout.inside_collaber_member_detail);
        }
        findViewById(R.id.LinBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(CollabEvent.Type.edit_collaber, collaber);
            }
        });
        pageContainer = (PageContainer) findViewById(R.id.pageContentContainer);
        // Starts in the loaded state; the contact fragment's listener switches it to loading if
        // its data fails to load.
        pageContainer.setIsLoading(false);
        collaberRoleLayout = findViewById(R.id.lin_collaberrole);
        roleDeleteLayout = findViewById(R.id.lin_roles_delete);
        arrowImage = (ImageView) findViewById(R.id.array_right);
        roleText = (TextView) findViewById(R.id.collaber_role);
        exitText = (TextView) findViewById(R.id.exit_collab);
        systemRoleText = (TextView) findViewById(R.id.desc_system_created_role);
        loadDetailFragment();
        if (show_collab_relation) {
            refreshRoleState();
            refreshRoleText();
        } else {
            collaberRoleLayout.setVisibility(View.GONE);
            roleDeleteLayout.setVisibility(View.GONE);
            systemRoleText.setVisibility(View.GONE);
        }
    }

    /**
     * Decisions are taken from originalCollaber, not the edited copy. Exit is checked before
     * remove, so a collaborator allowed both is offered only exit. If neither applies, the row is
     * hidden and the system-created hint shows only for system-created collaborators. Role editing
     * is decided separately; when it is not allowed, only the arrow is hidden and the role row
     * gets no listener.
     */
    private void refreshRoleState() {
        systemRoleText.setText(R.string.tips_system_created_role);
        if (originalCollaber.shouldExitCollabFolder()) {
            systemRoleText.setVisibility(View.GONE);
            exitText.setText(exitLabel);
            roleDeleteLayout.setVisibility(View.VISIBLE);
            roleDeleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(CollaberDetailActivity.this)
                            .createConfirmDialog(exitConfirmMessage, getString(R.string.ok), getString(R.string.cancel));
                    dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                        @Override
                        public void onConfirmClicked(View v) {
                            // While a loading dialog is up, a repeated confirm starts no second
                            // request.
                            if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                                LoadingBuilder.builder().setMessage(getString(R.string.tips_exit_collab_going)).build().show(getSupportFragmentManager());
                                // The working copy is passed under "collaber_info", the key the
                                // exit task reads in process.
                                TaskBuilder.getInstance().execute(new CollaberDetailActivity$ExitCollaberFolderTask(CollaberDetailActivity.this).withParam(new ProcessParam("collaber_info", collaber)));
                            }
                        }
                    });
                    dialog.showDialog(CollaberDetailActivity.this, "exitCollaber");
                }
            });
        } else if (originalCollaber.shouldRemoveCollaber()) {
            systemRoleText.setVisibility(View.GONE);
            exitText.setText(removeLabel);
            roleDeleteLayout.setVisibility(View.VISIBLE);

            roleDeleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    BottomSlidingNewDialog dialog = new SlidingMenuFactory(CollaberDetailActivity.this)
                            .createConfirmDialog(removeConfirmMessage, getString(R.string.ok), getString(R.string.cancel));
                    dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                        @Override
                        public void onConfirmClicked(View v) {
                            // Same guard as for exit, so remove and exit requests cannot overlap
                            // from this screen.
                            if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                                LoadingBuilder.builder().setMessage(getString(R.string.tips_remove_collaber_going)).build().show(getSupportFragmentManager());
                                TaskBuilder.getInstance().execute(new CollaberDetailActivity$RemoveCollaberTask(CollaberDetailActivity.this).withParam(new ProcessParam().put("collaber_info", collaber)));
                            }
                        }
                    });
                    dialog.showDialog(CollaberDetailActivity.this, "removeCollaber");
                }
            });
        } else {
            roleDeleteLayout.setVisibility(View.GONE);
            // The hint's visibility follows is_system_created of the working copy.
            systemRoleText.setVisibility(collaber.is_system_created ? View.VISIBLE : View.GONE);
        }
        if (originalCollaber.shouldEditRole()) {
            collaberRoleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker does not open while a loading dialog is up, i.e. during an exit
                    // or remove request.
                    if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
                        SelectCollaberRoleActivity.Param param = new SelectCollaberRoleActivity.Param();
                        List<CollaberRole> roleList = new ArrayList<CollaberRole>();
                        // Departments and groups each get the same eight roles, in a different
                        // order; users get no role list, only the final_role_editable flag.
                        if (collaber.isDepartment()) {
                            roleList.add(CollaberRole.COLLABORATOR);
                            roleList.add(CollaberRole.NOACCESS);
                            roleList.add(CollaberRole.VIEWER);
                            roleList.add(CollaberRole.UPLOADER);
                            roleList.add(CollaberRole.PREVIEWER);
                            roleList.add(CollaberRole.EDITOR);
                            roleList.add(CollaberRole.MANAGER);
                            roleList.add(CollaberRole.OWNER);
                            param.setCollaberRoles(roleList);
                        } else if (collaber.isGroup()) {
                            roleList.add(CollaberRole.COLLABORATOR);
                            roleList.add(CollaberRole.EDITOR);
                            roleList.add(CollaberRole.NOACCESS);
                            roleList.add(CollaberRole.VIEWER);
                            roleList.add(CollaberRole.PREVIEWER);
                            roleList.add(CollaberRole.UPLOADER);
                            roleList.add(CollaberRole.MANAGER);
                            roleList.add(CollaberRole.OWNER);
                            param.setCollaberRoles(roleList);
                        } else {
                            param.setEditable(collaber.final_role_editable);
                        }
                        param.setIsOutside(isOutside);
                        // The chosen role comes back to onActivityResult under request code 15.
                        SelectCollaberRoleActivity.start(CollaberDetailActivity.this, 15, collaber, param);
                    }
                }
            });
        } else {
            arrowImage.setVisibility(View.GONE);
        }
    }

    /**
     * Given only to the single-user contact fragment in loadDetailFragment.
     */
    private DataLoadedListener dataLoadedListener = new DataLoadedListener() {
        @Override
        public void onDataLoaded(boolean success) {
            // A failed load hides the scroller and shows the container's loading state; a later
            // onContactUpdated reverses both.
            if (!success) {
                pageContainer.findViewById(R.id.scroller).setVisibility(View.GONE);
                pageContainer.setIsLoading(true);
            }
        }

        @Override
        public void onContactUpdated(Contact contact) {
            // Unlike onDataLoaded, which changes views directly, this callback posts its view
            // changes with runOnUiThread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    pageContainer.findViewById(R.id.scroller).setVisibility(View.VISIBLE);
                    pageContainer.setIsLoading(false);
                }
            });
        }

        @Override
        public CharSequence getDisplayName(Contact contact, String name) {
            // For a collaborator who had not accepted, as recorded in the baseline, a highlighted
            // hint is shown. If the current user is an enterprise user in the contact's
            // enterprise, the name is kept with the bracketed hint appended and only the hint is
            // coloured. Otherwise the name is replaced by the hint alone.
            if (!originalCollaber.accepted) {
                int color = ContextCompat.getColor(getContext(), R.color.user_not_accessed_text);
                UserInfo info = AppDataCache.getCurrentUser();
                if (!info.isPersonal_user() && info.getEnterprise_id() == contact.getEnterprise_id()) {
                    String hint = getString(R.string.not_accepted_with_bracket);
                    return SpannableHelper.highlight(name + hint, hint, color);
                } else {
                    String hint = getString(R.string.not_accepted);
                    return SpannableHelper.highlight(hint, hint, color);
                }
            } else {
                return name;
            }
        }
    };

    private void loadDetailFragment() {
        Bundle bundle = new Bundle();
        BaseFragment fragment;
        // Each kind gets its own fragment. Only the user branch reads item and attaches
        // dataLoadedListener, so item must be in the Intent for single users.
        if (collaber.isDepartment()) {
            fragment = new DepartmentDetailFragment();
            bundle.putSerializable("department_info", collaber.department);
            bundle.putBoolean("contain_me", collaber.current_user);
            bundle.putBoolean("has_accept", collaber.accepted);
        } else if (collaber.isGroup()) {
            fragment = new GroupDetailFragment();
            // The group fragment's own factory builds its arguments, replacing the empty bundle
            // created above.
            bundle = GroupDetailFragment.createArguments(collaber.group, collaber.current_user, collaber.accepted, true);
        } else {
            ContactDetailFragmentV2 contactFragment = new ContactDetailFragmentV2();
            fragment = contactFragment;
            bundle.putSerializable("contact", collaber.user);
            bundle.putSerializable("FolderID", item.id);
            contactFragment.setDataLoadedListener(dataLoadedListener);
        }
        fragment.setArguments(bundle);
        // replace swaps out any fragment already in the usercontact container rather than adding
        // another.
        getSupportFragmentManager().beginTransaction().replace(R.id.usercontact, fragment).commit();
    }

    /**
     * Always finishes. For edit_collaber the role is compared with the baseline: EDITOR before and
     * EDITOR after gives RESULT_CANCELED with no data, while EDITOR changed to VIEWER gives
     * RESULT_OK with the type and collaborator. Remove and exit always give RESULT_OK with data.
     */
    protected void finishWithResult(CollabEvent.Type type, Collaber info) {
        Intent data = new Intent();
        // The type travels as its enum name string.
        data.putExtra("type", type.name());
        data.putExtra("collaber_info", info);
        if (CollabEvent.Type.edit_collaber.equals(type)) {
            // An unchanged role is reported as cancelled
            if (originalCollaber.final_role.equals(info.final_role))
                setResult(Activity.RESULT_CANCELED);
            else
                setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    /**
     * Shows a success notice whose text depends on the collaborator kind, with the user wording as
     * the default. On dismiss it finishes as a removal.
     */
    protected void showRemoveConfirm(final Collaber collaber) {
        String format = getString(R.string.tips_collab_collaber_be_removed);
        if (collaber.isDepartment()) {
            format = getString(R.string.tips_collab_department_be_removed);
        } else if (collaber.isGroup()) {
            format = getString(R.string.tips_collab_group_be_removed);
        }
        LoadingBuilder.builder().setMessage(format).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
            @Override
            public void run() {
                finishWithResult(CollabEvent.Type.remove_collaber, collaber);
            }
        }).build().show(getSupportFragmentManager());
    }

    /**
     * Same success notice as showRemoveConfirm, but with one text for every kind; the exit task
     * calls it after a successful leave, and dismissing it finishes as exit_collaber with
     * RESULT_OK.
     */
    protected void showExitConfirm(final Collaber collaber) {
        String format = getString(R.string.tips_has_exit_current_collab);
        LoadingBuilder.builder().setMessage(format).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
            @Override
            public void run() {
                finishWithResult(CollabEvent.Type.exit_collaber, collaber);
            }
        }).build().show(getSupportFragmentManager());
    }

}
