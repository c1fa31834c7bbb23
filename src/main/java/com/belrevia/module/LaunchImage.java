/*
 * Exposes two script-callable methods that turn the app's splash drawable into a PNG file in the
 * external cache and report its path through the module context callbacks. jsmethod_get reuses an
 * existing file unless debug is set, and jsmethod_clearCache deletes the cached file and can write
 * it again. Both write paths run getLaunchImage, then isFolderExists to make the parent directory,
 * then saveBitmap. A missing drawable or failed write gives status false with error code 1.
 */
package com.belrevia.module;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchImage extends UZModule {

    public LaunchImage(UZWebView webView) {
        super(webView);
    }

    /**
     * Saves the splash image as PNG in the external cache dir and returns its path.
     * Param "debug": always save a fresh copy under a timestamped name.
     *
     * @param moduleContext UZModuleContext
     */
    public void jsmethod_get(UZModuleContext moduleContext) throws JSONException {
        boolean param_debug = moduleContext.optBoolean("debug", false);

        String imgSaveName = "LaunchImage";
        // With debug the name gains the current milliseconds, so the existence check below is
        // skipped and each call leaves another file, such as LaunchImage_<millis>.png.
        if (param_debug) imgSaveName += "_" + System.currentTimeMillis();

        // The name and .png suffix are appended straight to the cache directory string, with no
        // separator added here.
        String imgSavePath = UZUtility.getExternalCacheDir() + imgSaveName + ".png";

        Log.d("TingShu", "图片保存路径：" + imgSavePath);

        // Reuse path: when the file is already there, nothing is decoded and its path is returned
        // at once.
        if (!param_debug && fileIsExists(imgSavePath)) {

            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("src", imgSavePath);
                moduleContext.success(ret, false);
            } catch (JSONException e) {
            }
        } else {
            // May be null if the drawable is not found; saveBitmap then returns false and the
            // error branch runs.
            Bitmap bitmap = getLaunchImage(moduleContext);
            // The && short-circuits, so saveBitmap is not reached when the parent directory cannot
            // be created.
            if (isFolderExists(imgSavePath) && saveBitmap(imgSavePath, bitmap)) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("src", imgSavePath);
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                }
            } else {
                // Failure reply pairs status false and an empty src with an error object holding
                // code 1.
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    ret.put("src", "");
                    err.put("code", 1);
                    err.put("msg", "获取失败");
                    moduleContext.error(ret, err, false);
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Deletes the cached splash image.
     * Param "reGet": save it again and return the new path.
     *
     * @param moduleContext UZModuleContext
     */
    public void jsmethod_clearCache(UZModuleContext moduleContext) throws JSONException {
        boolean param_reGet = moduleContext.optBoolean("reGet", false);

        String imgSaveName = "LaunchImage";
        // Here the path is built with an explicit "/" between the cache directory and the file
        // name.
        String imgSavePath = UZUtility.getExternalCacheDir() + "/" + imgSaveName + ".png";
        Log.d("TingShu", "图片保存路径：" + imgSavePath);

        // Runs whether or not reGet is set; its result is ignored, so a missing file is not an
        // error.
        deleteFile(imgSavePath);

        if (param_reGet) {
            Bitmap bitmap = getLaunchImage(moduleContext);
            if (isFolderExists(imgSavePath) && saveBitmap(imgSavePath, bitmap)) {
                JSONObject ret = new JSONObject();
                try {
                    ret.put("status", true);
                    ret.put("src", imgSavePath);
                    moduleContext.success(ret, false);
                } catch (JSONException e) {
                }
            } else {
                JSONObject ret = new JSONObject();
                JSONObject err = new JSONObject();
                try {
                    ret.put("status", false);
                    ret.put("src", "");
                    err.put("code", 1);
                    err.put("msg", "获取失败");
                    moduleContext.error(ret, err, false);
                } catch (JSONException e) {
                }
            }
        } else {
            // Clearing alone still reports success, with an empty src because no file remains.
            JSONObject ret = new JSONObject();
            try {
                ret.put("status", true);
                ret.put("src", "");
                moduleContext.success(ret, false);
            } catch (JSONException e) {
            }
        }
    }

    Bitmap getLaunchImage(UZModuleContext moduleContext) {
        Bitmap bitmap = null;
        // The drawable is looked up by name; an id of zero or less means none was found, so null
        // is returned.
        int id = UZResourcesIDFinder.getResDrawableID("uz_splash_bg");
        if (id > 0) {
            Resources res = moduleContext.getContext().getResources();
            bitmap = BitmapFactory.decodeResource(res, id);
        }
        return bitmap;
    }

    boolean saveBitmap(String savePath, Bitmap bitmap) {
        File file = new File(savePath);
        // The old file is removed before the null check, so a null bitmap still deletes any
        // earlier copy and then returns false.
        if (file.exists()) {
            file.delete();
        }
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            // Any IOException from writing, flushing or closing turns into a false result, which
            // callers report as the error callback; the stream is closed either way.
            outputStream.flush();
            return true;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Creates the parent directory if needed. For "/a/b/LaunchImage.png" lastIndexOf gives 4,
     * strIndex becomes 5 and the folder is "/a/b/". Returns false only when mkdirs fails.
     */
    boolean isFolderExists(String savePath) {
        boolean isCreate = true;
        int strIndex = savePath.lastIndexOf("/") + 1;
        if (strIndex != -1) {
            String folderPath = (String) savePath.subSequence(0, strIndex);
            File file = new File(folderPath);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    isCreate = false;
                }
            }
        } else {
            isCreate = false;
        }
        return isCreate;
    }

    boolean fileIsExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    boolean deleteFile(String filePath) {
        boolean isDelete = false;
        File file = new File(filePath);
        // Only regular files are touched; true means one was found and delete was called, without
        // checking delete's own result.
        if (file.exists() && file.isFile()) {
            file.delete();
            isDelete = true;
        }
        return isDelete;
    }
}
