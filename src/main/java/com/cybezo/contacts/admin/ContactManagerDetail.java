/*
 * Admin version of the contact detail screen that adds a delete action and reports the deletion
 * back to the screen that opened it. showContact shows the delete row when the user detail allows
 * deletion. An inactive contact is deleted at once, while an active one first goes through a
 * bottom sliding confirm menu. deleteContact runs a DeleteContactTask in the background under a
 * loading dialog, and the task calls back into the activity to clear the cached contact and show
 * the outcome. Each deletion outcome reaches finishAfterDelete, which sets contactDeleted so that
 * finish puts the deleted contact into the result intent.
 */
package com.cybezo.contacts.admin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cybezo.contacts.detail.ContactDetailActivity;
import com.cybezo.coredata.ContactService;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogCallBackAdapter;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.bottomsliding.AdapterItems;
import com.cybezo.dialog.bottomsliding.BottomSlidingBuilderAdapter;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.model.user.UserDetail;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.utils.SettingProvider;
import com.cybezo.xmut.R;

import java.util.Collection;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class ContactManagerDetail extends ContactDetailActivity {

    private boolean contactChanged = false;
    /**
     * Set only by finishAfterDelete; once it is true, finish adds the contact and the user detail
     * to the result.
     */
    private boolean contactDeleted = false;

    private void deleteContact(long userId) {
        // Skips the request while a loading dialog is showing, so a second tap during a running
        // delete does not start another request.
        if (!LoadingBuilder.isShown(getSupportFragmentManager()))
        {
            DeleteContactTask task = new DeleteContactTask(this);
            // The id goes in under "user_id", the key that DeleteContactTask.process reads back as
            // a Long.
            TaskBuilder.getInstance().execute(task.withParam(new ProcessParam("user_id", userId)));
            LoadingBuilder.builder().setMessage(getString(R.string.deleting)).build().show(getSupportFragmentManager());
        }
    }

    /**
     * Shown when the server reports the user as already deleted. The dialog cannot be cancelled,
     * so its button is the only way out, and that button closes the screen through
     * finishAfterDelete.
     */
    private void showAlreadyDeletedDialog(String message) {
        DialogBuilder.builder().setTitle(getString(R.string.tips)).setPositiveText(getString(R.string.ok))
                .setCallBack(new DialogCallBackAdapter() {
                    @Override
                    public void onDialogClicked(DialogBuilder builder, DialogBuilder.CLICK_RESULT result, boolean check) {
                        finishAfterDelete();
                    }
                }).setAlertType(DialogBuilder.ALERT_TYPE.ERROR).setContent(new DialogContent.TextTips(getContext()).setText(message)).setCancelable(false).build().show(getBaseActivity().getSupportFragmentManager(), "alreadyDelete");
    }

    @Override
    public void showContact(final Contact contact) {
        // The base display runs first, then the admin-only delete row is added.
        super.showContact(contact);
        UserDetail userDetail = getUserDetail();
        // With no user detail, or when deletion is not allowed, both delete views keep their
        // layout visibility and no click listener is set.
        if (userDetail != null && userDetail.isDelete_allowed()) {
            findViewById(R.id.layaout_delete).setVisibility(View.VISIBLE);
            View v = findViewById(R.id.lin_delete);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        if (!contact.is_active())//未激活用户
                        {
                            deleteContact(contact.getItemId());
                        }
                        else
                        {
                            // Active contacts get a confirm menu built for this contact.
                            // confirmClicked deletes the first of the chosen items, taking its id
                            // through the extend field.
                            BottomSlidingNewDialog dialog = new SlidingMenuFactory(getContext()).createDeleteMenu(contact);
                            dialog.setOnConfirmClickedListener(new BottomSlidingBuilderAdapter() {
                                @Override
                                public void confirmClicked(Collection<AdapterItems> list, int which) {
                                    super.confirmClicked(list, which);
                                    deleteContact(((AdapterItems<Contact>) list.iterator().next()).extend.getItemId());
                                }
                            });
                            dialog.show(getBaseActivity(), "admin_delete");
                        }
                }
        });
    }
}

@Override
protected void initContentView() {
    setContentView(R.layout.main_manager_contact_detail);
}

@Override
public void finish() {
    // A result is set only when something changed; otherwise finish passes straight to super
    // without setting one.
    if (contactChanged || contactDeleted) {
        Intent intent = new Intent();
        if (contactChanged) {
            intent.putExtra("contact_changed", contactChanged);
        }
        if (contactDeleted) {
            // The deleted contact and, when present, the user detail go back to the caller in the
            // result intent.
            intent.putExtra("deleted_contact", getContact());
            UserDetail detail = getUserDetail();
            if (detail != null)
                intent.putExtra("user_detail", detail);
        }
        setResult(RESULT_OK, intent);
    }
    super.finish();
}

/**
 * Background task that sends the delete request. It holds the activity so it can reach the cache,
 * the UI thread and the dialogs.
 */
static class DeleteContactTask extends BaseProcessable {
    final ContactManagerDetail detail;
    long userId;

    DeleteContactTask(ContactManagerDetail detail) {
        this.detail = detail;
    }

    @Override
    protected Object process(ProcessParam param) {
        // Reads the key set by deleteContact. The value is also kept in a field so that the
        // UI-thread runnable below can use it.
        userId = (Long) param.get("user_id");
        try {
            DataTypes.SimpleResponse deleteResult = NetEngine.request(UserApi.deleteUsers(new long[]{userId})).execute();
            if (deleteResult.success) {
                // The cached contact is removed only after the server reports success.
                ContactService.getInstance(detail).deleteContact(userId);
                return true;
            }
        } catch (final NetworkException e) {
            // An already-deleted user counts as deleted: the cache is cleared and the dialog
            // closes the screen. The task still returns false, so onSuccess only dismisses the
            // loading dialog.
            if (e.getExceptionType() == NetworkException.NetExcep.user_already_deleted) {
                detail.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContactService.getInstance(detail).deleteContact(userId);
                        detail.showAlreadyDeletedDialog(e.getMessage());
                    }
                });
            } else
                detail.handleException(e);
        }
        // An unsuccessful response, or any other network error passed to handleException, also
        // ends here with false.
        return false;
    }

    @Override
    protected void onSuccess(ProcessParam param, final Object o) {
        // Nothing is shown if the activity is already finishing.
        if (!detail.isFinishing()) {
            detail.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((Boolean) o) {
                        // On true the loading dialog switches to its success state, and the screen
                        // closes only once that dialog is dismissed.
                        LoadingBuilder.builder().setType(LoadingBuilder.Type.success).setMessage(detail.getString(R.string.deleted)).setDismissCallback(new LoadingBuilder.SimpleDismissCallBack() {
                            @Override
                            public void dismissCallBack() {
                                detail.finishAfterDelete();
                            }
                        }).build().show(detail.getSupportFragmentManager());
                    } else
                        LoadingBuilder.dismiss(detail.getSupportFragmentManager());
                }
            });
        }
    }
}

public void finishAfterDelete() {
    // The flag has to be set before finish, so that finish includes the deleted contact in the
    // result.
    contactDeleted = true;
    finish();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request code 25 returning RESULT_OK is handled as a completed deletion and closes this
    // screen the same way.
    if (requestCode == 25) {
        if (resultCode == RESULT_OK)
            finishAfterDelete();
    }
}

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ((TextView) findViewById(R.id.delete_user_from_company_tip)).setText(R.string.delete_user_from_company);

    // Without a current user the screen closes right after setup.
    if (SettingProvider.getCurrentUser(this) == null) finish();
}
}
