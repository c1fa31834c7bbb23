// Stand-in for the hybrid-app engine's UZResourcesIDFinder: finds the app's resource ids by name.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZResourcesIDFinder {
    /** The app, set when the engine opens a window. */
    public static Context sContext;

    public static int getResDrawableID(String name) {
        return find(name, "drawable");
    }

    public static int getResLayoutID(String name) {
        return find(name, "layout");
    }

    private static int find(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }
}
