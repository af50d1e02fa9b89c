package com.dorrevik.android.base.data.extra;

import android.net.Uri;

import com.dorrevik.android.base.AsyncObserver;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.DefaultRetryPolicy;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.android.base.util.HttpUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for a reply {"CLZ": type, "DATA": object or array, "NEXT": uri}: the DATA is parsed by
 * the JsonParser whose getDataType() equals CLZ, giving one object, or a List for an array. Run it
 * through a RequestQueue.
 */
public class JsonRequest<D> {

    private final Uri mUri;
    private final AsyncObserver<D, Throwable> mObserver;
    private Map<String, String> mPostParams;
    private boolean mShouldCache = false;
    private boolean mIgnoreCacheExpiredTime = false;
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(
            DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    private volatile String mNext;

    public JsonRequest(Uri uri, AsyncObserver<D, Throwable> observer) {
        mUri = uri;
        mObserver = observer;
    }

    public Uri getUri() {
        return mUri;
    }

    /**
     * The address requested; the uri's text unless overridden. Characters a URL may not carry are
     * percent-encoded when it is sent.
     */
    public String getUrl() {
        return mUri.toString();
    }

    /**
     * Headers sent with the request; none unless overridden.
     */
    public Map<String, String> getHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * With post params the request is a form POST (UTF-8), else a GET.
     */
    public void addPostParams(Map<String, String> params) {
        if (mPostParams == null) {
            mPostParams = new HashMap<String, String>();
        }
        mPostParams.putAll(params);
    }

    /**
     * With true, a GET stores each successful body, and when the network fails it is answered
     * from the stored body if that has not expired. POST replies are never cached.
     */
    public void setShouldCache(boolean shouldCache) {
        mShouldCache = shouldCache;
    }

    /**
     * When the network fails, answer from the stored body even if it has expired.
     */
    public void setIgnoreCacheExpiredTime(boolean ignore) {
        mIgnoreCacheExpiredTime = ignore;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    /**
     * Names the kind of request in error messages.
     */
    public String getBaseClazz() {
        return getClass().getSimpleName();
    }

    public AsyncObserver<D, Throwable> getObserver() {
        return mObserver;
    }

    /**
     * The reply's NEXT (the next page's uri), "" on the last page or when the reply has none;
     * null until a reply has been parsed. Set before the observer is called.
     */
    public String getNext() {
        return mNext;
    }

    /**
     * Fetches (with retries), falls back to the cache, parses; called by the RequestQueue off
     * the main thread.
     */
    @SuppressWarnings("rawtypes")
    public D perform(Cache cache, List<JsonParser> parsers) throws Exception {
        String url = HttpUtil.encodeUrl(getUrl());
        boolean useCache = mShouldCache && cache != null && mPostParams == null;
        byte[] body;
        boolean fromNetwork = true;
        try {
            body = fetch(url);
        } catch (IOException e) {
            body = useCache ? cache.get(url, mIgnoreCacheExpiredTime) : null;
            if (body == null) {
                throw e;
            }
            fromNetwork = false;
        }
        D result = parse(new String(body, StandardCharsets.UTF_8), parsers);
        if (useCache && fromNetwork) {
            cache.put(url, body);
        }
        return result;
    }

    private byte[] fetch(String url) throws IOException {
        Map<String, String> headers = getHeaders();
        int timeout = mRetryPolicy.getTimeoutMs();
        for (int retry = 0; ; retry++) {
            try {
                return HttpUtil.request(url, headers, mPostParams, timeout);
            } catch (IOException e) {
                if (retry >= mRetryPolicy.getMaxRetries()) {
                    throw new IOException(getBaseClazz() + " failed: " + url, e);
                }
                timeout = (int) (timeout * mRetryPolicy.getBackoffMultiplier());
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private D parse(String body, List<JsonParser> parsers) throws ParserException {
        try {
            JSONObject reply = new JSONObject(body);
            String clz = reply.optString("CLZ");
            JsonParser parser = null;
            if (parsers != null) {
                for (JsonParser p : parsers) {
                    if (clz.equals(p.getDataType())) {
                        parser = p;
                        break;
                    }
                }
            }
            if (parser == null) {
                throw new ParserException("No JsonParser for CLZ \"" + clz + "\"");
            }
            Object data = reply.opt("DATA");
            D result;
            if (data instanceof JSONArray) {
                JSONArray arr = (JSONArray) data;
                List<Object> list = new ArrayList<Object>(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    list.add(parser.parseObject(arr.getJSONObject(i)));
                }
                result = (D) list;
            } else if (data instanceof JSONObject) {
                result = (D) parser.parseObject((JSONObject) data);
            } else {
                throw new ParserException("DATA is neither an object nor an array");
            }
            mNext = reply.isNull("NEXT") ? "" : reply.optString("NEXT");
            return result;
        } catch (JSONException e) {
            throw new ParserException("Bad reply: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new ParserException("Bad reply: " + e, e);
        }
    }
}
