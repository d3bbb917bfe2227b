package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import com.moka.mvvm.Observable;

/**
 * Observer on uploadRecordItemChanged(). onChanged does not use the record.
 */
class UploadViewBinderImpl$6 implements Observable.Observer<UploadRecord> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$6(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(UploadRecord uploadRecord) {
    }
}
