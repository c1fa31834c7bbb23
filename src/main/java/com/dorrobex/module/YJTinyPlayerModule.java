/*
 * Bridges JavaScript calls to one embedded FixdPlayView. showInView builds the view from the
 * call's parameters and inserts it into the current window. Almost every other call acts on that
 * view only while it exists; with no view it does nothing and sends no callback. addEventListener
 * must run before showInView, because the saved listener is handed to the new view when it is
 * built. remove and onClean release the view and clear the reference; the getters answer with JSON
 * carrying code 0.
 */
package com.dorrobex.module;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.JsParamsUtil;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.FixdPlayView;
import com.ox.player.exo.ExoMediaSourceHelper;
import com.ox.player.exo.player.VideoViewConfig;
import com.ox.player.exo.player.VideoViewManager;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YJTinyPlayerModule extends UZModule {

    /**
     * Shared instance from getInstance. It turns the call's frame parameters into pixel width,
     * height and offsets.
     */
    private JsParamsUtil mJsParamsUtil;
    /**
     * The single player. It is null before showInView and after remove or onClean, and each call
     * checks it before use.
     */
    private FixdPlayView dView;
    /**
     * Passed to the view only when the view is built. Registering a new listener after showInView
     * does not reach the existing view.
     */
    private UZModuleContext listener;

    public YJTinyPlayerModule(UZWebView webView) {
        super(webView);
        // Applies a player config built from an empty builder through a static setter. Each module
        // instance re-applies it when constructed, before any view exists.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder().build());
        mJsParamsUtil = JsParamsUtil.getInstance();
    }

    /***
     * 事件监听
     */
    public void jsmethod_addEventListener(UZModuleContext context) {
        // Only the latest context is kept; a second call replaces the first.
        listener = context;
    }


    /**
     * 在当前布局嵌入视频播放器
     */
    public void jsmethod_showInView(UZModuleContext context) {
        // Defaults are: cache on, fixed true, not live, and radius 0. The radius is given in dp
        // and converted to pixels, so 8 dp on a density-2 screen becomes 16 px.
        boolean openCache = context.optBoolean("openCache", true);
        boolean fixed = context.optBoolean("fixed", true);
        boolean isLive = context.optBoolean("isLive", false);
        int radius = UZUtility.dipToPix(context.optInt("radius", 0));
        String fixedOn = context.optString("fixedOn", "");
        // Width and height also receive the activity context; x and y come from the call alone.
        int w = mJsParamsUtil.w(context, context());
        int h = mJsParamsUtil.h(context, context());
        int x = mJsParamsUtil.x(context);
        int y = mJsParamsUtil.y(context);
        // Each call builds a new view and replaces the reference; an earlier view is removed first.
        jsmethod_remove(context);
        dView = new FixdPlayView(context());
        // The cache is enabled only when openCache is true. False leaves the view's own default.
        if (openCache) {
            dView.setCacheEnabled(true);
        }
        // setPlayData reads the remaining options from this same context and starts the first
        // item, all before the view is inserted.
        dView.setPlayData(context, listener, isLive, radius);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        // The x and y values become the left and top margins. fixedOn and fixed pass straight
        // through to the host's insertion call.
        insertViewToCurWindow(dView, layoutParams, fixedOn, fixed, true);
    }

    /***
     * 更新指定数据
     */
    public void jsmethod_updateAtIndex(UZModuleContext context) {
        // The top-level index picks the slot to replace, while data.index is stored as a string
        // inside the model. Playback does not restart, and an index outside the list is ignored by
        // updateData.
        if (dView != null) {
            int index = context.optInt("index", 0);
            JSONObject v = context.optJSONObject("data");
            String vid = v.optString("vid", "");
            String uid = v.optString("uid", "");
            String title = v.optString("title", "");
            String thumb = v.optString("thumb", "");
            String url = v.optString("url", "");
            // A path starting with "widget" is resolved to a real file path. Any other URL is kept
            // as given.
            if (url.startsWith("widget")) {
                url = context.makeRealPath(url);
            }
            int screenScale = v.optInt("screenScale", 0);
            String ind = v.optString("index", "");
            // Models built here are always marked as not live.
            VideoInfoModel model = new VideoInfoModel(title, thumb, url, false, screenScale, ind, vid, uid);
            dView.updateData(index, model);
        }
    }

    /***
     * 更新数据
     * @param context
     */
    public void jsmethod_updateAll(UZModuleContext context) {
        if (dView != null) {
            // Parses the list from this call's parameters in the same on-demand format that
            // showInView uses.
            List<VideoInfoModel> mBeans = ModuleUtil.getfixdList(context);
            dView.updateAll(mBeans);
        }
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    public void jsmethod_clearCache(UZModuleContext context) {
        // Runs even when no view exists. The callback reports code 0 once clearing returns.
        ExoMediaSourceHelper.getInstance(context()).clearCache();
        try {
            JSONObject json = new JSONObject();
            json.put("code", 0);
            json.put("text", "清除缓存完成!");
            context.success(json, true);
        } catch (JSONException ignored) {

        }
    }

    /**
     * 下一首
     */
    public void jsmethod_next(UZModuleContext context) {
        if (dView != null) {
            dView.next();
        }
    }

    /**
     * 上一首
     */
    public void jsmethod_prev(UZModuleContext context) {
        if (dView != null) {
            dView.prev();
        }
    }

    /**
     * 播放指定集
     */
    public void jsmethod_playIndex(UZModuleContext context) {
        // The index defaults to 0. FixdPlayView ignores it when it falls outside a list of more
        // than one item.
        int index = context.optInt("index", 0);
        if (dView != null) {
            dView.playIndex(index);
        }
    }

    /**
     * 开始播放
     */
    public void jsmethod_start(UZModuleContext context) {
        if (dView != null) {
            dView.start();
        }
    }

    /**
     * 停止播放
     */
    public void jsmethod_stop(UZModuleContext context) {
        // Pauses rather than releases, so jsmethod_start resumes from the same spot.
        if (dView != null) {
            dView.pause();
        }
    }

    /***
     * 重新播放
     * @param context
     */
    public void jsmethod_replay(UZModuleContext context) {
        if (dView != null) {
            dView.replay(true);
        }
    }

    /***
     * 显示播放器
     * @param context
     */
    public void jsmethod_showPlay(UZModuleContext context) {
        // Starts playback before showing the view.
        if (dView != null) {
            dView.start();
            dView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 隐藏播放器
     * @param context
     */
    public void jsmethod_hidePlay(UZModuleContext context) {
        if (dView != null) {
            dView.pause();
            // GONE also frees the view's layout space, and playback is paused first.
            dView.setVisibility(View.GONE);
        }
    }

    /***
     * 获取当前视频时长
     * @param context
     */
    public void jsmethod_duration(UZModuleContext context) {
        if (dView != null) {
            long duration = dView.getDuration();
            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("duration", duration);
                context.success(json, true);
            } catch (JSONException ignored) {

            }
        }
    }

    /***
     * 获取截屏
     * @param context
     */
    public void jsmethod_screenShot(UZModuleContext context) {
        if (dView != null) {
            // The frame is encoded to Base64. If the JSON or the encoding fails, no callback is
            // sent.
            Bitmap bitmap = dView.doScreenShot();
            try {
                String base64 = ModuleUtil.base64String(bitmap);
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("base64", base64);
                context.success(json, true);
            } catch (JSONException | IOException ignored) {

            }
        }
    }

    /***
     * 获取当前播放位置
     * @param context
     */
    public void jsmethod_position(UZModuleContext context) {
        if (dView != null) {
            long position = dView.getCurrentPosition();
            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("position", position);
                context.success(json, true);
            } catch (JSONException ignored) {

            }
        }
    }

    /**
     * 跳转到指定位置
     *
     * @param context
     */
    public void jsmethod_seekTo(UZModuleContext context) {
        if (dView != null) {
            // The position defaults to 0 and is passed to the player unchanged.
            long position = context.optLong("position", 0);
            dView.seekTo(position);
        }
    }

    /**
     * 移除播放器
     *
     * @param context
     */
    public void jsmethod_remove(UZModuleContext context) {
        // The view is cleaned (paused and released) before it leaves the window. Nulling the
        // reference turns later calls into no-ops. showInView also calls this before building a
        // new view.
        if (dView != null) {
            dView.clean();
            removeViewFromCurWindow(dView);
            dView = null;
        }
    }

    /***
     * 是否满屏
     * @param context
     */
    public void jsmethod_isFull(UZModuleContext context) {
        if (dView != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("isFull", dView.isFullScreen());
                context.success(json, true);
            } catch (JSONException ignored) {

            }

        }
    }

    /***
     * 设置音量
     * @param context
     */
    public void jsmethod_setVolume(UZModuleContext context) {
        // The same value is applied to the left and right channels. A call without volume sets it
        // to 0.
        float volume = (float) context.optDouble("volume", 0);
        if (dView != null) {
            dView.setVolume(volume, volume);
        }
    }

    /***
     * 是否静音
     * @param context
     */
    public void jsmethod_setMuted(UZModuleContext context) {
        boolean isMute = context.optBoolean("isMute", false);
        if (dView != null) {
            dView.setMute(isMute);
        }
    }

    /***
     * 设置播放速度
     * @param context
     */
    public void jsmethod_setSpeed(UZModuleContext context) {
        // The speed defaults to 1, which is normal rate.
        float speed = (float) context.optDouble("speed", 1);
        if (dView != null) {
            dView.setSpeed(speed);
        }
    }


    /***
     * 退出全屏
     * @param context
     */
    public void jsmethod_exitFullScreen(UZModuleContext context) {
        // The toggle leaves full screen only when the view is in it.
        if (dView != null && dView.isFullScreen()) {
            dView.enterFullScreen();
        }
    }


    /***
     * 进入全屏
     * @param context
     */
    public void jsmethod_enterFullScreen(UZModuleContext context) {
        // The view's full-screen call is a toggle, so this guard keeps a second call from leaving
        // full screen.
        if (dView != null && !dView.isFullScreen()) {
            dView.enterFullScreen();
        }
    }


    /***
     * 是否锁屏
     * @param context
     */
    public void jsmethod_isLock(UZModuleContext context) {
        if (dView != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("isLock", dView.isLock());
                context.success(json, true);
            } catch (JSONException ignored) {

            }
        }
    }


    @Override
    public void onClean() {
        if (dView != null) {
            dView.clean();
            dView = null;
        }
    }
}
