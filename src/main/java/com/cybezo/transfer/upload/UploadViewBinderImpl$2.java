package com.cybezo.transfer.upload;

import com.moka.mvvm.Observable;

/**
 * Observer on getLoadingState(). It reads loadingState() and ignores the flag passed in.
 */
class UploadViewBinderImpl$2 implements Observable.Observer<Boolean> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$2(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(Boolean isLoading) {
        binder.viewModel.loadingState();
    }
}
