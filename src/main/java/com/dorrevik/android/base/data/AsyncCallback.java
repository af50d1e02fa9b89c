package com.dorrevik.android.base.data;

import com.dorrevik.android.base.AsyncObserver;

/**
 * An observer of a request: the data on success, the cause on failure.
 */
public interface AsyncCallback<D> extends AsyncObserver<D, Throwable> {
}
