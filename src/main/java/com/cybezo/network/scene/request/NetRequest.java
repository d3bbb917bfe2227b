/*
 * Wraps a Target and turns its raw response text into a typed result in three ways: blocking
 * execute, callback-based enqueue on NetEngine's shared pool, and an RxJava Observable subscribed
 * on that same pool. All three run target.execute and then parseResponse. Each reports failures as
 * NetworkException, replacing any other exception with a new one.
 */
package com.cybezo.network.scene.request;

import android.os.Process;

import com.cybezo.network.NetworkException;
import com.cybezo.network.scene.JSONConvert;
import com.cybezo.network.scene.NetCallBack;
import com.cybezo.network.scene.NetEngine;
import com.cybezo.network.scene.target.Target;

import java.util.concurrent.Executor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public class NetRequest<T> {
    protected Target target;
    /**
     * Optional per-request parser; when it is null, the global one from NetEngine is used.
     */
    JSONConvert converter;

    public NetRequest(Target target) {
        this.target = target;
    }

    public NetRequest<T> setConverter(JSONConvert converter) {
        this.converter = converter;
        return this;
    }

    /**
     * 同步调用，返回数据
     *
     * @return 返回结果数据
     * @throws NetworkException 请求时的异常都转成NetworkException
     */
    public T execute() throws NetworkException {
        String response;
        try {
            response = target.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof NetworkException) {
                // A NetworkException is rethrown as is; any other exception is replaced by a new
                // NetworkException.
                throw sneakyThrow(e);
            }
            throw sneakyThrow(new NetworkException());
        }
        return parseResponse(response);
    }

    protected T parseResponse(String response) {
        // Falling back to NetEngine requires its Config to have been set.
        JSONConvert converter = this.converter != null ? this.converter : NetEngine.getJsonConvert();
        return converter.parse(response, target.getResultType());
    }

    /**
     * 异步调用，任务提交到后台线程执行
     *
     * @param callBack 请求数据回调
     * @return false
     */
    public boolean enqueue(final NetCallBack<T> callBack) {
        Executor executor = NetEngine.getExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Lowers the priority of the pool thread that runs the request. Callbacks also
                    // run on this pool thread, not on the caller's thread.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    String response = target.execute();
                    T result = parseResponse(response);
                    // onSuccess sits inside the try, so an exception it throws is also reported
                    // through onFailure.
                    callBack.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof NetworkException) {
                        callBack.onFailure((NetworkException) e);
                    } else {
                        callBack.onFailure(new NetworkException());
                    }
                }
            }
        });
        // Always false; the outcome arrives only through the callback.
        return false;
    }

    public Observable<T> toObservable() {
        Observable<T> observable = Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                try {
                    T data = execute();
                    emitter.onNext(data);
                } catch (Throwable throwable) {
                    if (throwable instanceof NetworkException) {
                        emitter.onError(throwable);
                    } else {
                        emitter.onError(new NetworkException());
                    }

                } finally {
                    emitter.onComplete();
                }
            }
        });
        // subscribeOn moves the blocking execute call onto NetEngine's pool, so subscribing does
        // not block the caller.
        Scheduler scheduler = Schedulers.from(NetEngine.getExecutor());
        final Observable<T> resultObservable = observable.subscribeOn(scheduler);
        return resultObservable;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The unchecked cast to E is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }
}
