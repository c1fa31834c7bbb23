// Stand-in for the hybrid-app engine's wx module helper: the WeChat app id that the app declares.
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;

public class Util {
    /** The string resource wx_appid of the app. */
    public static String getAppId(Context context) {
        int id = context.getResources().getIdentifier("wx_appid", "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
