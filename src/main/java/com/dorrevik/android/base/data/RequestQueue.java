package com.dorrevik.android.base.data;

import android.os.Handler;
import android.os.Looper;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.data.extra.JsonRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on a small thread pool and delivers each result to the request's observer (which
 * may be null) on the main thread.
 */
public class RequestQueue {

    private static final int THREADS = 4;

    private final Cache mCache;
    @SuppressWarnings("rawtypes")
    private final List<JsonParser> mParsers;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(THREADS);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * @param cache bodies of cached requests, may be null
     * @param parsers the reply parsers, null for none
     */
    @SuppressWarnings("rawtypes")
    public RequestQueue(Cache cache, List<JsonParser> parsers) {
        mCache = cache;
        mParsers = parsers;
    }

    public <D> void add(final JsonRequest<D> request) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(request.getObserver(), request.perform(mCache, mParsers), null);
                } catch (Exception e) {
                    deliver(request.getObserver(), null, e);
                }
            }
        });
    }

    private <D> void deliver(final AsyncObserver<D, Throwable> observer, final D result, final Throwable error) {
        if (observer == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    observer.onSuccess(result);
                } else {
                    observer.onFailure(error);
                }
            }
        });
    }
}
