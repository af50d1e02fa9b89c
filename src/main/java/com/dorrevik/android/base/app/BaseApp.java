package com.dorrevik.android.base.app;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The application base: the request queue and bitmap loader, built from the subclass's hooks,
 * and sizes scaled from a 720-pixel-wide portrait layout.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseApp extends Application {

    /** The screen width, in pixels, that the app's sizes are laid out for. */
    private static final float BASE_WIDTH = 720f;

    private Cache mApiCache;
    private Cache mBitmapCache;
    private RequestQueue mRequestQueue;
    private BitmapLoader mBitmapLoader;

    protected abstract List<BasedUriParser> getBasedUriParsers();

    /** The reply parsers of the request queue; null for none. */
    protected abstract List<JsonParser> getJsonParsers();

    protected abstract List<DbCursorParser> getDbCursorParsers();

    /** The cache of the request queue. */
    protected abstract Cache newInstanceApiCache();

    /** The disk cache of the bitmap loader. */
    protected abstract Cache newInstanceBitmapCache();

    protected abstract String getChannelId();

    protected abstract String getKey();

    /** Reply bodies, in the cache folder's "api" folder. */
    public synchronized Cache getDefaultApiCache() {
        if (mApiCache == null) {
            mApiCache = new Cache(new File(getCacheDir(), "api"));
        }
        return mApiCache;
    }

    /** Images, in the cache folder's "bitmap" folder. */
    public synchronized Cache getDefaultBitmapCache() {
        if (mBitmapCache == null) {
            mBitmapCache = new Cache(new File(getCacheDir(), "bitmap"));
        }
        return mBitmapCache;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(newInstanceApiCache(), getJsonParsers());
        }
        return mRequestQueue;
    }

    public synchronized BitmapLoader getBitmapLoader() {
        if (mBitmapLoader == null) {
            mBitmapLoader = new BitmapLoader(newInstanceBitmapCache());
        }
        return mBitmapLoader;
    }

    /**
     * A length laid out for a 720-pixel-wide portrait screen, scaled to this screen's short side.
     */
    public int getIntForScalX(int value) {
        return Math.round(value * getShortSide() / BASE_WIDTH);
    }

    /**
     * The scaled length of getIntForScalX as a text size in sp.
     */
    public int getTextSize(int value) {
        return Math.round(value * getShortSide() / BASE_WIDTH
                / getResources().getDisplayMetrics().scaledDensity);
    }

    private int getShortSide() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * True in portrait.
     */
    public boolean isProt() {
        return getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The client's identity, "<channel id>_<version code>" URL-encoded, sent as the HTTP header
     * HEAD and on the feedback page's URL.
     */
    public String getHeadValue() {
        int versionCode = 0;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            return URLEncoder.encode(getChannelId() + "_" + versionCode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return getChannelId() + "_" + versionCode;
        }
    }
}
