// Stand-in for the video-player library's base video controller: a FrameLayout that the VideoView
// drives. It hands the player's states, its progress, its own visibility and the lock to each
// control component.
package com.ox.player.exo.controller;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ox.player.exo.player.VideoView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseVideoController extends FrameLayout {
    /** How long the controls stay up, in ms. */
    protected static final int DEFAULT_TIMEOUT = 4000;

    protected ControlWrapper mControlWrapper;
    private final List<IControlComponent> mComponents = new ArrayList<>();
    private boolean mShowing;
    private boolean mLocked;
    private boolean mProgressing;

    private final Runnable mFadeOut = this::hide;

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int duration = (int) mControlWrapper.getDuration();
            int position = (int) mControlWrapper.getCurrentPosition();
            for (IControlComponent c : mComponents) {
                c.setProgress(duration, position);
            }
            if (mProgressing) {
                postDelayed(this, 1000 - position % 1000);
            }
        }
    };

    public BaseVideoController(Context context) {
        super(context);
    }

    public void setMediaPlayer(VideoView player) {
        mControlWrapper = new ControlWrapper(player, this);
        for (IControlComponent c : mComponents) {
            c.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent c : components) {
            mComponents.add(c);
            if (mControlWrapper != null) {
                c.attach(mControlWrapper);
            }
            if (c.getView().getParent() == null) {
                addView(c.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void removeAllControlComponent() {
        for (IControlComponent c : mComponents) {
            removeView(c.getView());
        }
        mComponents.clear();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        removeCallbacks(mFadeOut);
        if (!mShowing) {
            mShowing = true;
            notifyVisibility(true, new AlphaAnimation(0f, 1f));
        }
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    public void hide() {
        removeCallbacks(mFadeOut);
        if (mShowing) {
            mShowing = false;
            notifyVisibility(false, new AlphaAnimation(1f, 0f));
        }
    }

    protected void notifyVisibility(boolean isVisible, Animation anim) {
        for (IControlComponent c : mComponents) {
            c.onVisibilityChanged(isVisible, anim);
        }
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
        for (IControlComponent c : mComponents) {
            c.onLockStateChanged(locked);
        }
    }

    public void startProgress() {
        if (!mProgressing) {
            mProgressing = true;
            post(mShowProgress);
        }
    }

    public void stopProgress() {
        mProgressing = false;
        removeCallbacks(mShowProgress);
    }

    public void setPlayState(int playState) {
        for (IControlComponent c : mComponents) {
            c.onPlayStateChanged(playState);
        }
        if (playState == VideoView.STATE_PLAYING) {
            startProgress();
        } else if (playState != VideoView.STATE_BUFFERING && playState != VideoView.STATE_BUFFERED) {
            stopProgress();
        }
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent c : mComponents) {
            c.onPlayerStateChanged(playerState);
        }
    }
}
