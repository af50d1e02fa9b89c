package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;

/**
 * A bitmap for a url: the loaded one, or the default while it loads (null after a failed load).
 */
public class BitmapContainer {

    private final Bitmap mBitmap;

    public BitmapContainer(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
}
