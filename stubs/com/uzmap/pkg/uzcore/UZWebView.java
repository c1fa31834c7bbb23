// Stand-in for the hybrid-app engine's UZWebView: the view of one engine window, made with an
// Activity. Here it is a plain FrameLayout that holds the window's page and the views modules insert.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.widget.FrameLayout;

public class UZWebView extends FrameLayout {
    private final Activity mActivity;

    public UZWebView(Activity activity) {
        super(activity);
        mActivity = activity;
        UZResourcesIDFinder.sContext = activity.getApplicationContext();
    }

    public Activity getActivity() {
        return mActivity;
    }
}
