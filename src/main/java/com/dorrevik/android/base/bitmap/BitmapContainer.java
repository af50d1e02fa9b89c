package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;

/**
 * A bitmap for a url: the loaded one, or the default while it loads (null after a failed load).
 */
public class BitmapContainer {

    private final Bitmap mBitmap;
    private final String mUrl;

    public BitmapContainer(Bitmap bitmap, String url) {
        mBitmap = bitmap;
        mUrl = url;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public String getUrl() {
        return mUrl;
    }
}
