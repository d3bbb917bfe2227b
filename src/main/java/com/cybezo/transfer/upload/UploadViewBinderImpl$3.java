package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import com.moka.mvvm.Observable;

/**
 * Observer on getUploadRecordItemObservable(). It reads uploadRecordItemChanged() and ignores the
 * record passed in.
 */
class UploadViewBinderImpl$3 implements Observable.Observer<UploadRecord> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$3(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(UploadRecord uploadRecord) {
        binder.viewModel.uploadRecordItemChanged();
    }
}
