package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on uploadRecordItemChanged(). invoke returns null without using the record.
 */
class UploadViewBinderImpl$6 implements Function1<UploadRecord, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$6(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(UploadRecord uploadRecord) {
        return null;
    }
}
