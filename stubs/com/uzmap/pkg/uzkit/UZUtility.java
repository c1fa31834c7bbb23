// Stand-in for the hybrid-app engine's UZUtility: the app's cache folder, dp to px, local images.
package com.uzmap.pkg.uzkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class UZUtility {

    /** The app's external cache folder, ending in "/". */
    public static String getExternalCacheDir() {
        return app().getExternalCacheDir().getAbsolutePath() + "/";
    }

    public static int dipToPix(int dip) {
        return (int) (dip * app().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Bitmap getLocalImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    private static Context app() {
        return UZResourcesIDFinder.sContext;
    }
}
