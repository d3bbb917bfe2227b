package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import java.util.List;

import com.moka.mvvm.Observable;

/**
 * Observer on uploadRecordList(). onChanged receives the new list and does not use it.
 */
class UploadViewBinderImpl$4 implements Observable.Observer<List<? extends UploadRecord>> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$4(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
    }
}
