package com.dorrevik.android.base.bitmap;

/**
 * Told on the main thread when a bitmap that was not cached has been fetched.
 */
public abstract class BitmapLoadedCallback {

    /**
     * The loader and url name the request for the reader; callers pass null as the tag.
     */
    public BitmapLoadedCallback(BitmapLoader bitmapLoader, String url, Object tag) {
    }

    /**
     * The container holds the fetched bitmap, or null when the fetch or decoding failed.
     */
    public abstract void onResponse(BitmapContainer bitmapContainer);
}
