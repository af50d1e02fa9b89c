package com.dorrevik.android.base.adapter;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.ListLoader;

import java.util.List;

/**
 * Shows a ListLoader's items and, below them, one footer row while more is coming (loading) or
 * after a failed page (error, with a retry button). Reaching the loading footer loads the next
 * page when the loader's autoLoadNextPage is on.
 */
public abstract class StatusbarAdapter<T> extends BaseAdapter {

    public enum FooterMode {
        NONE, LOADING, ERROR
    }

    protected ListLoader<T> mListLoader;
    /** Given to the error footer; loads the failed page again unless replaced. */
    protected View.OnClickListener mRetryClickListener;

    /**
     * The caller starts the loader (startLoadItems()).
     */
    public StatusbarAdapter(ListLoader<T> listLoader) {
        mListLoader = listLoader;
        mRetryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListLoader.loadNextPage();
            }
        };
        mListLoader.setOnChangeListener(new ListLoader.OnChangeListener() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads the list at uri with plain JsonRequests, starting at once.
     */
    public StatusbarAdapter(RequestQueue queue, Uri uri, boolean autoLoadNextPage) {
        this(StatusbarAdapter.<T>startListLoader(queue, uri, autoLoadNextPage));
    }

    /**
     * Started before the adapter listens, so no change reaches a subclass not yet built.
     */
    private static <T> ListLoader<T> startListLoader(RequestQueue queue, Uri uri, boolean autoLoadNextPage) {
        ListLoader<T> loader = new ListLoader<T>(queue, uri, autoLoadNextPage) {
            @Override
            protected JsonRequest<List<T>> makeRequest(String uriString) {
                return new JsonRequest<List<T>>(Uri.parse(uriString), this);
            }
        };
        loader.startLoadItems();
        return loader;
    }

    public FooterMode getFooterMode() {
        if (mListLoader.isFailed()) {
            return FooterMode.ERROR;
        }
        if (mListLoader.isLoading() || mListLoader.hasMore()) {
            return FooterMode.LOADING;
        }
        return FooterMode.NONE;
    }

    @Override
    public int getCount() {
        return mListLoader.getCount() + (getFooterMode() == FooterMode.NONE ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        return mListLoader.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The footer row is not an item: it can't be clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < mListLoader.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FooterMode mode = getFooterMode();
        if (mode == FooterMode.NONE || position < mListLoader.getCount()) {
            return bindView(position, convertView, parent);
        }
        if (mode == FooterMode.ERROR) {
            return getErrorFooterView(convertView, parent, mRetryClickListener);
        }
        if (mListLoader.isAutoLoadNextPage()) {
            mListLoader.loadNextPage();
        }
        return getLoadingFooterView(convertView, parent);
    }

    /**
     * Stops the loader's changes from reaching this adapter.
     */
    public void onDestroy() {
        mListLoader.setOnChangeListener(null);
    }

    protected abstract View bindView(int position, View convertView, ViewGroup parent);

    protected abstract View getLoadingFooterView(View convertView, ViewGroup parent);

    protected abstract View getErrorFooterView(View convertView, ViewGroup parent,
            View.OnClickListener retryListener);
}
