package com.cybezo.baseutils;

import com.cybezo.utils.AppDebug;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer for calls whose answer nobody reads: follow-up work sits in doFinally, and an error
 * is only logged.
 */
public class SimpleObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        AppDebug.debug("SimpleObserver", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
