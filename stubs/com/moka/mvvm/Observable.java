/*
 * Stand-in for the moka MVVM library's Observable: a value that tells its observers, on the
 * setting thread, each time it is set.
 */
package com.moka.mvvm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Observable<T> {
    private volatile T value;
    private final List<Observer<? super T>> observers = new CopyOnWriteArrayList<>();

    public Observable() {
    }

    public Observable(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
        notifyChanged();
    }

    /**
     * Tells the observers the value again, after it was changed in place.
     */
    public void notifyChanged() {
        for (Observer<? super T> observer : observers) {
            observer.onChanged(value);
        }
    }

    public void addObserver(Observer<? super T> observer) {
        observers.add(observer);
    }

    /**
     * Told each new value of the Observable.
     */
    public interface Observer<T> {
        void onChanged(T value);
    }
}
