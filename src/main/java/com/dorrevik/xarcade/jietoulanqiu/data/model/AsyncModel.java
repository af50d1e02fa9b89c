/*
 * Runs one background request whose result goes to an AsyncCallback. The queue, uri and callback
 * are handed to BackgroundModel, and the copies kept here let makeRequest build a ModelRequest
 * from them. A non-empty params map, which only the second constructor sets, is attached to that
 * request as POST parameters.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.model;

import android.content.Context;
import android.net.Uri;

import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.BackgroundModel;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

import java.util.Map;

/**
 * 输出封装类
 */
public class AsyncModel<D> extends BackgroundModel<D> {

    private Context mContext;
    private Uri mUri;
    private AsyncCallback<D> mCallback;

    private Map<String, String> params;

    /**
     * Uses the caller's queue; the other two constructors take the app's shared queue instead.
     */
    public AsyncModel(Context context, RequestQueue queue, Uri uri, AsyncCallback<D> cb) {
        super(queue, uri, cb);
        mContext = context;
        mUri = uri;
        mCallback = cb;
    }

    public AsyncModel(Context context, Uri uri, Map<String, String> params, AsyncCallback<D> cb) {
        super(XArcadeApp.get().getRequestQueue(), uri, cb);
        this.params = params;
        mContext = context;
        mUri = uri;
        mCallback = cb;
    }
    

    public AsyncModel(Context context, Uri uri, AsyncCallback<D> cb) {
        super(XArcadeApp.get().getRequestQueue(), uri, cb);
        mContext = context;
        mUri = uri;
        mCallback = cb;
    }

    @Override
    protected JsonRequest<D> makeRequest() {
        ModelRequest<D> req = new ModelRequest<D>(mContext, mUri, mCallback);
        // A null or empty map adds nothing, so the request goes out without post parameters.
        if(params != null && !params.isEmpty()){
            req.addPostParams(params);
        }
        return req;
    }

}
