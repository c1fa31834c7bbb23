// Stand-in for the video-player library's ControlWrapper: what a control component may ask of the
// player and of its controller.
package com.ox.player.exo.controller;

import android.app.Activity;

import com.ox.player.exo.player.VideoView;

public class ControlWrapper {
    private final VideoView mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(VideoView player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    /** With an activity, it also turns to landscape in full screen and back to portrait. */
    public void toggleFullScreen(Activity activity) {
        if (mPlayer.isFullScreen()) {
            if (activity != null) {
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            mPlayer.stopFullScreen();
        } else {
            if (activity != null) {
                activity.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            mPlayer.startFullScreen();
        }
    }

    public long getDuration() {
        return mPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    public void seekTo(long position) {
        mPlayer.seekTo(position);
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    /** The current playback speed. */
    public float getTcpSpeed() {
        return mPlayer.getSpeed();
    }

    public void hide() {
        mController.hide();
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public void startProgress() {
        mController.startProgress();
    }

    public void stopProgress() {
        mController.stopProgress();
    }
}
