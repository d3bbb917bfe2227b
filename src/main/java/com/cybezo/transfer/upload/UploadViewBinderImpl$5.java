package com.cybezo.transfer.upload;

import com.moka.mvvm.Observable;

/**
 * Observer on loadingState(). onChanged does not use the flag.
 */
class UploadViewBinderImpl$5 implements Observable.Observer<Boolean> {
    final UploadViewBinderImpl binder;

    UploadViewBinderImpl$5(UploadViewBinderImpl binder) {
        this.binder = binder;
    }

    public void onChanged(Boolean isLoading) {
    }
}
