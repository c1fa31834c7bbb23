// Stand-in for the hybrid-app engine's UZModuleContext: one script call, with its JSON parameters,
// whose answers go to the script's callback (here: the Callback that the host gives).
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {
    public interface Callback {
        void answer(UZModuleContext call, JSONObject ret, JSONObject err);
    }

    private final JSONObject mParams;
    private final Activity mActivity;
    private Callback mCallback;

    public UZModuleContext(JSONObject params, Activity activity, Callback callback) {
        mParams = params;
        mActivity = activity;
        mCallback = callback;
    }

    public Context getContext() {
        return mActivity;
    }

    /** "widget://a/b" is the file a/b of the app's widget folder. */
    public String makeRealPath(String path) {
        String rest = path.replaceFirst("^widget://", "");
        return new File(new File(mActivity.getFilesDir(), "widget"), rest).getAbsolutePath();
    }

    public void success(JSONObject ret, boolean delete) {
        answer(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        answer(ret, err, delete);
    }

    /** A callback deleted by an answer hears nothing more. */
    private void answer(JSONObject ret, JSONObject err, boolean delete) {
        Callback callback = mCallback;
        if (delete) {
            mCallback = null;
        }
        if (callback != null) {
            callback.answer(this, ret, err);
        }
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mParams.optBoolean(name, fallback);
    }

    public int optInt(String name, int fallback) {
        return mParams.optInt(name, fallback);
    }

    public long optLong(String name, long fallback) {
        return mParams.optLong(name, fallback);
    }

    public double optDouble(String name) {
        return mParams.optDouble(name);
    }

    public double optDouble(String name, double fallback) {
        return mParams.optDouble(name, fallback);
    }

    public String optString(String name) {
        return mParams.optString(name);
    }

    public String optString(String name, String fallback) {
        return mParams.optString(name, fallback);
    }

    public JSONObject optJSONObject(String name) {
        return mParams.optJSONObject(name);
    }

    public JSONArray optJSONArray(String name) {
        return mParams.optJSONArray(name);
    }
}
