/*
 * Carries out the review page's network work and dialogs and reports results through
 * IReviewCommentView. loadReview fetches the review and then its comments on a background task,
 * calling the view from that worker thread. sendComment posts a text or voice comment while a
 * loading dialog is shown. A deletion passes through a confirmation dialog before
 * DeleteCommentCallback reports it. Network errors go to handleError, inherited from
 * CommentPresenter.
 */
package com.cybezo.review;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cybezo.CybezoRedirector;
import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.comments.CommentPresenter;
import com.cybezo.contacts.addcontact.presenter.EditMemberPresenter;
import com.cybezo.dialog.LoadingBuilder;
import com.cybezo.dialog.SimpleDialogBuilder;
import com.cybezo.framework.BaseFragment;
import com.cybezo.framework.BasePageInterface;
import com.cybezo.model.Comment;
import com.cybezo.model.DataTypes;
import com.cybezo.model.user.Contact;
import com.cybezo.network.NetworkException;
import com.cybezo.network.restful.ReviewApi;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.review.view.IReviewCommentView;
import com.cybezo.xmut.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.List;

import taskpoll.execute.TaskBuilder;
import taskpoll.execute.process.BaseProcessable;
import taskpoll.execute.process.ProcessParam;

public class ReviewCommentPresenter extends CommentPresenter {
   /**
    * Every result is delivered to this view.
    */
   IReviewCommentView view;

   public ReviewCommentPresenter(BasePageInterface pageInterface, IReviewCommentView view) {
      super(pageInterface);
      this.view = view;
   }

   private void deleteComment(final Comment comment) {
      // Sent asynchronously; the result reaches the view only through DeleteCommentCallback.
      NetEngine.request(ReviewApi.deleteComment(comment.id)).enqueue(new DeleteCommentCallback(this, comment));
   }

   public void loadReview(final long reviewId) {
      // Both requests block in order on the task pool, and comments are fetched only when the info
      // came back non-null. A NetworkException from either request skips both view calls and goes
      // to handleError, so onSuccess has nothing to do.
      TaskBuilder.getInstance().execute(new BaseProcessable() {
         @Override
         protected Object process(ProcessParam param) {
            try {
               DataTypes.ReviewInfoBundle reviewInfo = (DataTypes.ReviewInfoBundle) NetEngine.request(ReviewApi.getReviewInfoBundle(reviewId)).execute();
               DataTypes.ReviewInfoComments reviewComments = null;
               if(reviewInfo != null) {
                  reviewComments = (DataTypes.ReviewInfoComments) NetEngine.request(ReviewApi.getReviewComments(reviewId)).execute();
               }

               view.showEmptyState();
               // A null info or comment response is passed on to the view as null.
               view.showReviewInfo(reviewInfo, reviewComments != null ? reviewComments.review_comments : null);
            } catch (NetworkException e) {
               handleError(e);
            }

            return null;
         }

         @Override
         protected void onSuccess(ProcessParam param, Object result) {
         }
      });
   }

   public void sendComment(long reviewId, String content, String voicePath, long voiceDuration) {
      // While a loading dialog is showing, a send is ignored; a second tap during a send in flight
      // does nothing.
      if(!LoadingBuilder.isShown(this.getPageInterface().getSupportFragmentManager())) {
         LoadingBuilder.builder().setMessage(this.getString(R.string.sending)).build().show(this.getPageInterface().getSupportFragmentManager());
         // Text and voice go through the same endpoint; results are observed on the main thread,
         // and doFinally dismisses the dialog after success or error.
         NetEngine.request(ReviewApi.createVoiceComment(reviewId, content, voicePath, voiceDuration)).toObservable().observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
            @Override
            public void run() {
               LoadingBuilder.dismiss(getPageInterface().getSupportFragmentManager());
            }
         }).subscribe(new Observer() {
            public void handleResponse(DataTypes.CreateCommentResponse response) {
               view.onCommentAdded(response);
               // Receivers or groups that were filtered out are reported in a dialog after the
               // comment has already been added.
               if(response.hasAccessException()) {
                  showNoPermissionDialog(response.filtered_out_message_receivers, response.filtered_out_message_groups);
               }

               AnalysisManager.onEvent(getContext(), EventType.Send_ReviewComment_Text);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
               // Other Throwable types get no handling here.
               if(e instanceof NetworkException) {
                  handleError((NetworkException) e);
               }

            }

            @Override
            public void onNext(Object o) {
               // Each emitted item is cast to CreateCommentResponse before it is handled.
               this.handleResponse((DataTypes.CreateCommentResponse) o);
            }

            @Override
            public void onSubscribe(Disposable disposable) {
            }
         });
      }
   }

   public void openMemberPicker(BaseFragment fragment, long id) {
      // Opens member selection; the chosen users arrive in onActivityResult.
      EditMemberPresenter.selectMembers(fragment, null, null);
   }

   public void openMemberPickerFromPage(BasePageInterface pageInterface, long id) {
      EditMemberPresenter.selectMembers(pageInterface, null, null);
   }

   public void confirmDeleteComment(final Comment comment) {
      SimpleDialogBuilder.builder().setMessage(this.getString(R.string.sure_delete_the_review)).setPositiveText(this.getString(R.string.delete)).setNegativeText(this.getString(R.string.ask_next)).setOnClickListener(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // The listener hears both buttons; only the delete button deletes.
            if(which == DialogInterface.BUTTON_POSITIVE) {
               deleteComment(comment);
            }
         }
      }).build().show(this.getPageInterface().getBaseActivity().getSupportFragmentManager(), "comment_delete_dialog");
   }

   public void handleMenuAction(Comment comment, String action) {
      // The action is compared with the localized delete label, and any other action is ignored.
      if(this.getString(R.string.delete).equals(action)) {
         this.confirmDeleteComment(comment);
      }

   }

   public void openContact(Contact contact) {
      CybezoRedirector.openContactDetail(this.page.getBaseActivity(), contact);
   }

   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      if(data != null) {
         List members = EditMemberPresenter.getSelectedUsers(data.getExtras());
         // A result is consumed only when it carries a non-empty selection and the result code is
         // -1, the value of Activity.RESULT_OK; everything else goes to the base class.
         if(members != null && !members.isEmpty() && resultCode == -1) {
            this.view.showReviewers(members);
            return true;
         }
      }

      return super.onActivityResult(requestCode, resultCode, data);
   }

   /**
    * The answer to deleting a comment: the page drops the row, or the error is shown.
    */
   static class DeleteCommentCallback implements NetCallBack<DataTypes.SimpleResponse> {
      final ReviewCommentPresenter presenter;
      final Comment comment;

      DeleteCommentCallback(ReviewCommentPresenter presenter, Comment comment) {
         this.presenter = presenter;
         this.comment = comment;
      }

      @Override
      public void onSuccess(DataTypes.SimpleResponse result) {
         // The fragment's onCommentDeleted posts the removal to the UI thread itself.
         presenter.view.onCommentDeleted(comment);
      }

      @Override
      public void onFailure(NetworkException exception) {
         presenter.handleError(exception);
      }
   }
}
