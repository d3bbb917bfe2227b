/*
 * Screen for sharing a link through an outside app, and for editing or reopening an existing link.
 * The send button updates the link for the edit and reopen channels, and otherwise creates a link
 * or a review request. After a link is created, the process is passed to shareViaThirdParty with a
 * callback; only when that callback reports success is the activity result set and the screen
 * closed. Updates set the result and finish directly.
 */
package com.cybezo.process.share.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cybezo.baseutils.ThirdPartyRedirect.CybezoShareCallback;
import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.utils.AppStateManager;
import com.cybezo.xmut.R;

import java.util.List;

public class ThirdPartyShareSendFragment extends BaseShareSendFragment implements IShareOperatorView {
    ShareOperatorPresenter operatorPresenter;

    @Override
    public String getPageName() {
        return ThirdPartyShareSendFragment.class.getSimpleName();
    }

    @Override
    void initView(View rootView) {
        // The button label follows the channel in the same way as in the colleague screen.
        if (channel.equals(getString(R.string.edit_share_link))) {
            viewHolder.setSendButtonText(getString(R.string.save));
        } else if (channel.equals(getString(R.string.open_share_link))) {
            viewHolder.setSendButtonText(getString(R.string.open_share_link));
        } else {
            viewHolder.setSendButtonText(getString(R.string.share));
        }
        viewHolder.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.description = viewHolder.getDescription();

                if (channel.equals(getString(R.string.edit_share_link))) {
                    operatorPresenter.updateShareLink(process);
                } else if (channel.equals(getString(R.string.open_share_link))) {
                    // Reopening clears the closed flag before the link is updated.
                    process.is_closed = false;
                    operatorPresenter.updateShareLink(process);
                } else {
                    // New links for items that need behaviour review become review requests.
                    if (process.share_link.item.is_need_behavior_review) {
                        operatorPresenter.requestLinkShareReview(process, sendNotification);
                    } else {
                        operatorPresenter.createShareLink(process, sendNotification);
                    }
                }
            }
        });
    }

    @Override
    public void onShareSuccess(ShareProcess process) {
        this.process = process;
        // Unlike the other screens, the screen does not finish here; it waits for the outside
        // app's callback. It backs out only if the activity is still alive, since the user may
        // have left it meanwhile.
        operatorPresenter.shareViaThirdParty(channel, process, new CybezoShareCallback(getContext(), channel) {
            @Override
            public void onShareSuccess() {
                super.onShareSuccess();
                MessageToast.show(ThirdPartyShareSendFragment.this.getContext(), ThirdPartyShareSendFragment.this.getString(R.string.share_success));
                returnResult();
                if (AppStateManager.isActivityAlive(ThirdPartyShareSendFragment.this.getActivity())) {
                    ThirdPartyShareSendFragment.this.getActivity().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onShareUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess process) {
        if (channel.equals(getString(R.string.open_share_link))) {
            MessageToast.show(getContext(), getString(R.string.open_share_link_success), ToastType.info);
        } else {
            MessageToast.show(getContext(), getString(R.string.share_has_updated), ToastType.info);
        }
        this.process = process;
        returnResult();
        getActivity().finish();
    }

    @Override
    public void onProcessBound(ShareProcess process) {

    }

    @Override
    public void onBehaviorReviewCommitted() {
        MessageToast.show(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        // The activity may already be gone when the callback arrives, so back is pressed only
        // while it is alive.
        if (AppStateManager.isActivityAlive(getActivity())) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Sets only the process as the result, with no actor lists; the caller decides when to close.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("process", process);
        getBaseActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operatorPresenter = new ShareOperatorPresenter(getBaseActivity(), this);
    }
}
