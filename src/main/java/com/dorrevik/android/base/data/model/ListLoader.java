package com.dorrevik.android.base.data.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded page by page: each reply's NEXT is the next page's uri, empty on the last page.
 * The requests made by makeRequest must report to this loader. All calls on the main thread.
 */
public abstract class ListLoader<T> implements AsyncObserver<List<T>, Throwable> {

    /**
     * Told when the items or the loading state change.
     */
    public interface OnChangeListener {
        void onChanged();
    }

    protected final RequestQueue mQueue;
    private final String mFirstPageUri;
    private final boolean mAutoLoadNextPage;
    private final List<T> mItems = new ArrayList<T>();
    /** The page to load next (the failed one after a failure), null when there are no more. */
    private String mNextUri;
    private JsonRequest<List<T>> mRequest;
    private boolean mLoading = false;
    private boolean mFailed = false;
    private OnChangeListener mOnChangeListener;

    public ListLoader(RequestQueue queue, Uri firstPageUri) {
        this(queue, firstPageUri, true);
    }

    public ListLoader(RequestQueue queue, Uri firstPageUri, boolean autoLoadNextPage) {
        mQueue = queue;
        mFirstPageUri = firstPageUri.toString();
        mAutoLoadNextPage = autoLoadNextPage;
        mNextUri = mFirstPageUri;
    }

    /**
     * The request for one page, with this loader as its observer.
     */
    protected abstract JsonRequest<List<T>> makeRequest(String uri);

    /**
     * Drops the items and loads the first page.
     */
    public void startLoadItems() {
        mItems.clear();
        mNextUri = mFirstPageUri;
        load();
        notifyChanged();
    }

    /**
     * Loads the next page, or the failed page again after a failure; does nothing while loading
     * or when there are no more pages.
     */
    public void loadNextPage() {
        if (!mLoading && mNextUri != null) {
            boolean wasFailed = mFailed;
            load();
            if (wasFailed) {
                notifyChanged();
            }
        }
    }

    private void load() {
        mLoading = true;
        mFailed = false;
        mRequest = makeRequest(mNextUri);
        mQueue.add(mRequest);
    }

    @Override
    public void onSuccess(List<T> result) {
        mLoading = false;
        String next = mRequest == null ? null : mRequest.getNext();
        mNextUri = TextUtils.isEmpty(next) ? null : next;
        if (result != null) {
            mItems.addAll(result);
        }
        notifyChanged();
    }

    @Override
    public void onFailure(Throwable e) {
        mLoading = false;
        mFailed = true;
        notifyChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    /**
     * The item at position, null outside the list.
     */
    public T getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean isFailed() {
        return mFailed;
    }

    /**
     * True until a page without NEXT has been loaded.
     */
    public boolean hasMore() {
        return mNextUri != null;
    }

    public boolean isAutoLoadNextPage() {
        return mAutoLoadNextPage;
    }

    public void setOnChangeListener(OnChangeListener l) {
        mOnChangeListener = l;
    }

    private void notifyChanged() {
        if (mOnChangeListener != null) {
            mOnChangeListener.onChanged();
        }
    }
}
