/*
 * Configures the JSON requests used by the data models: each instance is built with caching
 * switched on and a fixed retry policy. When the url is read, a uri without a scheme is resolved
 * against UriUtil.BASE_URI, and every request sends one HEAD header whose value comes from the
 * app.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.DefaultRetryPolicy;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class ModelRequest<D> extends JsonRequest<D> {
    public ModelRequest(Context context, Uri uri, AsyncObserver<D, Throwable> cb) {
        super(uri, cb);

        setShouldCache(true);
        setIgnoreCacheExpiredTime(true);
        setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
    }

    @Override
    public String getUrl() {
        Uri uri = getUri();
        // A relative uri such as "game/list" has no scheme and is appended as a path to BASE_URI;
        // a uri that has a scheme is returned unchanged.
        if (TextUtils.isEmpty(uri.getScheme())) {
            return Uri.withAppendedPath(Uri.parse(UriUtil.BASE_URI), uri.toString()).toString();
        } else {
            return uri.toString();
        }
    }

    /**
     * http请求头设置
     */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("HEAD", XArcadeApp.get().getHeadValue());
        return headers;
    }

    @Override
    public final String getBaseClazz() {
        return JsonRequest.class.getSimpleName();
    }
}
