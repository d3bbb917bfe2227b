/*
 * Shows an invite link with its due time and a QR code, and lets the user share, copy, renew or
 * delete it. The link response comes in as a fragment argument and is kept in inviteLinkResponse,
 * which the view refresh, the QR code, copying and sharing all read. Picking a new validity runs
 * CreateInviteLinkTask on the task pool behind a loading dialog; on success the field is replaced
 * and the views are refreshed. Sending first checks the due time and offers renewal if it has
 * passed. Deletion and skipping are reported to the hosting activity, which onCreate casts to
 * UserInviteInterface, so the activity must implement it.
 */
package com.cybezo.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cybezo.AppDataCache;
import com.cybezo.actionbar.ActionLayoutManager;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.TimeUtils;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SetNewExpireTimeDialog;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.base.DialogBuilder;
import com.cybezo.dialog.base.DialogContent;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.OnConfirmClickedListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BaseFragment;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.UserApi;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.scan.QRImageFragment;
import com.cybezo.security.lock.LockManager;
import com.cybezo.utils.AppStateManager;
import com.cybezo.utils.Utils;
import com.cybezo.xmut.R;
import com.serverconfig.ServiceConfig;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

/**
 * 发送邀请链接
 */
public class UserInviteSendFragment extends BaseFragment {

    /**
     * Shows the full invite link built from ServiceConfig's base URL. Clicking it copies the link;
     * both are set up in refreshInviteLinkView.
     */
    private TextView linkView;
    /**
     * The current link. It is set from the arguments in onCreate and replaced only when
     * CreateInviteLinkTask returns a non-null response. It must be non-null whenever
     * refreshInviteLinkView, showQrCode, copyInviteLink or checkLinkExpired runs, since each
     * dereferences it.
     */
    DataTypes.InviteLinkResponse inviteLinkResponse;
    /**
     * The host activity, cast in onCreate. setupActionLayout and DeleteInviteLinkObserver call it,
     * so it must be set before either runs.
     */
    UserInviteInterface inviteInterface;
    /**
     * Holds the formatted due time. checkLinkExpired compares its text with the expired string, so
     * the text doubles as the expiry state.
     */
    TextView endTimeView;
    /**
     * The most recent validity dialog. Each showExpireTimeDialog call replaces it, and its item
     * listener dismisses it through this field.
     */
    protected SetNewExpireTimeDialog expireTimeDialog;
    /**
     * Company name of the current user, read once in onCreate. It is used only in the wechat, QQ
     * and dingding share texts.
     */
    private String companyName;

    /**
     * Maps a validity dialog position to seconds: 0 gives 3600 (one hour), 1 gives 43200 (12
     * hours), 3 gives 24*60*60*7 = 604800 (seven days). Any other position, including 2, falls to
     * the default of 86400 (24 hours).
     */
    private long getExpireSeconds(int clickPosition) {

        long result;
        switch (clickPosition) {
            case 0:
                result = 3600; //1 hour
                break;
            case 1:
                result = 43200;// 12 hour
                break;
            case 3:
                result = 24 * 60 * 60 * 7;//7 day
                break;
            default:
                result = 24 * 60 * 60;//24 hour
                break;
        }
        return result;
    }

    public static Fragment newInstance(DataTypes.InviteLinkResponse invite_link) {
        Bundle args = new Bundle();
        // Stored under "invite_link", the key onCreate reads back.
        args.putSerializable("invite_link", invite_link);
        Fragment fragment = new UserInviteSendFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.inviterlink_send, null);
        // initViews runs before the view is returned, and it ends by calling
        // refreshInviteLinkView. That call needs inviteLinkResponse already set.
        initViews(rootView);
        return rootView;
    }

    @Override
    protected String getPageName() {
        return UserInviteSendFragment.class.getSimpleName();
    }

    /**
     * Creates a new link for a validity in seconds, passed under "expire_time". It does the
     * request off the UI thread and hands the result back to the UI thread.
     */
    private class CreateInviteLinkTask extends BaseProcessable {

        /**
         * Copied from the parameter on each run and read only inside process.
         */
        private long expireTime;

        @Override
        protected Object process(ProcessParam param) {
            // Runs on the task pool thread. A NetworkException is passed to handleException and
            // the task returns null, so onSuccess keeps the current link.
            expireTime = (long) param.get("expire_time");
            DataTypes.InviteLinkResponse inviteLinkResponse = null;
            try {
                inviteLinkResponse = NetEngine.request(UserApi.createInviteLink(expireTime))
                        .execute();
            } catch (NetworkException e) {
                handleException(e);
            }
            return inviteLinkResponse;
        }

        @Override
        protected void onSuccess(ProcessParam param, final Object result) {
            // If the activity is no longer alive, nothing is touched, including the loading
            // dialog.
            if (AppStateManager.isActivityAlive(getActivity())) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed even for a null result. A failed request
                        // therefore leaves the old link and end time on screen.
                        LoadingBuilder.dismiss(getSupportFragmentManager());
                        DataTypes.InviteLinkResponse inviteLinkResponse = (DataTypes.InviteLinkResponse) result;
                        if (inviteLinkResponse != null) {
                            UserInviteSendFragment.this.inviteLinkResponse = inviteLinkResponse;
                            refreshInviteLinkView();
                        }
                    }
                });
            }
        }
    }

    public void createInviteLink(long expireTime) {
        // While a loading dialog is showing, the call does nothing, so repeated picks cannot start
        // parallel requests. The dialog stays up until the task's onSuccess dismisses it.
        if (!LoadingBuilder.isShown(getSupportFragmentManager())) {
            LoadingBuilder.builder().setMessage(getString(R.string.submiting)).build().show(getSupportFragmentManager());
            TaskBuilder.getInstance()
                    .execute(new CreateInviteLinkTask()
                            .withParam(new ProcessParam("expire_time", expireTime)));
        }

    }

    void initViews(View rootView) {
        TextView descTextView = (TextView) rootView.findViewById(R.id.tv_desc_invitelink_create);
        // Users with visible departments get the enterprise description. Others get the generic
        // text with the app name filled in.
        if (AppDataCache.getCurrentUser().isDepartmentVisible()) {
            descTextView.setText(getString(R.string.desc_invitelink_create_for_enterprise));

        } else {
            descTextView.setText(getString(R.string.desc_invitelink_create, getString(R.string.app_name)));
        }
        View endTimeContainer = rootView.findViewById(R.id.lin_inviteLink_endTime);
        linkView = (TextView) rootView.findViewById(R.id.invite_link);
        endTimeView = (TextView) rootView.findViewById(R.id.inviteLink_endtime);
        refreshInviteLinkView();
        // The end time row opens the validity dialog. refreshInviteLinkView gives the end time
        // text the same click action.
        endTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireTimeDialog(endTimeView);

            }
        });
        // Send does not share directly. checkLinkExpired decides between the share chooser and the
        // expired dialog.
        rootView.findViewById(R.id.SendInviteLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLinkExpired();
            }
        });
        rootView.findViewById(R.id.deleteInviteLink).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs the confirm button in this bottom menu. Cancelling does nothing.
                BottomSlidingNewDialog bottomSlidingMenu = new SlidingMenuFactory(getActivity()).createConfirmDialog(getString(R.string.confirm_del_invite_link_or_not), getString(R.string.ok), getString(R.string.cancel));
                bottomSlidingMenu.setOnConfirmClickedListener(new OnConfirmClickedListener() {
                    @Override
                    public void onConfirmClicked(View view) {
                        deleteInviteLink();
                    }
                });
                bottomSlidingMenu.showDialog(getSupportFragmentManager(), "delete_invite_link");
            }
        });
        TextView qr_tip = (TextView) rootView.findViewById(R.id.scan_qr_code_join_company_tip);
        qr_tip.setText(R.string.scan_qr_code_join_company);
    }

    @Override
    public void setupActionLayout(ActionLayoutManager alm) {
        super.setupActionLayout(alm);
        if (alm != null) {
            // A skippable invite hides the back button and shows a right-hand skip text that calls
            // skipInvite. Otherwise back is shown and there is no right button.
            ActionLayoutManager.Params.Builder builder = ActionLayoutManager.Params
                    .builder()
                    .setTitle(getString(R.string.invite_member))
                    .setBackVisible(!inviteInterface.isSkippable());
            if (inviteInterface.isSkippable()) {
                builder.setRightText(getString(R.string.skip))
                        .setRightClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inviteInterface.skipInvite();
                            }
                        });
            }
            alm.setParams(builder.build());
        }
    }

    @Override
    public void onVisibilityChanged(boolean showed, Bundle savedInstanceState) {
        super.onVisibilityChanged(showed, savedInstanceState);
        // Each time the page becomes visible, the QR code is rebuilt from the current link.
        // checkLinkExpired then runs, so the share chooser or the expired dialog opens without a
        // tap.
        if (showed) {
            showQrCode();
            checkLinkExpired();
        }
    }

    void checkLinkExpired() {
        String expired = getString(R.string.expired);
        // Fast path: if the view already shows the expired text, for example from an earlier
        // refresh, the due time is not recomputed.
        if (endTimeView.getText().toString().equals(expired)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showExpiredDialog();
                }
            });
        } else {
            // The due time is formatted again because the view text may be stale. The share
            // chooser opens only if the link is still valid now. If it has expired since the view
            // was last refreshed, the end time text is updated and the expired dialog is shown.
            final String dateText = TimeUtils.formatDueTime(getResources(), Utils.toDate(Long.valueOf(inviteLinkResponse.invite_link.due_time)));
            if (!dateText.equals(expired)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShareChooser();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        endTimeView.setText(dateText);
                        showExpiredDialog();
                    }
                });
            }

        }
    }

    /**
     * Receives the result of the disinvite request on the main thread. A response with success
     * false is ignored.
     */
    private class DeleteInviteLinkObserver implements Observer<DataTypes.SimpleResponse> {

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(DataTypes.SimpleResponse simpleResponse) {
            if (simpleResponse.success) {
                inviteInterface.onInviteLinkDeleted();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A JSON parse error is treated as a successful deletion. Other errors go to
            // handleException; a non-network Throwable is wrapped in a NetworkException first.
            if (e instanceof NetworkException && ((NetworkException) e).getExceptionType() == NetworkException.NetExcep.exception_parse_json) {
                inviteInterface.onInviteLinkDeleted();
            } else {
                handleException((e instanceof NetworkException) ? (NetworkException) e : new NetworkException(e));
            }
        }

        @Override
        public void onComplete() {

        }
    }


    void deleteInviteLink() {
        // observeOn(mainThread) makes the observer's callbacks, and so the activity calls, run on
        // the UI thread.
        NetEngine.request(UserApi.disinvite())
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DeleteInviteLinkObserver());
    }


    /**
     * Chooses the share channel by comparing the chosen label with localized strings. A label that
     * matches none does nothing. For wechat, QQ, sms and email, LockManager.ignoreLockFor is
     * called with the activity class before leaving the app; copy_url, mailbox and dingding skip
     * that call. The callback sc is passed only to the wechat, QQ and dingding shares.
     */
    private void shareInviteLink(String share_by, final String link) {
        Context context = getContext();
        final String app_name = getString(R.string.app_name);
        ThirdPartyRedirect.CybezoShareCallback sc = new ThirdPartyRedirect.CybezoShareCallback(getContext(), share_by) {
            @Override
            public void onShareSuccess() {
                super.onShareSuccess();
                MessageToast.show(UserInviteSendFragment.this.getContext(), UserInviteSendFragment.this.getString(R.string.send_success));
            }

            @Override
            public void onShareFailed(int errorCode) {
                // Error codes 4 and 2 show the send failed toast. Every other code goes to the
                // base callback's handling.
                switch (errorCode) {
                    case 4:
                    case 2:
                        MessageToast.show(UserInviteSendFragment.this.getContext(), UserInviteSendFragment.this.getString(R.string.send_failed));
                        break;
                    default:
                        super.onShareFailed(errorCode);
                }
            }
        };
        if (getString(R.string.wechat).equals(share_by)) {
            LockManager.getInstance().ignoreLockFor(getActivity().getClass());
            ThirdPartyRedirect.shareToWechat(getContext(), link, getString(R.string.share_info_invite_join,
                    app_name), getString(R.string.share_info_register_and_join,
                    app_name, companyName), sc);
        } else if (getString(R.string.QQ).equals(share_by)) {
            LockManager.getInstance().ignoreLockFor(getActivity().getClass());
            ThirdPartyRedirect.shareToQQ(context, link, getString(R.string.share_info_invite_join,
                    app_name), getString(R.string.share_info_register_and_join,
                    app_name, companyName), sc);
        } else if (getString(R.string.sms).equals(share_by)) {
            LockManager.getInstance().ignoreLockFor(getActivity().getClass());
            // SMS gets a single text with the link at its end. The email branches use the same
            // text as the body, under the invite title.
            ThirdPartyRedirect.sendSms(this, "",
                    getString(R.string.share_info_invite_join_with_end_link,
                            app_name, link));
        } else if (getString(R.string.email).equals(share_by)) {
            LockManager.getInstance().ignoreLockFor(getActivity().getClass());
            ThirdPartyRedirect.sendEmail(this, "", getString(R.string.share_info_invite_join,
                    app_name), getString(R.string.share_info_invite_join_with_end_link, app_name, link));
        } else if (getString(R.string.copy_url).equals(share_by)) {
            copyInviteLink();
        } else if (getString(R.string.mailbox).equals(share_by)) {
            ThirdPartyRedirect.sendEmail(this, "",
                    getString(R.string.share_info_invite_join,
                            app_name), getString(R.string.share_info_invite_join_with_end_link,
                            app_name, link));
        } else if (getString(R.string.dingding).equals(share_by)) {
            ThirdPartyRedirect.shareToDingding(context, link, getString(R.string.share_info_invite_join,
                    app_name), getString(R.string.share_info_register_and_join,
                    app_name, companyName), sc);
        }
    }

    private void showExpireTimeDialog(View v) {
        // A new dialog is built on every call. A picked position becomes seconds through
        // getExpireSeconds, and the request starts 150 ms after the dismiss; createInviteLink's
        // loading guard then decides whether it runs.
        expireTimeDialog = new SetNewExpireTimeDialog();
        expireTimeDialog.setMenuItemClickListener(new SetNewExpireTimeDialog.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, final int clickPosition) {
                expireTimeDialog.dismiss();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createInviteLink(getExpireSeconds(clickPosition));
                    }
                }, 150);

            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("Title_Name", getString(R.string.set_new_validity));
        expireTimeDialog.setArguments(bundle);
        expireTimeDialog.show(getSupportFragmentManager(), "ExpireTimeSet");

    }

    @SuppressLint("RestrictedApi")
    protected void refreshInviteLinkView() {
        // formatDueTime may return the expired string. Writing it here is what lets
        // checkLinkExpired's fast path detect expiry from the view text.
        String dateText = TimeUtils.formatDueTime(getResources(), Utils.toDate(inviteLinkResponse.invite_link.due_time));
        endTimeView.setText(dateText);
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExpireTimeDialog(endTimeView);
            }
        });
        // The displayed link has the same form as the one copied, shared and put in the QR code.
        linkView.setText(inviteLinkResponse.getInviteLink(ServiceConfig.getBaseUrl()));
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyInviteLink();
            }
        });
    }

    @SuppressLint("RestrictedApi")
    protected void showExpiredDialog() {
        // The positive setting button reopens the validity dialog. Either button dismisses this
        // dialog.
        DialogBuilder.builder().setTitle(getString(R.string.tips))
                .setPositiveText(getString(R.string.setting))
                .setNegativeText(getString(R.string.cancel))
                .setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showExpireTimeDialog(endTimeView);
                        }
                        dialog.dismiss();
                    }
                })
                .setContent(new DialogContent.TextTips(getContext())
                        .setText(getString(R.string.invite_link_expired_and_reset_validity)))
                .build()
                .show(getSupportFragmentManager(), "expireDialog");
    }

    protected void showQrCode() {
        QRImageFragment qrImageFragment = new QRImageFragment();
        Bundle bundle = new Bundle();
        // The QR fragment gets the full link under "url".
        bundle.putString("url", inviteLinkResponse.getInviteLink(ServiceConfig.getBaseUrl()));
        qrImageFragment.setArguments(bundle);

        // Replaces the QR fragment in R.id.QR_image, so showing the page again keeps one code.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.QR_image, qrImageFragment)
                .commit();
    }

    protected void copyInviteLink() {
        // Copies the current link and confirms with a toast. The link is built at call time, so it
        // reflects the latest inviteLinkResponse.
        ThirdPartyRedirect.copyToClipboard(getContext(),inviteLinkResponse.getInviteLink(ServiceConfig.getBaseUrl()));
        MessageToast.show(getContext(),getString(R.string.invite_link_cppy_to_clipboard));
    }

    protected void showShareChooser() {
        InviteLinkChooserDialog dialog = new InviteLinkChooserDialog(getContext());
        dialog.setOnChooseItemClickListener(new InviteLinkChooserDialog.OnChooseItemClickListener() {
            @Override
            public void onChooseItem(String share_by) {
                // The link is read when an item is chosen, not when the chooser is built.
                String link = inviteLinkResponse.getInviteLink(ServiceConfig.getBaseUrl());
                shareInviteLink(share_by, link);
            }
        });
        dialog.showDialog(getSupportFragmentManager(), "inviteChoose");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the activity does not implement
        // UserInviteInterface. All three fields set here are read later by the views, the action
        // layout and sharing.
        inviteInterface = (UserInviteInterface) getActivity();
        inviteLinkResponse = (DataTypes.InviteLinkResponse) getArguments().getSerializable("invite_link");
        companyName = AppDataCache.getCurrentUser().getCompany_name();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe back is always enabled for this page.
        return true;
    }
}
