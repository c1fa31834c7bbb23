/*
 * A video view that plays one item from a list taken from the JavaScript call, clips its children
 * to a rounded rectangle, and forwards control events to a JavaScript listener. setPlayData stores
 * the call and the listener, then fixdPlay (on demand) or fixzPlay (live) loads the list, wires
 * MainView's callbacks and starts the item at "index". mCurPos holds the index after the one
 * playing, so next plays mBeans[mCurPos] and prev plays mBeans[mCurPos - 2]. Each switch releases
 * the player, drops the controller's components and calls start(VideoInfoModel), which rebuilds
 * the title and controls.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.util.ModuleUtil;
import com.dorrobex.module.tiny.view.component.MainView;
import com.dorrobex.module.tiny.view.component.TitleView;
import com.dorrobex.module.tiny.view.component.VodControlView;
import com.ox.player.exo.player.ExoVideoView;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixdPlayView extends ExoVideoView {
    /**
     * The controller and the control view are made once per view and reused for every item. start
     * adds components to them again on each switch.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());
    private MainView mControlView = new MainView(getContext());
    private List<VideoInfoModel> mBeans;
    /**
     * One past the playing index. For example, while index 2 plays, it is 3.
     */
    private int mCurPos;
    /** The item that start(VideoInfoModel) was last given: the one playing. */
    private VideoInfoModel mPlaying;
    private TitleView titleView;
    private Context mContext;
    private UZModuleContext uzContext;
    private UZModuleContext listener;

    public FixdPlayView(@NonNull Context context) {
        super(context);
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixdPlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /***
     * 设置圆角
     */
    private int radius = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip path is rebuilt on each draw from the measured size, so it follows resizes.
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), radius, radius, Path.Direction.CW);
        // From API 28 on, clipPath with an op such as REPLACE is not supported, so newer devices
        // use the plain intersecting form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * The styles array goes to MainView. forceDeviceOrientation defaults to true and is used both
     * by MainView and by the full-screen toggle.
     */
    private JSONArray mStyles;
    private boolean forceDeviceOrientation;

    /** Hands MainView's action events, with the playing item's ids, to the listener. */
    private final MainView.OnActionListener mActionListener = new MainView.OnActionListener() {
        @Override
        public void onClick(JSONObject extra) {
            try {
                // mPlaying is set by start before any event can arrive. The vid and uid are
                // written into the object that MainView passes in.
                extra.put("vid", mPlaying.getVid());
                extra.put("uid", mPlaying.getUid());
                if (listener != null) {
                    listener.success(extra, false);
                }
            } catch (JSONException ignored) {

            }
        }
    };

    /**
     * The fields are assigned first because fixdPlay and fixzPlay read uzContext, listener and the
     * styles as they run.
     */
    public void setPlayData(UZModuleContext uzContext, UZModuleContext listener, boolean isLive, int radius) {
        this.radius = radius;
        this.uzContext = uzContext;
        this.listener = listener;
        mContext = uzContext.getContext();
        mStyles = uzContext.optJSONArray("styles");
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        if (isLive) {
            fixzPlay();
        } else {
            fixdPlay();
        }
    }

    /***
     * 固定点播
     */
    public void fixdPlay() {
        // Options with their defaults: bottom progress, episode select, speed and back button
        // shown, and looping off.
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean loop = uzContext.optBoolean("loop", false);
        boolean showBack = uzContext.optBoolean("showBack", true);
        setLooping(loop);
        mBeans = ModuleUtil.getfixdList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        // An index outside the parsed list throws IndexOutOfBoundsException from get.
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles, uzContext);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        // Progress events go to the listener with code 1 and the position reported by MainView.
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int process) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", mPlaying.getVid());
                    extra.put("uid", mPlaying.getUid());
                    extra.put("position", process);
                    extra.put("code", 1);
                    if (listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException ignored) {

                }
            }
        });
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel model, int currentIndex) {
                // Keeps the invariant for the chosen item, currentIndex, then reports it with code
                // 11 before switching.
                mCurPos = currentIndex + 1;
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", model.getVid());
                    extra.put("uid", model.getUid());
                    extra.put("index", currentIndex);
                    extra.put("code", 11);
                    if (listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException ignored) {

                }
                release();
                mController.removeAllControlComponent();
                start(model);
            }
        });
        mControlView.setOnActionListener(mActionListener);
        // Advances past the starting item before it plays. Index 0 leaves mCurPos at 1, so next()
        // plays index 1.
        mCurPos++;
        start(bean);
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        // In a one-item list next() replays index 0. After the last item of a
                        // longer list it shows a toast, and playback stops.
                        next();
                        break;
                }
            }
        });

    }

    /**
     * 动态直播
     */
    public void fixzPlay() {
        // The live path reads its list with getfixzList and skips the progress, select, speed and
        // looping options. Its item switch below does not notify the listener.
        mBeans = ModuleUtil.getfixzList(uzContext);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        boolean showBack = uzContext.optBoolean("showBack", true);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.showBack(showBack);
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles, uzContext);
        mControlView.setForceDeviceOrientation(forceDeviceOrientation);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int process) {
                try {
                    JSONObject extra = new JSONObject();
                    extra.put("vid", mPlaying.getVid());
                    extra.put("uid", mPlaying.getUid());
                    extra.put("position", process);
                    extra.put("code", 1);
                    if (listener != null) {
                        listener.success(extra, false);
                    }
                } catch (JSONException ignored) {

                }
            }
        });
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel model, int currentIndex) {
                mCurPos = currentIndex + 1;
                release();
                mController.removeAllControlComponent();
                start(model);
            }
        });
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    case VideoView.STATE_PLAYBACK_COMPLETED:
                        // The live list advances while a next item exists; mCurPos is its index.
                        if (mBeans.size() > 1 && (mCurPos <= mBeans.size() - 1)) {
                            VideoInfoModel model = mBeans.get(mCurPos);
                            mControlView.setData(mBeans, mCurPos);
                            mCurPos++;
                            // At the last item the live list simply stops, with no toast and no
                            // wrap to the start.
                            release();
                            mController.removeAllControlComponent();
                            start(model);
                        }
                        break;
                }
            }
        });
        mControlView.setOnActionListener(mActionListener);
        mCurPos++;
        start(bean);
    }

    /***
     * 播放下一集
     */
    public void next() {
        // With several items, the item at mCurPos plays and mCurPos moves on. For example, with 3
        // items and mCurPos at 3, the toast shows instead. A single-item list replays index 0 and
        // leaves mCurPos unchanged.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel model = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos++;
                release();
                mController.removeAllControlComponent();
                start(model);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel model = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(model);
        }

    }

    /***
     * 播放上一集
     */
    public void prev() {
        if (mBeans.size() > 1) {
            // mCurPos 2 means index 1 is playing, so index 0 plays next and mCurPos drops to 1.
            // mCurPos 1 means the first item is playing, so the toast shows.
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                VideoInfoModel model = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos--;
                release();
                mController.removeAllControlComponent();
                start(model);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel model = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(model);
        }

    }

    /***
     * 播放指定集
     * @param index
     */
    public void playIndex(int index) {
        if (mBeans.size() > 1) {
            // An index outside the list is ignored without notice. The call is also ignored when
            // mCurPos exceeds the size, which updateAll can cause by installing a shorter list.
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel model = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                start(model);
            }
        } else {
            // With one item the requested index is ignored and index 0 replays.
            VideoInfoModel model = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(model);
        }

    }

    /**
     * Reads autoPlay, showShot and hideControl from the call again on every switch. It records the
     * playing item, adds a fresh title and the controls, then sets the URL.
     */
    private void start(VideoInfoModel bean) {
        mPlaying = bean;
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String videoUrl = bean.getUrl();
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        mController.showShot(showShot);
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);
        boolean hideControl = uzContext.optBoolean("hideControl", false);
        // Removes every component just added, leaving the video without controls.
        if (hideControl) {
            mController.removeAllControlComponent();
        }
        setUrl(videoUrl);
        if (autoPlay) {
            start();
        }
    }

    /***
     * 进入全屏
     */
    public void enterFullScreen() {
        if (mControlView != null) {
            // This is a toggle: on a view already in full screen, it leaves full screen.
            mControlView.toggleFullScreen(forceDeviceOrientation);
        }
    }


    /****
     * 是否锁屏
     */
    public boolean isLock() {
        return mController != null ? mController.isLocked() : false;
    }


    /****
     * 根据下标更新单个数据
     */
    public void updateData(int index, VideoInfoModel model) {
        // An index outside the list is ignored. The playing item and mPlaying stay as they were,
        // even when that slot is replaced.
        if (index >= 0 && index < mBeans.size()) {
            mBeans.set(index, model);
        }
    }


    /***
     * 更新列表数据
     * @param mBeans
     */
    public void updateAll(List<VideoInfoModel> mBeans) {
        // mCurPos is not reset, so it can point past the new list's end.
        this.mBeans = mBeans;
        // Under the mCurPos invariant, mCurPos - 1 is the index of the playing item.
        mControlView.setData(mBeans, mCurPos - 1);
    }


    /**
     * Pauses, then releases the player. The controller components and the state listeners stay in
     * place.
     */
    public void clean() {
        pause();
        release();
    }

}
