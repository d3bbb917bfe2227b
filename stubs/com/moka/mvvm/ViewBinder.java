/*
 * Stand-in for the moka MVVM library's ViewBinder: joins a ViewController to its ViewModel. A data
 * key or command is the name of a view-model member: bind(key, observer) observes the Observable
 * that the member of that name returns, and executeCommand calls the member of that name with the
 * given arguments. Generated <Name>BinderImpl subclasses add view lookups and observers.
 */
package com.moka.mvvm;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewBinder {
    private ViewModel viewModel;

    public ViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(ViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void initView(View view) {
    }

    public void dataBind() {
    }

    public void dataBindObserver() {
    }

    @SuppressWarnings("unchecked")
    public <T> void bind(String key, Observable.Observer<T> observer) {
        ((Observable<T>) call(key)).addObserver(observer);
    }

    public void executeCommand(String command, Object... paras) {
        call(command, paras);
    }

    private Object call(String name, Object... args) {
        ViewModel model = getViewModel();
        for (Method m : model.getClass().getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                try {
                    return m.invoke(model, args);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    throw new IllegalStateException(cause);
                }
            }
        }
        throw new IllegalArgumentException("No member " + name + " with " + args.length + " arguments in " + model.getClass().getName());
    }
}
