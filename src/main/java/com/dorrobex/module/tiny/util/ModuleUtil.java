/*
 * Converts the JSON "data" array of a module call into VideoInfoModel items, resolving widget
 * paths to real file paths, and turns a Bitmap into a Base64 PNG string that can be returned to
 * script.
 */
package com.dorrobex.module.tiny.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a call's "data" list and encodes screenshots.
 */
public class ModuleUtil {

    /** The on-demand list. */
    public static List<VideoInfoModel> getfixdList(UZModuleContext ctx) {
        return getList(ctx, false);
    }

    /** The live list. */
    public static List<VideoInfoModel> getfixzList(UZModuleContext ctx) {
        return getList(ctx, true);
    }

    private static List<VideoInfoModel> getList(UZModuleContext ctx, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        JSONArray data = ctx.optJSONArray("data");
        // A missing data array yields an empty list rather than null.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject v = data.optJSONObject(i);
            String url = v.optString("url", "");
            // URLs starting with widget are made absolute with makeRealPath; http and any other
            // URLs pass through unchanged.
            if (url.startsWith("widget")) {
                url = ctx.makeRealPath(url);
            }
            list.add(new VideoInfoModel(v.optString("title", ""), v.optString("thumb", ""), url, isLive,
                    v.optInt("screenScale", 0), v.optString("index", ""), v.optString("vid", ""), v.optString("uid", "")));
        }
        return list;
    }

    /** The bitmap as a PNG in Base64. */
    public static String base64String(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing a ByteArrayOutputStream leaves its buffer intact, so toByteArray still returns
        // the whole PNG.
        out.close();
        // NO_WRAP keeps the Base64 on one line, without the line breaks the default flags insert.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
