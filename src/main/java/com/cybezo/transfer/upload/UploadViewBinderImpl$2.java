package com.cybezo.transfer.upload;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Observer on getLoadingState(). It reads loadingState() and ignores the flag passed in.
 */
class UploadViewBinderImpl$2 implements Function1<Boolean, Unit> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$2(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public Unit invoke(Boolean isLoading) {
        binder.viewModel.loadingState();
        return null;
    }
}
