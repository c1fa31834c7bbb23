/*
 * Builds a video controller overlay on top of VodControlView. It adds a popup grid of
 * VideoInfoModel entries, a popup playback-speed grid, next, play and full-screen buttons, a back
 * button, and custom buttons described by JSON styles. Clicks and play-state changes go to an
 * OnActionListener as small JSON objects with a numeric code and a text; entry changes go through
 * switchDefinition to an OnRateSwitchListener. The list given to setData and mCurIndex are shared
 * by the next button, the entry grid and switchDefinition, so setData must run before those are
 * used or the speed menu is opened. Custom components land in one of four layers, which
 * onVisibilityChanged and onPlayerStateChanged show or hide as the controller appears and the
 * player enters or leaves full screen.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装常用的控制器
 */

public class MainView extends VodControlView {
    /**
     * Grid inside the entry popup (mPopLayout); setData gives it a new GridViewAdapter on each
     * call.
     */
    private GridView mGridView;
    /**
     * Grid inside the speed popup (mBsLayout), fed by bGridViewAdapter over mMultiBsData.
     */
    private GridView mbsGridView;
    private TextView mDefinition;//选集
    private TextView mBeishu;//倍速
    private ImageView mNext;//下一集
    private ImageView mFullScreen1;
    private ImageView mPlayButton1;
    private ImageView mStartPlay;
    /**
     * Layers for custom components whose autoHidden is true. onVisibilityChanged shows at most one
     * of them, and only while the controller is visible: the full-screen one while the wrapper is
     * in full screen, the small one otherwise.
     */
    private RelativeLayout autofullLayout;
    private RelativeLayout autosmallLayout;

    /**
     * Layers for custom components whose autoHidden is false. They ignore controller visibility
     * and are switched only by onPlayerStateChanged: the full-screen layer in full screen, the
     * small layer otherwise.
     */
    private RelativeLayout fullLayout;
    private RelativeLayout smallLayout;
    private RelativeLayout mControllerLayout;
    private LinearLayout bottomNormal;

    private ImageView tv_back;

    /**
     * List passed to setData and kept by reference. The next button and the entry grid read it
     * directly, so it is null until setData runs.
     */
    private List<VideoInfoModel> mMultiRateData;
    private OnRateSwitchListener mOnRateSwitchListener;
    /**
     * Position in mMultiRateData of the current entry. The entry grid highlights this position,
     * and both the next button and a grid click change it.
     */
    private int mCurIndex;

    /**
     * Two full-size popups: mPopupWindow holds the entry grid and mBsppWindow the speed grid. Each
     * constructor builds both once, and they are reused every time a menu opens.
     */
    private PopupWindow mPopupWindow, mBsppWindow;
    private LinearLayout mPopLayout, mBsLayout;
    /**
     * Kept so that leaving full screen can restore the back button, which onPlayerStateChanged
     * always hides in full screen.
     */
    private boolean showBack;

    private OnActionListener listener;
    /**
     * Created only in setData. showBsMenu uses it without a null check, so the speed menu needs
     * setData to have run first.
     */
    private BGridViewAdapter bGridViewAdapter;
    /**
     * Speed labels for the speed grid. Each is turned into a number by removing the trailing X,
     * and position 2 (1X) is the adapter's default highlight.
     */
    private List<String> mMultiBsData = new ArrayList<>();

    /**
     * Builds both popups, looks up the controller views and wires their clicks. The two other
     * constructors repeat the same steps after their own super call, so a change here has to be
     * made in all three.
     */
    public MainView(@NonNull Context context) {
        super(context);
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        // Clipping is turned off so the full-size popup content is not confined to the screen
        // bounds.
        mPopupWindow.setClippingEnabled(false);

        mBsppWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bs_pop, this, false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);

        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);


        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = this.findViewById(R.id.bottom_controller);
        bottomNormal = this.findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mDefinition.setText("选集");
        mBeishu = findViewById(R.id.tv_beishu);
        mBeishu.setText("倍速");

        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);

        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // forceDeviceOrientation is the inherited flag set through
                // setForceDeviceOrientation; toggleFullScreen receives whatever value it holds at
                // click time.
                toggleFullScreen(forceDeviceOrientation);
            }
        });

        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the small play button and the centre start button toggle play through the
                // wrapper. Their appearance is updated afterwards by onPlayStateChanged, not here.
                mControlWrapper.togglePlay();
            }
        });

        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a later entry exists. With 3 entries and mCurIndex 1, it
                // moves to 2 and switches; at 2 the test 2 < 2 fails and a completion toast is
                // shown instead. mCurIndex is raised before switchDefinition, which does not
                // change it itself.
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.dkplayer_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        // The popup content fills the whole window, so a tap on its background outside the grid
        // cells closes it. The speed popup below works the same way.
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });


        // Order matters: positions 0 to 5 here are the indexes that showBsMenu maps speeds onto.
        // The clear keeps the list at exactly six entries.
        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        //监听返回按钮
        tv_back = findViewById(R.id.tv_back);
        // Sends code 0 to the action listener; nothing is sent when no listener has been set.
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null)
                        listener.onClick(ret);
                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * Same setup as the one-argument constructor, for the case where the view is inflated from XML
     * with attributes.
     */
    public MainView(@NonNull Context context, @Nullable AttributeSet attrs) {

        super(context, attrs);
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);

        mBsppWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bs_pop, this, false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);

        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);


        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);
        mControllerLayout = this.findViewById(R.id.bottom_controller);
        bottomNormal = this.findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mDefinition.setText("选集");
        mBeishu = findViewById(R.id.tv_beishu);
        mBeishu.setText("倍速");

        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);

        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen(forceDeviceOrientation);
            }
        });

        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });

        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.dkplayer_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });

        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        //监听返回按钮
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null)
                        listener.onClick(ret);
                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * Same setup again, for inflation with a default style attribute.
     */
    public MainView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_pop, this, false);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setClippingEnabled(false);

        mBsppWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBsLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_bs_pop, this, false);
        mBsppWindow.setContentView(mBsLayout);
        mBsppWindow.setOutsideTouchable(true);
        mBsppWindow.setClippingEnabled(false);

        mGridView = mPopLayout.findViewById(R.id.gridView);
        mbsGridView = mBsLayout.findViewById(R.id.bs_gridView);
        autofullLayout = findViewById(R.id.auto_full_style);
        autosmallLayout = findViewById(R.id.auto_small_style);

        fullLayout = findViewById(R.id.full_style);
        smallLayout = findViewById(R.id.small_style);


        mControllerLayout = this.findViewById(R.id.bottom_controller);
        bottomNormal = this.findViewById(R.id.bottom_normal);
        mDefinition = findViewById(R.id.tv_definition);
        mDefinition.setText("选集");
        mBeishu = findViewById(R.id.tv_beishu);
        mBeishu.setText("倍速");

        mNext = findViewById(R.id.iv_next);
        mFullScreen1 = findViewById(R.id.fullscreen1);


        mFullScreen1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreen(forceDeviceOrientation);
            }
        });

        mPlayButton1 = findViewById(R.id.iv_play1);
        mPlayButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });

        mStartPlay = findViewById(R.id.start_play);
        mStartPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.togglePlay();
            }
        });

        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurIndex < mMultiRateData.size() - 1) {
                    mCurIndex++;
                    switchDefinition(mMultiRateData.get(mCurIndex), mCurIndex);
                } else {
                    Toast.makeText(getContext(), R.string.dkplayer_complete, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mDefinition.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRateMenu();
            }
        });
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        mBeishu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBsMenu();
            }
        });
        mBsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mBsppWindow.dismiss();
            }
        });

        mMultiBsData.clear();
        mMultiBsData.add("0.5X");
        mMultiBsData.add("0.75X");
        mMultiBsData.add("1X");
        mMultiBsData.add("1.25X");
        mMultiBsData.add("1.5X");
        mMultiBsData.add("2.0X");

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mVideoProgress.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        //监听返回按钮
        tv_back = findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "返回按钮点击事件");
                    ret.put("code", 0);
                    if (listener != null)
                        listener.onClick(ret);
                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * Opens the entry popup centred over this view; the cells come from the adapter installed by
     * setData.
     */
    private void showRateMenu() {
        mPopupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    /**
     * Maps the wrapper's current speed to a speed-grid position before the popup opens. The
     * compared values are exact binary fractions, so the float-to-double equality holds for speeds
     * set from these labels. Any other value, 1.0 included, falls to position 2 (1X). Example:
     * 1.25 selects position 3, the 1.25X label.
     */
    private void showBsMenu() {
        //检查倍速，高亮显示
        float speed = mControlWrapper.getTcpSpeed();
        if (speed == 0.5) {
            bGridViewAdapter.setCurIndex(0);
        } else if (speed == 0.75) {
            bGridViewAdapter.setCurIndex(1);
        } else if (speed == 1.25) {
            bGridViewAdapter.setCurIndex(3);
        } else if (speed == 1.5) {
            bGridViewAdapter.setCurIndex(4);
        } else if (speed == 2.0) {
            bGridViewAdapter.setCurIndex(5);
        } else {
            bGridViewAdapter.setCurIndex(2);
        }
        mBsppWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores the flag for onPlayerStateChanged and applies it at once, whether or not the player
     * is in full screen.
     */
    public void showBack(boolean showBack) {
        this.showBack = showBack;
        if (showBack) {
            tv_back.setVisibility(View.VISIBLE);
        } else {
            tv_back.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fixd_main_view;
    }

    /**
     * Runs the superclass handling first. It then shows only the auto layer that matches the
     * wrapper's current mode and always hides the other. Example: in full screen with isVisible
     * false, both auto layers end up invisible. The animation is only passed on to the superclass.
     */
    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        if (mControlWrapper.isFullScreen()) {
            autosmallLayout.setVisibility(INVISIBLE);
            if (isVisible) {
                autofullLayout.setVisibility(VISIBLE);
            } else {
                autofullLayout.setVisibility(INVISIBLE);
            }
        } else {
            autofullLayout.setVisibility(INVISIBLE);
            if (isVisible) {
                autosmallLayout.setVisibility(VISIBLE);
            } else {
                autosmallLayout.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // Play states are reported to the listener with their own codes: STATE_PLAYING becomes
        // code 6 (play), STATE_PAUSED code 7 (pause), STATE_ERROR code 9 (network error), and
        // STATE_BUFFERED code 8 (buffering). STATE_PREPARED hides both auto layers.
        switch (playState) {
            case VideoView.STATE_PLAYING:
                // The centre start button is hidden whenever playback starts. On pause it comes
                // back only outside full screen.
                mPlayButton1.setSelected(true);
                mStartPlay.setVisibility(GONE);
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", 6);
                        ret.put("text", "播放");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
                break;
            case VideoView.STATE_PAUSED:
                mPlayButton1.setSelected(false);
                if (!mControlWrapper.isFullScreen()) {
                    mStartPlay.setVisibility(VISIBLE);
                }
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", 7);
                        ret.put("text", "暂停");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
                break;
            case VideoView.STATE_ERROR:
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", 9);
                        ret.put("text", "网络错误");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
                break;
            case VideoView.STATE_BUFFERED:
                // In this state the button follows the wrapper's actual playing flag.
                mPlayButton1.setSelected(mControlWrapper.isPlaying());
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", 8);
                        ret.put("text", "缓冲");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
                break;
            case VideoView.STATE_PREPARED:
                autofullLayout.setVisibility(INVISIBLE);
                autosmallLayout.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Any player state other than PLAYER_FULL_SCREEN is handled as small mode. The margins are raw
     * pixel values, 100 in full screen and 10 otherwise, with no dip conversion.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        if (playerState == VideoView.PLAYER_FULL_SCREEN) {
            mPlayButton.setVisibility(GONE);
            mFullScreen.setVisibility(GONE);
            mFullScreen1.setSelected(true);
            mControllerLayout.setVisibility(VISIBLE);
            mStartPlay.setVisibility(GONE);
            // The casts require bottomNormal and mControllerLayout to be children of a
            // RelativeLayout. The changed params are set back with setLayoutParams so that the new
            // margins take effect.
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
            params1.leftMargin = 100;
            params1.rightMargin = 100;
            bottomNormal.setLayoutParams(params1);

            RelativeLayout.LayoutParams bparams1 = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
            bparams1.leftMargin = 100;
            bparams1.rightMargin = 100;
            mControllerLayout.setLayoutParams(bparams1);
            autofullLayout.setVisibility(VISIBLE);
            autosmallLayout.setVisibility(INVISIBLE);
            fullLayout.setVisibility(VISIBLE);
            smallLayout.setVisibility(INVISIBLE);
            // In full screen the back button is always hidden; the else branch restores it from
            // the stored showBack flag.
            tv_back.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomNormal.getLayoutParams();
            params.leftMargin = 10;
            params.rightMargin = 10;
            bottomNormal.setLayoutParams(params);

            RelativeLayout.LayoutParams bparams = (RelativeLayout.LayoutParams) mControllerLayout.getLayoutParams();
            bparams.leftMargin = 10;
            bparams.rightMargin = 10;
            mControllerLayout.setLayoutParams(bparams);

            mPlayButton.setVisibility(VISIBLE);
            mFullScreen.setVisibility(VISIBLE);
            mFullScreen1.setSelected(false);
            mControllerLayout.setVisibility(GONE);
            // Leaving full screen closes the entry popup if it is open.
            mPopupWindow.dismiss();
            autofullLayout.setVisibility(INVISIBLE);
            autosmallLayout.setVisibility(VISIBLE);
            fullLayout.setVisibility(INVISIBLE);
            smallLayout.setVisibility(VISIBLE);
            if (showBack) {
                tv_back.setVisibility(View.VISIBLE);
            } else {
                tv_back.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before the next button, the entry grid or the speed menu is used, and multiRateData
     * must not be null. Each call builds a fresh entry adapter and a fresh speed adapter, so the
     * speed highlight goes back to position 2 until showBsMenu sets it from the wrapper's speed.
     */
    public void setData(List<VideoInfoModel> multiRateData, int index) {
        this.mMultiRateData = multiRateData;
        bGridViewAdapter = new BGridViewAdapter();
        mGridView.setAdapter(new GridViewAdapter());
        mbsGridView.setAdapter(bGridViewAdapter);

        // mCurIndex is taken from index whenever the entry label view exists. The index is not
        // checked against the list's size.
        if (mDefinition != null) {
            mCurIndex = index;
        }

        // With zero or one entry, the entry label and the next button are hidden. This method only
        // ever sets them to GONE and never back to visible.
        if (multiRateData.size() <= 1) {//只有一个清晰度时不显示
            mDefinition.setVisibility(GONE);
            mNext.setVisibility(GONE);
        }
    }

    /**
     * Sets the inherited flag that the full-screen button passes to toggleFullScreen on its next
     * click.
     */
    public void setForceDeviceOrientation(boolean forceDeviceOrientation) {
        this.forceDeviceOrientation = forceDeviceOrientation;
    }

    /**
     * Receives every event this view reports, each as a JSONObject with an integer code and a
     * text: 0 for the back button, 6 to 9 for play states, and the style's own code for custom
     * components.
     */
    public interface OnActionListener {
        public void onClick(JSONObject result);
    }

    /**
     * Adapter for the speed grid. curIndex is the highlighted position, 2 (1X) by default, and it
     * is changed by showBsMenu and by a click.
     */
    public class BGridViewAdapter extends BaseAdapter {
        private int curIndex = 2;

        public void setCurIndex(int index) {
            curIndex = index;
        }

        /**
         * Six rows, one per label in mMultiBsData.
         */
        @Override
        public int getCount() {
            return mMultiBsData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMultiBsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are inflated once and then reused. The holder is stored as the row's tag and the
         * position as the text view's tag, so a reused row's click handler reads the position the
         * row currently shows. Each bind attaches a new click listener.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_bs_item, null);
                holder.bs_textView = convertView.findViewById(R.id.bs_textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String bs = mMultiBsData.get(position);
            holder.bs_textView.setText(bs);
            holder.bs_textView.setTag(position);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder ho = (Holder) v.getTag();
                    int index = (Integer) ho.bs_textView.getTag();
                    // A click on the highlighted speed does nothing. Otherwise the label is
                    // parsed, so 1.5X becomes 1.5 and 2.0X becomes 2.0, before setSpeed; then the
                    // popup closes and curIndex moves. Only the clicked row is recoloured here;
                    // the other rows get their colours on their next bind.
                    if (curIndex != index) {
                        v.setBackgroundColor(Color.RED);
                        String bs = mMultiBsData.get(index);
                        bs = bs.replace("X", "");
                        float speed = Float.parseFloat(bs);
                        mControlWrapper.setSpeed(speed);
                        mBsppWindow.dismiss();
                        curIndex = index;
                    }
                }
            });
            // Both cases set the background explicitly, because a reused row may still carry the
            // red of another position.
            if (curIndex == position) {
                convertView.setBackgroundColor(Color.RED);
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            }
            return convertView;
        }

        class Holder {
            private TextView bs_textView;
        }

    }

    /**
     * Adapter for the entry grid over mMultiRateData. The highlighted position is the outer
     * mCurIndex, which the next button also uses.
     */
    public class GridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One cell per entry in the list given to setData.
            return mMultiRateData.size();
        }

        @Override
        public Object getItem(int position) {
            return mMultiRateData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The cell text is whatever getIndex returns for the entry at this position.
            VideoInfoModel bean = mMultiRateData.get(position);
            holder.textView.setText(bean.getIndex());
            holder.textView.setTag(position);

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder ho = (Holder) v.getTag();
                    int index = (Integer) ho.textView.getTag();
                    // A click on the current entry is ignored. Otherwise switchDefinition runs
                    // while the old mCurIndex is still in place, the popup closes, and only then
                    // is mCurIndex updated.
                    if (mCurIndex != index) {
                        switchDefinition(mMultiRateData.get(index), index);
                        mPopupWindow.dismiss();
                        mCurIndex = index;
                    }
                }
            });
            if (mCurIndex == position) {
                convertView.setBackgroundColor(Color.RED);
            } else {
                convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            }
            return convertView;
        }

        class Holder {
            private TextView textView;
        }

    }

    /**
     * Used by both the next button and the entry grid. It hides the controller and stops progress
     * updates through the wrapper, then hands the entry and its position to the switch listener.
     * With no listener set, only the first two steps happen. mCurIndex is left to the callers.
     */
    private void switchDefinition(VideoInfoModel bean, int index) {
        mControlWrapper.hide();
        mControlWrapper.stopProgress();
        if (mOnRateSwitchListener != null) {
            mOnRateSwitchListener.onRateChange(bean, index);
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void setOnRateSwitchListener(OnRateSwitchListener onRateSwitchListener) {
        this.mOnRateSwitchListener = onRateSwitchListener;
    }

    /**
     * Adds one custom component per array element, in order. All elements share one try block, so
     * the first JSONException, such as an element without a rect object, stops all the elements
     * after it. A null array adds nothing.
     */
    public void setStyles(JSONArray mStyles, UZModuleContext uzContext) {
        if (mStyles != null) {
            try {
                for (int i = 0; i < mStyles.length(); i++) {
                    JSONObject style = mStyles.getJSONObject(i);
                    addComponent(style, uzContext);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Reads the style fields with defaults, builds an ImageTextButton and adds it to one of four
     * layers. x, y, w, h and radius are given in dip and converted to pixels. rect is required,
     * since getJSONObject throws when it is missing; every other field falls back to a default.
     */
    private void addComponent(JSONObject component, UZModuleContext uzContext) throws JSONException {
        int x = UZUtility.dipToPix(component.optInt("x", 0));
        int y = UZUtility.dipToPix(component.optInt("y", 0));
        int w = UZUtility.dipToPix(component.optInt("w", 0));
        int h = UZUtility.dipToPix(component.optInt("h", 0));
        // alpha stays a string and is parsed later with Float.parseFloat, and the colour strings
        // go through Color.parseColor. Both throw unchecked exceptions on bad text, and the
        // JSONException catch in setStyles does not catch those.
        final String alpha = component.optString("alpha", "1.0");
        final int code = component.optInt("code", 0);
        int alignment = component.optInt("alignment", 0);
        int radius = UZUtility.dipToPix(component.optInt("radius", 0));
        int textSize = component.optInt("textSize", 12);
        int border = component.optInt("border", 0);
        String text = component.optString("text", "");
        String borderColor = component.optString("borderColor", "#01000000");
        String textColor = component.optString("textColor", "#01000000");
        String backgroundColor = component.optString("backgroundColor", "#01000000");
        String processColor = component.optString("processColor", "#01000000");
        JSONObject rect = component.getJSONObject("rect");
        String pic = component.optString("pic", "");
        String type = component.optString("type", "");
        Boolean autoHidden = component.optBoolean("autoHidden", true);
        ImageTextButton itb = new ImageTextButton(getContext());
        // Only pic values that start with widget or http set an image. A widget value is resolved
        // through makeRealPath and loaded as a local bitmap; an http value is passed to the button
        // unchanged. Anything else, including the empty default, sets no image.
        if (pic.startsWith("widget")) {
            pic = uzContext.makeRealPath(pic);
            Bitmap bitmap = UZUtility.getLocalImage(pic);
            itb.setBackgroundImage(bitmap);
        } else if (pic.startsWith("http")) {
            itb.setBackground(pic);
        }
        itb.setText(text);
        itb.setTextSize(textSize);
        itb.setTextColor(Color.parseColor(textColor));
        // The plain background is made transparent first; the colour, the parsed alpha and
        // processColor then go to the button's own background setter.
        itb.setBackgroundColor(Color.TRANSPARENT);
        //设置渐变
        itb.setBackgrundColor(backgroundColor, Float.parseFloat(alpha), processColor);
        itb.setImageRect(rect);
        setLabelTextPosition(itb.getTextView(), alignment);
        itb.setRadius(radius);
        itb.setStrokeWidth(border);
        itb.setStrokeColor(Color.parseColor(borderColor));
        // w and h default to 0, which gives a button of zero width and height.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        itb.setTag(code);
        itb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reports the code captured from the style; the tag set above holds the
                // same value.
                if (listener != null) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("code", code);
                        ret.put("text", "自定义控件点击事件");
                        listener.onClick(ret);
                    } catch (JSONException e) {
                    }
                }
            }
        });
        // autoHidden picks the auto layers that follow controller visibility; otherwise the fixed
        // layers are used. Within either pair, type small picks the small layer, and any other
        // type, the empty default included, picks the full-screen layer.
        if (autoHidden) {
            if (type.equals("small")) {
                autosmallLayout.addView(itb, layoutParams);
            } else {
                autofullLayout.addView(itb, layoutParams);
            }
        } else {
            if (type.equals("small")) {
                smallLayout.addView(itb, layoutParams);
            } else {
                fullLayout.addView(itb, layoutParams);
            }
        }
    }

    /**
     * Maps an alignment number from 0 to 9 to a text gravity; any other value leaves the label's
     * gravity unchanged. Example: 6 gives bottom and horizontally centred.
     */
    private void setLabelTextPosition(TextView label, int pistion) {
        if (pistion == 0) {
            //居中
            label.setGravity(Gravity.CENTER);
        } else if (pistion == 1) {
            //居上
            label.setGravity(Gravity.TOP);
        } else if (pistion == 2) {
            //水平居中
            label.setGravity(Gravity.CENTER_HORIZONTAL);
        } else if (pistion == 3) {
            //居右
            label.setGravity(Gravity.RIGHT);
        } else if (pistion == 4) {
            label.setGravity(Gravity.TOP | Gravity.CLIP_HORIZONTAL);
        } else if (pistion == 5) {
            //居左下
            label.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        } else if (pistion == 6) {
            //居中下
            label.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        } else if (pistion == 7) {
            //居右下
            label.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        } else if (pistion == 8) {
            label.setGravity(Gravity.BOTTOM | Gravity.CLIP_HORIZONTAL);
        } else if (pistion == 9) {
            label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL);
        }
    }

    /**
     * A false argument hides the entry label. True does nothing, so this method never shows it
     * again.
     */
    public void showSelect(boolean isHide) {
        if (!isHide)
            mDefinition.setVisibility(GONE);
    }

    /**
     * Same rule for the speed label: only false has any effect.
     */
    public void showSpeed(boolean isHide) {
        if (!isHide) {
            mBeishu.setVisibility(GONE);
        }
    }

    //选集切换监听
    public interface OnRateSwitchListener {
        /**
         * Called by switchDefinition with the chosen entry and its position in the list passed to
         * setData.
         */
        void onRateChange(VideoInfoModel bean, int index);
    }

}
