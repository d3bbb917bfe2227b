/*
 * Carries out actions on a share process: creating share links, editing and closing them,
 * submitting share reviews, and sending a link out through a chosen channel. Most network actions
 * follow one pattern: show a tagged loading indicator, enqueue the request, then on the UI thread
 * dismiss the indicator by the same tag and either notify the operator view or pass the error to
 * handleException. Several public methods are thin wrappers that forward to shareToColleagues,
 * editShareProcessWithFlag or requestColleagueShareReview with null actor arrays. showShareMenu
 * and shareToChannel route a chosen channel label to shareViaThirdParty. onActivityResult also
 * forwards every activity result to ShareManager.
 */
package com.cybezo.process.share.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.cybezo.AppDataCache;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.baseutils.ThirdPartyRedirect;
import com.cybezo.baseutils.ThirdPartyRedirect.CybezoShareCallback;
import com.cybezo.common.MenuItemBean;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.dialog.SlidingMenuFactory;
import com.cybezo.dialog.bottomsliding.BottomSlidingNewDialog;
import com.cybezo.dialog.bottomsliding.listener.MenuItemClickListener;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.framework.eventprocesser.BaseEventPresenter;
import com.cybezo.model.DataTypes.EditShareProcessResponse;
import com.cybezo.model.DataTypes.ShareProcessInfoResponse;
import com.cybezo.model.DataTypes.SharedLink;
import com.cybezo.model.DataTypes.SimpleResponse;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ApprovalApi;
import com.cybezo.network.restful.ShareLinkApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.security.lock.LockManager;
import com.cybezo.third.share.ShareManager;
import com.cybezo.xmut.R;
import com.serverconfig.ServiceConfig;

public class ShareOperatorPresenter extends BaseEventPresenter {
    /**
     * Receives the results of the create, edit, close and review actions.
     */
    IShareOperatorView operatorView;

    public ShareOperatorPresenter(BasePageInterface pageInterface, IShareOperatorView operatorView) {
        super(pageInterface);
        this.operatorView = operatorView;
    }

    /**
     * Calls ApprovalApi.createShareLink. It shares the "createShareProcess" loading tag with
     * shareToColleagues, so the two should not overlap.
     */
    public void loadShareProcess(long processId) {
        showLoading(getString(R.string.loading), "createShareProcess");
        NetEngine.newPostTarget().request(ApprovalApi.createShareLink(processId)).enqueue(new NetCallBack<ShareProcessInfoResponse>() {
            @Override
            public void onSuccess(final ShareProcessInfoResponse response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The dismiss tag must equal the tag given to showLoading, or the
                        // indicator stays on screen.
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        // When no view is attached, the created process is dropped after the
                        // indicator is closed.
                        if (operatorView != null) {
                            operatorView.onShareSuccess(response.process);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        handleException(exception);
                    }
                });
            }
        });
    }

    /**
     * Same as updateColleagueShare with no actor changes. The recursive flag is false.
     */
    public void updateShareLink(final ShareProcess process) {
        updateColleagueShare(process, null, null, null);
    }

    /**
     * Goes through requestColleagueShareReview. It shows no loading indicator and records no analytics
     * event.
     */
    public void requestLinkShareReview(ShareProcess process, boolean recursive) {
        requestColleagueShareReview(process, null, null, recursive);
    }

    /**
     * addActors and allActors may be null, as createShareLink passes them; recursive is forwarded
     * into the request.
     */
    public void shareToColleagues(final ShareProcess process, long[] addActors, long[] allActors, boolean recursive) {
        showLoading(getString(R.string.loading), "createShareProcess");
        // The analytics event is recorded before the request is sent, so it counts attempts
        // whether or not they succeed.
        AnalysisManager.onEvent(getContext(), EventType.Send_Request_ShareColleagues);
        NetEngine.newPostTarget().request(ShareLinkApi.createShareLink(process, addActors, allActors, recursive)).enqueue(new NetCallBack<ShareProcessInfoResponse>() {
            @Override
            public void onSuccess(final ShareProcessInfoResponse response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        if (operatorView != null) {
                            operatorView.onShareSuccess(response.process);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "createShareProcess");
                        handleException(exception);
                    }
                });
            }
        });
    }

    /**
     * Always sends isRecursive as false; a recursive edit needs editShareProcessWithFlag directly.
     */
    public void updateColleagueShare(final ShareProcess process, long[] add_actor, long[] all_actor, long[] delete_actor) {
        editShareProcessWithFlag(process, add_actor, all_actor, delete_actor, false);
    }

    public void editShareProcessWithFlag(ShareProcess process, long[] add_actor, long[] all_actor, long[] delete_actor, boolean isRecursive) {
        // This uses its own "editShareProcess" tag, so an edit's indicator is independent of the
        // create indicator.
        showLoading(getString(R.string.loading), "editShareProcess");
        NetEngine.newPostTarget().request(ShareLinkApi.updateShareLink(process, add_actor, all_actor, delete_actor, isRecursive)).enqueue(new NetCallBack<EditShareProcessResponse>() {
            @Override
            public void onSuccess(final EditShareProcessResponse response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "editShareProcess");
                        // Passes the server's lists of added and removed actors together with the
                        // updated process.
                        operatorView.onShareUpdated(response.add_actors, response.delete_actors,response.process);
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LoadingBuilder.dismiss(page.getSupportFragmentManager(), "editShareProcess");
                        handleException(exception);
                    }
                });
            }
        });
    }

    public void shareToChannel(String channel, ShareProcess shareLink) {
        // Extends the channel callback so that a success first runs the base handling and then
        // shows a success toast.
        shareViaThirdParty(channel, shareLink, new CybezoShareCallback(getContext(), channel) {
            @Override
            public void onShareSuccess() {
                super.onShareSuccess();
                MessageToast.show(getContext(), getString(R.string.share_success));
            }
        });
    }

    public void shareViaThirdParty(String channel, ShareProcess shareLink, ShareManager.Callback shareCallback) {
        // Builds the link URL from the configured server URL and picks the title: the customized
        // page title when it is non-empty, otherwise the share_by text filled with the app name.
        SharedLink share_link = shareLink.share_link;
        String currentUserName = AppDataCache.getCurrentUser().getName();
        String link_url = share_link.getUrl(ServiceConfig.getServerUrl());
        String share_title;

        if (!TextUtils.isEmpty(share_link.customized_page_title))
            share_title = share_link.customized_page_title;
        else
            share_title = getString(R.string.share_by, getString
                    (R.string.app_name));
        // channel is compared with localized menu labels, so it must be the exact display text. A
        // channel that matches none of the branches does nothing.
        if (getString(R.string.wechat).equals(channel)) {
            // The WeChat branch records its analytics event before sharing, while the other
            // branches record theirs afterwards.
            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType.Send_Request_ShareWX);

            // Every branch that hands off to another app exempts the current activity class from
            // LockManager first. copy_url, which opens no other app, is the only branch that skips
            // this.
            LockManager.getInstance().ignoreLockFor(getPageInterface().getBaseActivity().getClass());
            ThirdPartyRedirect.shareToWechat(getPageInterface().getBaseActivity(), link_url,
                    share_title, share_link.item, shareCallback);
        } else if (getString(R.string.sms)
                .equals(channel)) {

            LockManager.getInstance().ignoreLockFor(getPageInterface().getBaseActivity().getClass());
            // The SMS body is the folder or file sentence with the current user's name, then the
            // colon string, then the URL; the recipient argument is left empty.
            if (share_link.item.isFolder())
                ThirdPartyRedirect.sendSms(getPageInterface().getBaseActivity(), "",
                        getString(R.string.someone_share_folder_to_you, currentUserName) +
                                getString(R.string.colon) + link_url);
            else
                ThirdPartyRedirect.sendSms(getPageInterface().getBaseActivity(), "",
                        getString(R.string.someone_share_file_to_you, currentUserName) +
                                getString(R.string.colon) + link_url);

            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType.Send_Request_ShareSms);
        } else if (getString(R.string.QQ)
                .equals(channel)) {

            LockManager.getInstance().ignoreLockFor(getPageInterface().getBaseActivity().getClass());
            // QQ, like WeChat and DingTalk, receives the URL, title, item and callback, so only
            // these three channels report back through shareCallback.
            ThirdPartyRedirect.shareToQQ(getPageInterface().getBaseActivity(), link_url,
                    share_title, share_link.item, shareCallback);

            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType.Send_Request_ShareQQ);
        } else if (getString(
                R.string.email).equals(channel)) {
            String email_subject;
            String email_content;

            // Only the subject depends on the item type. In both cases the body is the title
            // followed directly by the URL, with no separator between them.
            if (share_link.item.isFolder()) {
                email_subject = getString(R.string.someone_share_folder_to_you, currentUserName);
                email_content = share_title + link_url;
            } else {
                email_subject = getString(R.string.someone_share_file_to_you, currentUserName);
                email_content = share_title + link_url;
            }

            LockManager.getInstance().ignoreLockFor(getPageInterface().getBaseActivity().getClass());
            ThirdPartyRedirect.sendEmail(getPageInterface().getBaseActivity(), "",
                    email_subject, email_content);

            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType.Send_Request_ShareEmail);
        } else if (getString(R.string
                .dingding).equals(channel)) {

            LockManager.getInstance().ignoreLockFor(getPageInterface().getBaseActivity().getClass());
            ThirdPartyRedirect.shareToDingTalk(getPageInterface().getBaseActivity(), link_url,
                    share_title, share_link.item, shareCallback);

            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType
                    .Send_Request_ShareDingDing);
        } else if (getString(R.string.copy_url)
                .equals(channel)) {
            // Copying is done in place, so this branch shows its own confirmation toast instead of
            // using shareCallback.
            ThirdPartyRedirect.copyToClipboard(getPageInterface().getBaseActivity(), link_url);
            MessageToast.show(getPageInterface().getBaseActivity(), getString(R.string
                    .share_link_cppy_to_clipboard));

            AnalysisManager.onEvent(getPageInterface().getBaseActivity(), EventType.Send_Request_ShareCopyurl);
        }
    }

    /**
     * Shows a confirmation dialog; only the positive button sends the close request, and the
     * dialog is dismissed first for either button.
     */
    public void confirmCloseShareProcess(final ShareProcess process) {
        SimpleDialogBuilder.builder().
                setTitle(getString(R.string.are_you_sure_to_close_share)).
                setMessage(getString(R.string.people_reveived_share_could_not_view_file_any_more)).
                setPositiveText(getString(R.string.close_share_link)).
                setNegativeText(getString(R.string.ask_next)).
                setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showLoading(getString(R.string.loading), "closeShareProcess");
                            // Unlike the other actions, this request goes through
                            // NetEngine.request directly rather than a new POST target.
                            NetEngine.request(ShareLinkApi.closeShareProcess(process)).enqueue(new NetCallBack<EditShareProcessResponse>() {
                                @Override
                                public void onSuccess(final EditShareProcessResponse response) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            LoadingBuilder.dismiss(page.getSupportFragmentManager(), "closeShareProcess");
                                            // With the success flag set, the local process is
                                            // marked closed before the view is told, so the view
                                            // receives the updated object. A false flag only
                                            // closes the indicator.
                                            if (response.success) {
                                                process.is_closed = true;
                                                operatorView.onShareProcessClosed(process);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(final NetworkException exception) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            LoadingBuilder.dismiss(page.getSupportFragmentManager(), "closeShareProcess");
                                            handleException(exception);
                                        }
                                    });
                                }
                            });
                        }
                    }
                }).build().
                show(getPageInterface().getBaseActivity().getSupportFragmentManager(), "closeShareProcess");
    }


    /**
     * Goes through shareToColleagues with no actor arrays, so it also shows the
     * "createShareProcess" indicator and records the colleague-share analytics event.
     */
    public void createShareLink(ShareProcess process, boolean recursive) {
        shareToColleagues(process, null, null, recursive);
    }

    /**
     * Submits the share to ApprovalApi.startShareProcess, with no loading indicator. On success
     * the view is told only that a review was committed and gets no process data.
     */
    public void requestColleagueShareReview(ShareProcess process, long[] add_actor, long[] all_actor, boolean recursive) {
        NetEngine.newPostTarget().request(ApprovalApi.startShareProcess(process, add_actor, all_actor, recursive)).enqueue(new NetCallBack<SimpleResponse>() {
            @Override
            public void onSuccess(SimpleResponse response) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (operatorView != null) {
                            operatorView.onBehaviorReviewCommitted();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final NetworkException exception) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        handleException(exception);
                    }
                });
            }
        });
    }

    public void showShareMenu(final ShareProcess shareProcess) {
        BottomSlidingNewDialog menuDialog = new SlidingMenuFactory(getContext()).createShareMenu(false);
        menuDialog.setOnMenuItemClickListener(new MenuItemClickListener() {
            @Override
            public void onMenuItemClick(MenuItemBean menuName, View v, int pos) {
                // The clicked item's text is used as the channel, which is why shareViaThirdParty
                // matches channels against localized strings.
                shareToChannel(menuName.text, shareProcess);
            }
        });
        menuDialog.showDialog(page.getBaseActivity(), "sendShareLink");
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base result is returned unchanged, and ShareManager sees every result whatever its
        // requestCode.
        boolean result = super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        return result;
    }
}
