/*
 * Loads a paginated list of ResTO items on top of ListLoader. makeRequest turns a uri string into
 * a ModelRequest with the app as its context and this loader as its observer, so results come back
 * to the loader. When post parameters were given, the same map is added to every request it
 * builds.
 */
package com.dorrevik.xarcade.jietoulanqiu.data.model;

import android.net.Uri;

import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.android.base.data.extra.JsonRequest;
import com.dorrevik.android.base.data.model.ListLoader;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.ResTO;

import java.util.List;
import java.util.Map;

public class ResourcePaginatedList extends ListLoader<ResTO> {
    
    private Map<String, String> params;
    
    public ResourcePaginatedList(RequestQueue queue, Uri firstPageUri) {
        super(queue, firstPageUri);
    }

    /**
     * Leaves params null, so the requests built here carry no post parameters.
     */
    public ResourcePaginatedList(Uri firstPageUri, boolean autoLoadNextPage) {
        super(XArcadeApp.get().getRequestQueue(), firstPageUri, autoLoadNextPage);
    }

    public ResourcePaginatedList(Uri firstPageUri,Map<String, String> postParams, boolean autoLoadNextPage) {
        super(XArcadeApp.get().getRequestQueue(), firstPageUri, autoLoadNextPage);
        this.params = postParams;
    }
    
    @Override
    protected JsonRequest<List<ResTO>> makeRequest(String uriString) {
        ModelRequest<List<ResTO>> request = new ModelRequest<List<ResTO>>(XArcadeApp.get(), Uri.parse(uriString), this);
        if(params != null && !params.isEmpty()){
            request.addPostParams(params);
        }
        return request;
    }

}
