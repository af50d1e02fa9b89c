/*
 * Shows the feedback web page full screen in a WebView with JavaScript on and caching off, passing
 * the app's HEAD value as a url parameter. Every link opens inside the same WebView, and only
 * links to the feedback page's host get the HEAD value added.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;

public class FeedbackActivity extends BaseActivity {
    public static final String TAG = "FeedbackActivity";
    private String mHeaders;
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lp);
        setContentView(mWebView);

        mHeaders = XArcadeApp.get().getHeadValue();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // keep every page inside this WebView; pages on the feedback host carry the HEAD value
                if (isFeedbackHost(url)) {
                    // The HEAD value is appended as "?HEAD=", or as "&HEAD=" to a url that already
                    // has a query.
                    mWebView.loadUrl(url + (url.contains("?") ? "&" : "?") + "HEAD=" + mHeaders);
                } else {
                    mWebView.loadUrl(url);
                }
                // Returning true tells the WebView that this method handled the url, so only the
                // loadUrl calls above navigate.
                return true;
            }
        });
        mWebView.loadUrl(UriUtil.getFeedbackUrl() + "?HEAD=" + mHeaders);
    }

    /**
     * Hosts are compared ignoring case; a url with no host, such as a javascript: link, gets null
     * and is never treated as the feedback host.
     */
    private boolean isFeedbackHost(String url) {
        String host = Uri.parse(url).getHost();
        String feedbackHost = Uri.parse(UriUtil.getFeedbackUrl()).getHost();
        return host != null && host.equalsIgnoreCase(feedbackHost);
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen with the app each time it comes to the front.
        XArcadeApp.get().setCurrentActivity(this);
    }
}
