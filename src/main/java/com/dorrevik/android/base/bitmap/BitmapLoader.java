package com.dorrevik.android.base.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.util.HttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Bitmaps by url: from memory, from the disk cache (entries never expire), else over HTTP.
 */
public class BitmapLoader {

    private static final int TIMEOUT_MS = 10000;

    private final Cache mCache;
    private final LruCache<String, Bitmap> mMemory;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public BitmapLoader(Cache cache) {
        mCache = cache;
        // an eighth of the heap, in kB
        mMemory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    /**
     * A cached bitmap is in the returned container at once and the callback is not called.
     * Otherwise the container holds defaultBitmap, the image is fetched in the background, and
     * callback.onResponse gets it on the main thread. A null url gives defaultBitmap only.
     *
     * @param cacheOnDisk store the fetched image in the disk cache too
     */
    public BitmapContainer get(final String url, Bitmap defaultBitmap,
            final BitmapLoadedCallback callback, final boolean cacheOnDisk) {
        if (TextUtils.isEmpty(url)) {
            return new BitmapContainer(defaultBitmap);
        }
        Bitmap bitmap = mMemory.get(url);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = decode(mCache.get(url, true));
            if (bitmap != null) {
                mMemory.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            return new BitmapContainer(bitmap);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    byte[] data = HttpUtil.request(HttpUtil.encodeUrl(url), null, null, TIMEOUT_MS);
                    loaded = decode(data);
                    if (loaded != null) {
                        mMemory.put(url, loaded);
                        if (cacheOnDisk) {
                            mCache.put(url, data);
                        }
                    }
                } catch (Exception e) {
                    loaded = null;
                }
                final BitmapContainer container = new BitmapContainer(loaded);
                if (callback != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(container);
                        }
                    });
                }
            }
        });
        return new BitmapContainer(defaultBitmap);
    }

    private static Bitmap decode(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
