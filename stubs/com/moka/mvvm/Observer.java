/*
 * Stand-in for the moka MVVM library's Observer: told each new value of an Observable.
 */
package com.moka.mvvm;

public interface Observer<T> {
    void onChanged(T value);
}
