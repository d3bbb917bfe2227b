package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import java.util.List;

import com.moka.mvvm.Observable;

/**
 * Observer on getUploadRecordList(). It reads uploadRecordList() and does not use the list it
 * receives.
 */
class UploadViewBinderImpl$1 implements Observable.Observer<List<? extends UploadRecord>> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$1(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
        binder.viewModel.uploadRecordList();
    }
}
