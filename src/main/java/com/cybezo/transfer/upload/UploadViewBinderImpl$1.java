package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on getUploadRecordList(). It reads uploadRecordList() and does not use the list it
 * receives.
 */
class UploadViewBinderImpl$1 implements Function1<List<? extends UploadRecord>, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$1(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
        binder.viewModel.uploadRecordList();
        return null;
    }
}
