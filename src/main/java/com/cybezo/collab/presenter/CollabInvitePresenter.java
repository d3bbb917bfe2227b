/*
 * Sends an invitation for one item to a collaborator from outside the enterprise, by phone number
 * or by email, and shows the server's answer to the user. The host page builds the presenter with
 * the item and collaborator, then attaches the tab view with setView. sendInvite and closeView
 * only forward to that view, so they throw NullPointerException if setView has not run. Each
 * invite posts one request, then handles the response on the page's queue through a zero-delay
 * post. It either shows an error dialog or shows a result dialog whose dismissal finishes the
 * activity with the item as its result.
 */
package com.cybezo.collab.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.cybezo.CybezoRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.collab.model.CountryCode;
import com.cybezo.coredata.FileFolderService;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BaseActivity;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.ExternalCollaberInviteResponse;
import com.cybezo.model.collabrole.CollaberRole;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.user.Collaber;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.CollabApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.xmut.R;

public class CollabInvitePresenter extends BaseEventPresenter {
    /**
     * Null until setView is called; closeView and sendInvite dereference it without a check.
     */
    private ICollabInviteView view;
    /**
     * Its id addresses every invite request, it is refreshed in FileFolderService after each
     * non-null response, and finishWithResult returns it to the caller.
     */
    BaseItem item;
    /**
     * Only used to seed the role selection screen opened by redirectToCollab.
     */
    private Collaber collaber;

    public CollabInvitePresenter(BasePageInterface view, BaseItem item, Collaber collaber) {
        super(view);
        this.item = item;
        this.collaber = collaber;
    }

    /**
     * Null and empty messages are dropped, because TextUtils.isEmpty is true for both. The dialog
     * is posted with runOnUiThread so callers on any thread can use this method. The dialog has
     * only a negative button and is tagged "error_msg".
     */
    private void showError(final String msg) {
        if (!TextUtils.isEmpty(msg)) {
            getPageInterface().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SimpleDialogBuilder.builder().setMessage(msg).setNegativeText(getString(R.string.know)).build()
                            .show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "error_msg");
                }
            });
        }
    }

    public void closeView() {
        view.closeView();
    }

    public void redirectToCollab(Fragment fragment, CollaberRole role) {
        CybezoRedirector.openCollaberRoleSelect(fragment, role, collaber, true);
    }

    public void setView(ICollabInviteView view) {
        this.view = view;
    }

    /**
     * The Send button: the shown tab sends what its fields hold.
     */
    public void sendInvite() {
        view.sendInvite();
    }

    /**
     * The page hosting the invite tabs: it hands them the presenter and turns Send on and off.
     */
    public interface PresenterGetInterface {
        CollabInvitePresenter getPresenter();

        void setSendEnabled(boolean enabled);
    }

    /**
     * The two enterprise limit errors for outside collaborators show the server's own message and
     * count as handled (true). Every other type is left to the base presenter.
     */
    @Override
    public boolean handleException(final NetworkException exception) {
        if (exception.getExceptionType() == NetworkException.NetExcep.enterprise_external_collab_used_up || exception.getExceptionType() == NetworkException.NetExcep.cannot_invite_more_external_collab) {
            showError(exception.getMessage());
            return true;
        } else {
            return super.handleException(exception);
        }
    }

    public void inviteByPhone(final String cellPhone, CountryCode countryCode, String trueName, String roleId) {
        // Builds the account as "(+code)number": code "44" and number "7700900123" give
        // "(+44)7700900123". The response check further down still receives the bare cellPhone.
        final String accountName = String.format("(+%1$s)%2$s",
                countryCode.getCode(), cellPhone);
        NetEngine.newPostTarget().request(CollabApi.inviteExternalCollaber(item.id, accountName, trueName, roleId))
                .enqueue(new NetCallBack<ExternalCollaberInviteResponse>() {
                    @Override
                    public void onSuccess(final ExternalCollaberInviteResponse externalCollaberInviteResponse) {
                        // A zero delay queues the handling on the page's queue after this callback
                        // returns, so the dialogs and fragment manager are touched there.
                        getPageInterface().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A null response only closes the loading dialog and leaves the
                                // page open with no message.
                                if (externalCollaberInviteResponse != null) {
                                    AnalysisManager.onEvent(getContext(), EventType.Send_Invite_OutSideCollaber_phone);
                                    // The analytics event and the item refresh run before any
                                    // check, so they also happen when the invite is then reported
                                    // as a duplicate or as invalid.
                                    FileFolderService.getInstance().updateItem(item);
                                    // Checks run in a fixed order: already a collaborator, then
                                    // invalid identifiers, then inside collaborator, then success.
                                    // Each earlier branch returns, so exactly one outcome is
                                    // shown.
                                    if (externalCollaberInviteResponse.hasExist()) {
                                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                        showError(getString(R.string.has_in_collab));
                                        return;
                                    }
                                    // A non-empty identifiers_invalid list means the number was
                                    // rejected; the page stays open so the user can correct it.
                                    if (externalCollaberInviteResponse.identifiers_invalid != null && !externalCollaberInviteResponse.identifiers_invalid.isEmpty()) {
                                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                        showError(getString(R.string.please_enter_valid_phone));
                                        return;
                                    }
                                    if (externalCollaberInviteResponse.isInsideCollaber(cellPhone)) { // 邀请外部协作者时, 返回发现输入账户为企业内部协作者
                                        // This branch and the success branch are not cancelable,
                                        // and they finish the activity only from their dismiss
                                        // callback, so the page closes after the dialog is gone.
                                        LoadingBuilder.builder().setMessage(getString(R.string.collab_phone_is_worker_and_in_collab_company))
                                                .setType(LoadingBuilder.Type.fail).setCancelable(false).setDismissCallback(new Runnable() {
                                            @Override
                                            public void run() {
                                                finishWithResult();
                                            }
                                        }).build().show(getPageInterface().getSupportFragmentManager());
                                        return;
                                    }
                                    LoadingBuilder.builder()
                                            .setMessage(getString(R.string.invite_success)).setCancelable(false).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishWithResult();
                                        }
                                    }).build().show(getPageInterface().getSupportFragmentManager());
                                } else {
                                    LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                }
                            }
                        }, 0);
                    }

                    @Override
                    public void onFailure(NetworkException exception) {
                        // The handled-error dialog is raised first, and the loading dialog is then
                        // closed on a posted runnable, whatever type the exception has.
                        handleException(exception);
                        getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                            }
                        }, 0);
                    }
                });
    }

    /**
     * Mirrors inviteByPhone, but sends the email exactly as typed and uses the email event and
     * messages. Its inside-collaborator and success dialogs do not call setCancelable(false).
     */
    public void inviteByEmail(final String email, final String trueName, String roleId) {
        NetEngine.newPostTarget().request(CollabApi.inviteExternalCollaber(item.id, email, trueName, roleId))
                .enqueue(new NetCallBack<ExternalCollaberInviteResponse>() {
                    @Override
                    public void onSuccess(final ExternalCollaberInviteResponse externalCollaberInviteResponse) {
                        getPageInterface().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (externalCollaberInviteResponse != null) {
                                    AnalysisManager.onEvent(getContext(), EventType.Send_Invite_OutSideCollaber_Email);
                                    FileFolderService.getInstance().updateItem(item);
                                    if (externalCollaberInviteResponse.hasExist()) {
                                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                        showError(getString(R.string.has_in_collab));
                                        return;
                                    }
                                    // Uses the same non-empty identifiers_invalid test as the
                                    // phone path, with the email message.
                                    if (externalCollaberInviteResponse.identifiers_invalid != null && !externalCollaberInviteResponse.identifiers_invalid.isEmpty()) {
                                        LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                        showError(getString(R.string.please_enter_valid_email));
                                        return;
                                    }
                                    if (externalCollaberInviteResponse.isInsideCollaber(email)) {
                                        LoadingBuilder.builder().setMessage(getString(R.string.collab_email_is_worker_and_in_collab_company))
                                                .setType(LoadingBuilder.Type.fail).setDismissCallback(new Runnable() {
                                            @Override
                                            public void run() {
                                                finishWithResult();
                                            }
                                        }).build().show(getPageInterface().getSupportFragmentManager());
                                        return;
                                    }
                                    LoadingBuilder.builder()
                                            .setMessage(getString(R.string.invite_success)).setType(LoadingBuilder.Type.success).setDismissCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            finishWithResult();
                                        }
                                    }).build().show(getPageInterface().getSupportFragmentManager());
                                } else {
                                    LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                                }
                            }
                        }, 0);
                    }

                    @Override
                    public void onFailure(NetworkException exception) {
                        handleException(exception);
                        getPageInterface().getBaseActivity().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LoadingBuilder.dismiss(getPageInterface().getBaseActivity().getSupportFragmentManager());
                            }
                        }, 0);
                    }
                });
    }

    /**
     * Returns RESULT_OK with the item under "ItemInfo" so the opening screen can read it. It is
     * only reached from the dismiss callbacks of the inside-collaborator and success dialogs.
     */
    protected void finishWithResult() {
        final BaseActivity activity = getPageInterface().getBaseActivity();
        final Intent data = new Intent();
        data.putExtra("ItemInfo", item);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
