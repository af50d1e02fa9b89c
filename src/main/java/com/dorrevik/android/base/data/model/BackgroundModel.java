package com.dorrevik.android.base.data.model;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;

/**
 * Loads one uri in the background; the result goes to the observer on the main thread.
 */
public abstract class BackgroundModel<D> {

    protected final RequestQueue mQueue;

    /**
     * The uri and observer are the subclass's to use in makeRequest().
     */
    public BackgroundModel(RequestQueue queue, Uri uri, AsyncObserver<D, Throwable> observer) {
        mQueue = queue;
    }

    /**
     * The request for one load, reporting to the observer.
     */
    protected abstract JsonRequest<D> makeRequest();

    public void startLoad() {
        mQueue.add(makeRequest());
    }
}
