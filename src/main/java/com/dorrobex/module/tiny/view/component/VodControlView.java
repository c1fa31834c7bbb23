/*
 * An abstract bottom control bar whose subclasses supply the layout through getLayoutId. init
 * inflates that layout and wires the play, full-screen and seek bar listeners. The player pushes
 * state in through the IControlComponent callbacks: setProgress maps the position onto a 0 to 1000
 * seek scale and formats mm:ss times, and visibility changes swap the full bar for the thin bottom
 * progress. Dragging the seek bar stops progress updates until release, then seeks to the matching
 * fraction of the duration.
 */
package com.dorrobex.module.tiny.view.component;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.controller.ControlWrapper;
import com.ox.player.exo.controller.IControlComponent;
import com.ox.player.exo.player.VideoView;

import java.util.Locale;

/**
 * The on-demand bottom bar: play button, times, seek bar and full-screen button, with a thin
 * progress line while the controls are hidden.
 */
public abstract class VodControlView extends FrameLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    protected ControlWrapper mControlWrapper;
    protected SeekBar mVideoProgress;
    protected ImageView mPlayButton;
    protected ImageView mFullScreen;
    /**
     * Passed to toggleFullScreen when the full-screen button is tapped; only when true can an
     * Activity be handed to the wrapper.
     */
    protected boolean forceDeviceOrientation;
    public boolean mIsShowBottomProgress = true;
    private View mBottomContainer;
    private ProgressBar mBottomProgress;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private boolean mIsDragging;
    private OnProcessListener mOnProcessListener;

    public VodControlView(@NonNull Context context) {
        super(context);
        init();
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout must contain every id read below, since the listener calls dereference the
        // found views.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        mBottomContainer = findViewById(R.id.bottom_container);
        mBottomProgress = findViewById(R.id.bottom_progress);
        mCurrTime = findViewById(R.id.curr_time);
        mTotalTime = findViewById(R.id.total_time);
        mVideoProgress = findViewById(R.id.seekBar);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mFullScreen = findViewById(R.id.fullscreen);
        mFullScreen.setOnClickListener(this);
    }

    protected abstract int getLayoutId();

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    /** Enters or leaves full screen; with forceDeviceOrientation the activity turns too. */
    public void toggleFullScreen(boolean forceDeviceOrientation) {
        // If the flag is false or the context is not an Activity, null is passed, so the wrapper
        // gets no activity to turn.
        Activity activity = forceDeviceOrientation && getContext() instanceof Activity ? (Activity) getContext() : null;
        mControlWrapper.toggleFullScreen(activity);
    }

    @Override
    public void onClick(View v) {
        if (v == mFullScreen) {
            toggleFullScreen(forceDeviceOrientation);
        } else {
            // Only the play button and the full-screen button get this listener, so every other
            // click here is the play button.
            mControlWrapper.togglePlay();
        }
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        mBottomContainer.setVisibility(isVisible ? VISIBLE : GONE);
        if (anim != null) {
            mBottomContainer.startAnimation(anim);
        }
        // The thin line shows only while the bar is hidden and mIsShowBottomProgress is true, so
        // the two never show together.
        mBottomProgress.setVisibility(!isVisible && mIsShowBottomProgress ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Idle and completed reset both bars to zero, so a reset or finished item does not keep
        // its old progress.
        if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PLAYBACK_COMPLETED) {
            mVideoProgress.setProgress(0);
            mBottomProgress.setProgress(0);
        }
        mPlayButton.setSelected(mControlWrapper != null && mControlWrapper.isPlaying());
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen.setSelected(playerState == VideoView.PLAYER_FULL_SCREEN);
    }

    @Override
    public void setProgress(int duration, int position) {
        // Skipped while dragging so player updates do not move the thumb under the finger. Also
        // skipped for an unknown or zero duration, which would divide by zero.
        if (mIsDragging || duration <= 0) {
            return;
        }
        // Long math keeps position * 1000 from overflowing an int on long items; for example 4000
        // of 10000 ms gives 400 of 1000.
        int progress = (int) (position * 1000L / duration);
        mVideoProgress.setMax(1000);
        mVideoProgress.setProgress(progress);
        mBottomProgress.setProgress(progress);
        mTotalTime.setText(time(duration));
        mCurrTime.setText(time(position));
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Only user drags update the current time, as a preview of where release will seek:
            // 500 of 1000 on a 10000 ms item shows 00:05.
            mCurrTime.setText(time((int) (mControlWrapper.getDuration() * progress / seekBar.getMax())));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
        // Stops the wrapper's progress updates for the drag; onStopTrackingTouch starts them
        // again.
        mControlWrapper.stopProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the same fraction of the duration, so 500 of 1000 on a 10000 ms item seeks to
        // 5000. The flag is cleared after the seek so no update slips in first.
        mControlWrapper.seekTo(mControlWrapper.getDuration() * seekBar.getProgress() / seekBar.getMax());
        mIsDragging = false;
        mControlWrapper.startProgress();
    }

    private static String time(int ms) {
        int s = ms / 1000;
        // Minutes are not folded into hours, so 3725000 ms shows 62:05; Locale.US keeps ASCII
        // digits.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface OnProcessListener {
        void onProcessChanged(int position);
    }
}
