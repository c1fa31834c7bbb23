/*
 * Turns the optional "rect" object of a module call into pixel values for placing a view,
 * converting each dp number with UZUtility.dipToPix. Every accessor reads the rect from the
 * context again, so each call reflects the current params.
 */
package com.dorrobex.module.tiny.util;

import android.content.Context;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import org.json.JSONObject;

/**
 * Reads a call's "rect" (dp) as pixels; missing x and y are 0, a missing w or h fills the window.
 */
public class JsParamsUtil {
    private static JsParamsUtil instance;

    /**
     * Creates the shared instance lazily; synchronized so two threads cannot each create one.
     */
    public static synchronized JsParamsUtil getInstance() {
        if (instance == null) {
            instance = new JsParamsUtil();
        }
        return instance;
    }

    public int x(UZModuleContext ctx) {
        return UZUtility.dipToPix(rect(ctx).optInt("x", 0));
    }

    public int y(UZModuleContext ctx) {
        return UZUtility.dipToPix(rect(ctx).optInt("y", 0));
    }

    public int w(UZModuleContext ctx, Context context) {
        JSONObject rect = rect(ctx);
        // Uses has() rather than an optInt default, so an explicit w of 0 gives 0 px while an
        // absent w gives the full display width in pixels.
        return rect.has("w") ? UZUtility.dipToPix(rect.optInt("w")) : context.getResources().getDisplayMetrics().widthPixels;
    }

    public int h(UZModuleContext ctx, Context context) {
        JSONObject rect = rect(ctx);
        return rect.has("h") ? UZUtility.dipToPix(rect.optInt("h")) : context.getResources().getDisplayMetrics().heightPixels;
    }

    private JSONObject rect(UZModuleContext ctx) {
        JSONObject rect = ctx.optJSONObject("rect");
        // A missing rect, or one that is not an object, becomes an empty object so the accessors
        // need no null check.
        return rect == null ? new JSONObject() : rect;
    }
}
