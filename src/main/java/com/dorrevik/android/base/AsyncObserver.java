package com.dorrevik.android.base;

/**
 * Receives the result of an asynchronous job: one of the two calls, on the main thread.
 */
public interface AsyncObserver<D, E> {

    void onSuccess(D result);

    void onFailure(E e);
}
