/*
 * Runs a script-callable module that places a native WebView in the current window and reports the
 * video URLs found in the pages it loads. ia reads a rect and style options, closes any earlier
 * view, inflates a new WebView and inserts it. It then re-initialises the shared parse helper with
 * that view, the URL and the timeout, and registers a listener. The listener sends each found URL
 * whose text contains one of the extensions in regs back through the stored module context.
 * loadUrl reuses that helper, closeView removes the view, and the history methods act on the view,
 * so ia must run before any of them has an effect.
 */
package com.dorrobex.zhikeia;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class zhikeiaWebView extends UZModule {
    /**
     * Receives every later parse result; both ia and loadUrl replace it, so results go to
     * whichever of those two calls ran last.
     */
    private UZModuleContext mUZModuleContext;
    /**
     * Null before ia and after closeView; closeView and both history methods do nothing while it
     * is null.
     */
    private WebView mWebView;
    private String[] regs;
    /**
     * Set only by ia, so loadUrl does nothing until ia has run once.
     */
    private zhkeiaParseWebUrlHelper mParseWebUrlHelper;

    public zhikeiaWebView(UZWebView webView) {
        super(webView);
        // Extensions that mark a found URL as a video stream
        this.regs = new String[]{".m3u8", ".mp4", ".flv", ".avi", ".rm", ".rmvb", ".wmv", ".mov", ".mtv", ".3gp", ".amv", ".mpg"};
    }

    /**
     * Ends by replying with result 3 and keepalive on, whether or not parsing started, so the same
     * callback can still receive the URL results that the listener sends later.
     */
    public void jsmethod_ia(UZModuleContext moduleContext) {
        this.mUZModuleContext = moduleContext;
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        String fixedOn = moduleContext.optString("fixedOn");
        String browserBg = moduleContext.optString("browserBg");
        // Defaults to true when the option is absent; the value is passed straight to
        // insertViewToCurWindow.
        boolean fixed = moduleContext.optBoolean("fixed", true);
        String mUrl = moduleContext.optString("url");
        // With no timeout option, the helper's own mTimeOutAfterfinish constant is used.
        int timeout = moduleContext.optInt("timeout", zhkeiaParseWebUrlHelper.mTimeOutAfterfinish);
        JSONObject rectObj = moduleContext.optJSONObject("rect");
        if (rectObj != null) {
            x = rectObj.optInt("x", 0);
            y = rectObj.optInt("y", 0);
            w = rectObj.optInt("w", 0);
            h = rectObj.optInt("h", 0);
        }
        // A zero width or height stays zero, so the caller must pass rect with w and h for the
        // view to show.
        // The rect maps straight to pixels: x and y become left and top margins, w and h the
        // layout size.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
        rlp.leftMargin = x;
        rlp.topMargin = y;
        Log.e("bay", "=========currentThread======" + Thread.currentThread().getName());
        Log.e("bay", "=========x======" + x);
        Log.e("bay", "=========y======" + y);
        Log.e("bay", "=========w======" + w);
        Log.e("bay", "=========h======" + h);
        Log.e("bay", "=========fixedOn======" + fixedOn);
        Log.e("bay", "=========browserBg======" + browserBg);
        Log.e("bay", "=========fixed======" + fixed);
        Log.e("bay", "=========mUrl======" + mUrl);
        Log.e("bay", "=========timeout======" + timeout);
        // A view left open by an earlier ia is closed first, so only one is ever in the window.
        jsmethod_closeView(moduleContext);
        // The inflated layout's root must be a WebView, or this cast throws ClassCastException.
        this.mWebView = (WebView) LayoutInflater.from(moduleContext.getContext()).inflate(UZResourcesIDFinder.getResLayoutID("androidbrowser_layout_mengwebview"), null);
        Log.e("bay", "=========mWebView======" + this.mWebView);
        // A null or empty fixedOn is passed on as "", so insertViewToCurWindow never sees null
        // here.
        if (TextUtils.isEmpty(fixedOn)) {
            insertViewToCurWindow(this.mWebView, rlp, "", fixed);
            Log.e("bay", "=========11111111111111111111======");
        } else {
            insertViewToCurWindow(this.mWebView, rlp, fixedOn, fixed);
            Log.e("bay", "=========222222222222222222222======");
        }
        if (!TextUtils.isEmpty(browserBg)) {
            // An unrecognised color such as "red1" is ignored and the default background kept.
            try {
                this.mWebView.setBackgroundColor(Color.parseColor(browserBg));
            } catch (IllegalArgumentException ignored) {
            }
            Log.e("bay", "=========333333333333333333======");
        }
        // The helper comes from a shared getInstance(), so a second call to ia re-inits the same
        // parser with the new WebView and URL.
        this.mParseWebUrlHelper = zhkeiaParseWebUrlHelper.getInstance().init((Activity) moduleContext.getContext(), mUrl, this.mWebView, timeout);
        Log.e("bay", "=========44444444444444444444444======");
        this.mParseWebUrlHelper.setOnParseListener(new zhkeiaParseWebUrlHelper.OnParseWebUrlListener() {
            @Override
            public void onFindUrl(int code, String tag, String url) {
                Log.d("bay", String.valueOf(code) + "  " + tag);
                // Code 0 carries a candidate URL, and code 1 sends tag back as MainUrl with result
                // 2; any other code is dropped without a reply.
                if (code == 0) {
                    Log.d("bay", "videoUrl\ufffd\ufffd\ufffd " + url);
                    for (int i = 0; i < zhikeiaWebView.this.regs.length; i++) {
                        if (url.contains(zhikeiaWebView.this.regs[i])) {
                            Log.d("bay", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd " + url);
                            JSONObject object = new JSONObject();
                            try {
                                object.put("url", url);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Success is sent with false so the callback stays live, and it fires
                            // once per URL, even one holding both ".rm" and ".rmvb".
                            zhikeiaWebView.this.mUZModuleContext.success(object, false);
                            break;
                        }
                    }
                } else if (code == 1) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("result", 2);
                        object.put("MainUrl", tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    zhikeiaWebView.this.mUZModuleContext.success(object, false);
                }
            }

            @Override
            public void onError(String msg) {
                // Posted to the UI thread and sent with result 2 and keepalive on, to the context
                // of the latest ia or loadUrl call.
                zhikeiaWebView.this.runOnUi(zhikeiaWebView.this.mUZModuleContext, zhikeiaWebView.this.getResultJson(2, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), false);
            }
        });
        // With an empty URL, the helper is set up but not started, and a later loadUrl can start
        // it.
        if (!TextUtils.isEmpty(mUrl)) {
            this.mParseWebUrlHelper.startParse();
            Log.e("bay", "=========5555555555555555555======");
        }
        JSONObject ret = new JSONObject();
        try {
            ret.put("result", 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret, false);
    }

    /**
     * Loading is stopped before the view is removed. Clearing the field makes repeat calls no-ops,
     * and the passed context is never used or answered.
     */
    public void jsmethod_closeView(UZModuleContext moduleContext) {
        if (this.mWebView != null) {
            this.mWebView.stopLoading();
            removeViewFromCurWindow(this.mWebView);
            this.mWebView = null;
        }
    }

    /**
     * Points the result callbacks at this call's context before the shared helper starts on the
     * new URL.
     */
    public void jsmethod_loadUrl(UZModuleContext moduleContext) {
        this.mUZModuleContext = moduleContext;
        String mUrl = moduleContext.optString("url");
        // Reuses the helper built by ia; before ia there is none, and nothing is loaded.
        if (this.mParseWebUrlHelper != null) {
            this.mParseWebUrlHelper.setLoadUrl(mUrl);
            this.mParseWebUrlHelper.startParse();
        }
    }

    /**
     * Replies with result 1 after going back, or 0 when there is no history. No reply is sent when
     * no view exists.
     */
    public void jsmethod_historyBack(UZModuleContext moduleContext) {
        if (this.mWebView != null) {
            if (this.mWebView.canGoBack()) {
                this.mWebView.goBack();
                runOnUi(moduleContext, getResultJson(1, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), false);
                return;
            }
            runOnUi(moduleContext, getResultJson(0, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), false);
        }
    }

    /**
     * Same contract as historyBack: result 1 after moving forward, 0 when there is nothing ahead,
     * and no reply without a view.
     */
    public void jsmethod_historyForward(UZModuleContext moduleContext) {
        if (this.mWebView != null) {
            if (this.mWebView.canGoForward()) {
                this.mWebView.goForward();
                runOnUi(moduleContext, getResultJson(1, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), false);
                return;
            }
            runOnUi(moduleContext, getResultJson(0, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"), false);
        }
    }

    /**
     * Sends the reply from the UI thread; a null context makes the posted task a no-op.
     */
    private void runOnUi(final UZModuleContext moduleContext, final JSONObject obj, final boolean deleJS) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (moduleContext != null) {
                    moduleContext.success(obj, deleJS);
                }
            }
        });
    }

    /**
     * Returns the object even when a put fails, in which case it may hold only the fields added
     * before the failure.
     */
    private JSONObject getResultJson(int result, String msg) {
        JSONObject object = new JSONObject();
        try {
            object.put("result", result);
            object.put("msg", msg);
            return object;
        } catch (JSONException e) {
            e.printStackTrace();
            return object;
        }
    }
}
