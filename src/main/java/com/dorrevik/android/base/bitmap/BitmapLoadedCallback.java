package com.dorrevik.android.base.bitmap;

/**
 * Told on the main thread when a bitmap that was not cached has been fetched.
 */
public abstract class BitmapLoadedCallback {

    protected final BitmapLoader mBitmapLoader;
    protected final String mUrl;
    protected final Object mTag;

    public BitmapLoadedCallback(BitmapLoader bitmapLoader, String url, Object tag) {
        mBitmapLoader = bitmapLoader;
        mUrl = url;
        mTag = tag;
    }

    /**
     * The container holds the fetched bitmap, or null when the fetch or decoding failed.
     */
    public abstract void onResponse(BitmapContainer bitmapContainer);
}
