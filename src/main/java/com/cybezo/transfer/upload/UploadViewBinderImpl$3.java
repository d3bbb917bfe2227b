package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on getUploadRecordItemObservable(). It reads uploadRecordItemChanged() and ignores the
 * record passed in.
 */
class UploadViewBinderImpl$3 implements Function1<UploadRecord, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$3(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(UploadRecord uploadRecord) {
        binder.viewModel.uploadRecordItemChanged();
        return null;
    }
}
