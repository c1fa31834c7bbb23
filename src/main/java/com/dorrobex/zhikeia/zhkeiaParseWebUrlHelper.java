/*
 * A shared instance drives one WebView. init enables JavaScript and DOM storage and installs a
 * client that forwards each loaded resource URL to the listener with code 0. When a page finishes,
 * a delayed mFinish runnable is rescheduled; after mTimeout ms it reports code 1 with the page
 * URL. A main-frame error cancels that runnable and reports onError instead. startParse needs init
 * first, since it loads into the WebView stored there.
 */
package com.dorrobex.zhikeia;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads a page in a WebView and reports every URL that the page loads; once the page has finished
 * and the timeout has passed, the parse ends.
 */
public class zhkeiaParseWebUrlHelper {
    /** The default wait in ms once the page has finished. */
    public static int mTimeOutAfterfinish = 5000;
    private static zhkeiaParseWebUrlHelper instance;

    /**
     * Bound to the main looper, so the finish callback runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebView mWebView;
    private String mUrl;
    private int mTimeout;
    private OnParseWebUrlListener mListener;

    private final Runnable mFinish = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFindUrl(1, mUrl, mUrl);
            }
        }
    };

    public static synchronized zhkeiaParseWebUrlHelper getInstance() {
        if (instance == null) {
            instance = new zhkeiaParseWebUrlHelper();
        }
        return instance;
    }

    public zhkeiaParseWebUrlHelper init(Activity activity, String url, WebView webView, int timeout) {
        // Cancels a finish still pending from an earlier parse, so it cannot fire for the new URL.
        mHandler.removeCallbacks(mFinish);
        mUrl = url;
        mWebView = webView;
        mTimeout = timeout;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                if (mListener != null) {
                    mListener.onFindUrl(0, mUrl, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mHandler.removeCallbacks(mFinish);
                // Each finish restarts the wait: two finishes 1000 ms apart with a 5000 ms timeout
                // give code 1 at 6000 ms after the first.
                mHandler.postDelayed(mFinish, mTimeout);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on sub-resources are ignored; only a failing main page ends the parse
                // with onError.
                if (request.isForMainFrame()) {
                    mHandler.removeCallbacks(mFinish);
                    if (mListener != null) {
                        mListener.onError(String.valueOf(error.getDescription()));
                    }
                }
            }
        });
        return this;
    }

    public void setOnParseListener(OnParseWebUrlListener listener) {
        mListener = listener;
    }

    public void setLoadUrl(String url) {
        // Only replaces the URL for the next startParse; nothing is loaded here.
        mUrl = url;
    }

    public void startParse() {
        mHandler.removeCallbacks(mFinish);
        mWebView.loadUrl(mUrl);
    }

    public interface OnParseWebUrlListener {
        void onFindUrl(int code, String tag, String url);

        void onError(String msg);
    }
}
