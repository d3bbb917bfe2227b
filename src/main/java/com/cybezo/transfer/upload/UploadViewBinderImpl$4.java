package com.cybezo.transfer.upload;

import com.cybezo.model.transfer.UploadRecord;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on uploadRecordList(). invoke receives the new list and returns null without using it.
 */
class UploadViewBinderImpl$4 implements Function1<List<? extends UploadRecord>, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$4(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(List<? extends com.cybezo.model.transfer.UploadRecord> recordList) {
        return null;
    }
}
