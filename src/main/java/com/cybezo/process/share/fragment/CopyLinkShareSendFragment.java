/*
 * Screen that creates a share link and copies it. The send button stores the typed description and
 * either requests a behaviour review or creates the link, passing the notification flag. When the
 * presenter reports success, the returned process is handed to shareToChannel under the current
 * channel, a clipboard toast is shown and the activity finishes. A committed review request also
 * finishes the activity.
 */
package com.cybezo.process.share.fragment;

import android.os.Bundle;
import android.view.View;

import com.cybezo.dialog.toast.MessageToast;
import com.cybezo.dialog.toast.ToastType;
import com.cybezo.model.process.ProcessActor;
import com.cybezo.model.process.ShareProcess;
import com.cybezo.process.share.presenter.ShareOperatorPresenter;
import com.cybezo.process.share.view.IShareOperatorView;
import com.cybezo.xmut.R;

import java.util.List;

public class CopyLinkShareSendFragment extends BaseShareSendFragment implements IShareOperatorView {
    ShareOperatorPresenter operatorPresenter;

    @Override
    public String getPageName() {
        return CopyLinkShareSendFragment.class.getSimpleName();
    }

    @Override
    void initView(View rootView) {
        viewHolder.setSendButtonText(getString(R.string.create_and_copy_link));
        viewHolder.setOnSendClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process.description = viewHolder.getDescription();
                // Items that need behaviour review get a review request instead of a link.
                if (process.share_link.item.is_need_behavior_review) {
                    operatorPresenter.requestLinkShareReview(process, sendNotification);
                } else {
                    operatorPresenter.createShareLink(process, sendNotification);
                }
            }
        });
    }

    @Override
    public void onShareSuccess(ShareProcess process) {
        // The process returned by the presenter is kept, and it is the one passed on to
        // shareToChannel.
        this.process = process;
        operatorPresenter.shareToChannel(channel, process);
        MessageToast.show(getContext(), getString(R.string.share_link_has_been_copyed_to_clipboard), ToastType.info);
        getActivity().finish();
    }

    @Override
    public void onShareUpdated(List<ProcessActor> addedActors, List<ProcessActor> deletedActors, ShareProcess process) {

    }

    @Override
    public void onProcessBound(ShareProcess process) {

    }

    @Override
    public void onBehaviorReviewCommitted() {
        MessageToast.show(getContext(), getString(R.string.has_commit_behavior_review), ToastType.info);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        operatorPresenter = new ShareOperatorPresenter(getBaseActivity(), this);
    }
}
