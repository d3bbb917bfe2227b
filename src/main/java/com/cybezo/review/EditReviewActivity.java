/*
 * Edits an existing review's due date and reviewers, then saves or completes it through background
 * tasks. onCreate keeps the intent's review as originalReviewInfo and edits a clone in reviewInfo.
 * The holder, the member callbacks and both task classes read and write that clone. After each
 * change, updateSaveState enables Save only when there are reviewers and the clone differs from
 * the original. Save builds an edit session from both copies and runs the edit task; the complete
 * button confirms and then runs the complete task; back asks before dropping unsaved changes.
 */
package com.cybezo.review;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;

import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.common.MenuItemBean;
import com.cybezo.common.MenuItemBean.MenuType;
import com.cybezo.contacts.addcontact.ContactSelectParams;
import com.cybezo.contacts.addcontact.common.AddMemberFragment;
import com.cybezo.contacts.addcontact.presenter.AddMemberContainerInterface;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseActionBarActivity;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.User;
import com.cybezo.utils.AppDebug;
import com.cybezo.widget.datetimepicker.date.DatePickerDialog;
import com.cybezo.xmut.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.ProcessParam;

@Deprecated
public class EditReviewActivity extends BaseActionBarActivity implements AddMemberContainerInterface {


    /**
     * Working copy of the review; it stays null only when the intent carried none, and isExpired
     * and isCompleted then both report true.
     */
    DataTypes.ReviewInfoBundle reviewInfo;
    EditReviewActivity$EditReviewHolder holder;
    protected View contentView;
    DatePickerDialog datePickerDialog;
    AddMemberFragment memberFragment;
    long reviewId;
    private EditReviewActivity$EditReviewInfo editInfoProcess;
    /**
     * The review as it was opened; it is not changed here and serves as the baseline for change
     * detection and for the edit session.
     */
    private DataTypes.ReviewInfoBundle originalReviewInfo;

    /**
     * 加载成员选择的数据
     */
    void setupMemberFragment(ArrayList<Contact> data) {
        // A new fragment replaces any earlier one on every bind, and member editing is allowed
        // only while the review is neither expired nor completed.
        memberFragment = new AddMemberFragment();
        memberFragment.setArguments(AddMemberFragment.createArguments(new ArrayList<Serializable>(data), null,
                !isExpired() && !isCompleted()));
        getSupportFragmentManager().beginTransaction().replace(R.id.lin_addMember, memberFragment).commit();
    }

    final void updateSaveState() {
        // The flag is inverted: Save is disabled when there are no reviewers or nothing has
        // changed.
        getActionLayoutManager().setRightDisabled(!(hasReviewers() && isReviewInfoChanged()));
        if (memberFragment != null) {
            memberFragment.setEditable(!isCompleted() && !isExpired());
        }
    }

    /**
     * Only due_time and the set of reviewers are compared, with membership judged by
     * Contact.equals. Example: original [A, B] against edited [B, A] is unchanged, while [A, B]
     * against [A, C] is changed because B is missing.
     */
    private boolean isReviewInfoChanged() {
        if (originalReviewInfo == null || reviewInfo == null) {
            return false;
        }

        if (originalReviewInfo.due_time != reviewInfo.due_time) {
            return true;
        } else if (!(originalReviewInfo.reviewers == null && reviewInfo.reviewers == null)) {
            if (originalReviewInfo.reviewers == null || reviewInfo.reviewers == null) {
                return (originalReviewInfo.reviewers == null ? reviewInfo.reviewers : originalReviewInfo.reviewers).length > 0;
            }
            // Arrays of different length always count as changed; equal lengths fall through to
            // the membership check.
            if (originalReviewInfo.reviewers.length == reviewInfo.reviewers.length) {
                List<Contact> original = Arrays.asList(originalReviewInfo.reviewers);
                List<Contact> newContact = Arrays.asList(reviewInfo.reviewers);
                for (Contact contact : original) {
                    if (!newContact.contains(contact)) {
                        return true;
                    }
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否有评审人
     */
    final boolean hasReviewers() {
        return reviewInfo != null && reviewInfo.reviewers != null && reviewInfo.reviewers.length > 0;
    }

    /***********************标题栏返回键相处理处理*************************************/


    private void handleBackNavigation() {
        // With unsaved changes the user must confirm before the screen closes without a result;
        // cancelling keeps the screen.
        if (isReviewInfoChanged()) {
            BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).createConfirmDialog(getString(R.string.cur_edit_not_save_back_or_not),
                    getString(R.string.ok), getString(R.string.cancel));
            dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                @Override
                public void onConfirmClicked(View view) {
                    finish();
                }
            });
            dialog.showDialog(this, "unSave");
        } else {
            finish();
        }
    }


    /**********************完成评审处理********************************************/

    final void showCompleteDialog() {
        MenuItemBean title = new MenuItemBean(MenuItemBean.MenuType.title).setText(getString(R.string.sure_complete_review)).setGravity(Gravity.CENTER).setTextColor(ContextCompat.getColor(getContext(), R.color.apapter_item_subtitle));
        MenuItemBean upload = new MenuItemBean(MenuItemBean.MenuType.confirm).setGravity(Gravity.CENTER).setText(getString(R.string.ok)).setTextColor(ContextCompat.getColor(getContext(), R.color.multi_menu_text_normal_delete));
        MenuItemBean cancel = new MenuItemBean(MenuItemBean.MenuType.cancel).setGravity(Gravity.CENTER).setText(getString(R.string.cancel));
        BottomSlidingNewDialog dialog = new SlidingMenuFactory(this).create(title, upload, cancel);
        dialog.setOnConfirmClickedListener(new OnConfirmClickedListener() {
            @Override
            public void onConfirmClicked(View view) {
                // The loading dialog is shown before the task starts, and the task runs off the UI
                // thread.
                LoadingBuilder.builder().setMessage(getString(R.string.updating_review_setting)).build().show(getSupportFragmentManager());
                TaskBuilder.getInstance().execute(new EditReviewActivity$CompleteReview(EditReviewActivity.this).withParam(new ProcessParam("review_id", reviewId)));
            }
        });
        dialog.showDialog(this, "completeEdit");
    }

    @Override
    public String getPageName() {
        return EditReviewActivity.class.toString();
    }

    //添加评审人变化
    @Override
    public void onMembersChanged(ArrayList<User> addList, boolean isSelected) {
        // The whole reviewers array is replaced rather than changed in place, so
        // originalReviewInfo keeps its own array for comparison.
        reviewInfo.reviewers = collectReviewers();
        updateSaveState();
    }

    /**
     * Builds the reviewer list from the fragment's original users followed by its selected users,
     * keeping only Contact instances and skipping other kinds of User.
     */
    private Contact[] collectReviewers() {
        ArrayList<Contact> contactList = new ArrayList<>();
        ArrayList<User> original = memberFragment.getOriginalUsers();
        if (original != null) {
            for (User user : original) {
                if (user instanceof Contact) {
                    contactList.add((Contact) user);
                }
            }
        }
        ArrayList<User> selectUser = memberFragment.getSelectedUsers();
        if (selectUser != null) {
            for (User user : selectUser) {
                if (user instanceof Contact) {
                    contactList.add((Contact) user);
                }
            }
        }
        return contactList.toArray(new Contact[contactList.size()]);
    }

    public boolean isExpired() {
        return reviewInfo == null || reviewInfo.is_expired;
    }

    @Override
    public boolean setupActionBar() {
        // Save starts enabled, but updateSaveState just below sets its real state. The click still
        // checks for reviewers and shows a toast instead of saving when there are none.
        ActionLayoutManager.Params params = ActionLayoutManager.Params.builder().setTitle(getString(R.string.review_edit)).setRightDisabled(false).setRightText(getString(R.string.save)).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasReviewers()) {
                    submitChanges();
                } else {
                    MessageToast.show(EditReviewActivity.this, getString(R.string.must_add_one_or_more_reviewer));
                }

            }
        }).build();
        getActionLayoutManager().setParams(params);
        updateSaveState();

        return false;
    }

    public void submitChanges() {
        // The dialog cannot be cancelled and is dismissed in the edit task's onSuccess.
        LoadingBuilder.builder().setMessage(getString(R.string.updating_review_setting)).setCancelable(false).build().show(getSupportFragmentManager());
        // Reviewers are refreshed from the fragment first so that the session carries the latest
        // selection.
        reviewInfo.reviewers = collectReviewers();
        // One task object is created lazily and reused for every save.
        if(editInfoProcess == null){
            editInfoProcess = new EditReviewActivity$EditReviewInfo(this);
        }
        TaskBuilder.getInstance().execute(editInfoProcess.withParam(
                new ProcessParam("review_id", reviewId).put("edit_session", new EditReviewActivity$EditReviewSession(
                        EditReviewActivity.this,
                        originalReviewInfo,
                        reviewInfo))));

    }

    public boolean isCompleted() {
        return reviewInfo == null || reviewInfo.is_complete;
    }

    @Override
    public void openEditMembers() {
        ArrayList<User> edit = new ArrayList<User>();
        Collections.addAll(edit, reviewInfo.reviewers);
        EditMemberPresenter.editMembers(memberFragment, memberFragment.getSelectedUsers(), memberFragment.getOriginalUsers(), ContactSelectParams.builder().selectUsers(true).setAllowMultiple(true).selectGroups(false).selectDepartments(true).build());
    }

    @Override
    public void openSelectMembers() {
        EditMemberPresenter.selectMembers(memberFragment, memberFragment.getSelectedUsers(), null);
    }

    @Override
    public void onBackPressed() {
        handleBackNavigation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_review);
        contentView = findViewById(R.id.content);
        // The same ID is later passed to the complete task.
        reviewId = getIntent().getExtras().getLong("review_id");
        originalReviewInfo = (DataTypes.ReviewInfoBundle) getIntent().getExtras().getSerializable("review_info");
        if(originalReviewInfo == null){
            // Missing review info throws when AppDebug.isReleaseMode() is false; otherwise the
            // screen just closes.
            if(!AppDebug.isReleaseMode()){
                throw new IllegalArgumentException("the review info can not be null");
            }else{
                finish();
            }
        }else {
            // Edits go to the clone so that originalReviewInfo stays unchanged for
            // isReviewInfoChanged and the edit session.
            reviewInfo= originalReviewInfo.clone();
            holder = new EditReviewActivity$EditReviewHolder(this, this, contentView);
            holder.bindReviewInfo(reviewInfo);
        }

    }

}
