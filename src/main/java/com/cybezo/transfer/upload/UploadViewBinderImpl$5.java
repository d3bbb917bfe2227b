package com.cybezo.transfer.upload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on loadingState(). invoke returns null without using the flag.
 */
class UploadViewBinderImpl$5 implements Function1<Boolean, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$5(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(Boolean isLoading) {
        return null;
    }
}
