package com.cybezo.comments.file;

import com.cybezo.analysis.AnalysisManager;
import com.cybezo.analysis.EventType;
import com.cybezo.model.DataTypes;
import com.cybezo.network.NetworkException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the create-comment result on the main thread.
 */
class FileCommentPresenter$3 implements Observer {
    final FileCommentPresenter presenter;

    FileCommentPresenter$3(FileCommentPresenter presenter) {
        this.presenter = presenter;
    }

    public void onSendSuccess(DataTypes.CreateCommentResponse response) {
        // The response itself is added as the new comment. If some @ recipients were filtered out
        // for lack of access, a dialog lists them. Every success is tracked as a text send, voice
        // included.
        this.presenter.view.onCommentAdded(response);
        if (response.hasAccessException()) {
            this.presenter.showNoPermissionDialog(response.filtered_out_message_receivers, response.filtered_out_message_groups);
        }
        AnalysisManager.onEvent(this.presenter.getContext(), EventType.Send_Comment_Text);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // Only NetworkException is reported; other throwables are ignored here.
        if (e instanceof NetworkException) {
            this.presenter.handleError((NetworkException) e);
        }
    }

    @Override
    public void onNext(Object value) {
        onSendSuccess((DataTypes.CreateCommentResponse) value);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }
}
