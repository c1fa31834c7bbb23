/*
 * A control component that shows the item's title in a translucent bar at the top, but only in
 * full screen while the controls are showing. The controller drives it through the
 * IControlComponent callbacks. attach must come before any visibility or player-state callback,
 * since both read mControlWrapper.
 */
package com.dorrobex.module.tiny.view.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ox.player.exo.controller.ControlWrapper;
import com.ox.player.exo.controller.IControlComponent;
import com.ox.player.exo.player.VideoView;

/**
 * The item's title over the player, shown with the controls in full screen.
 */
public class TitleView extends FrameLayout implements IControlComponent {
    private final TextView mTitle;
    private ControlWrapper mControlWrapper;

    public TitleView(Context context) {
        super(context);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mTitle.setPadding(24, 16, 24, 16);
        // ARGB black at about half alpha, so the video shows through.
        mTitle.setBackgroundColor(0x80000000);
        mTitle.setVisibility(GONE);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        mTitle.setText(title);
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
        mTitle.setVisibility(isVisible && mControlWrapper.isFullScreen() ? VISIBLE : GONE);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Uses the new player state directly, so leaving full screen hides the title at once.
        mTitle.setVisibility(playerState == VideoView.PLAYER_FULL_SCREEN && mControlWrapper.isShowing() ? VISIBLE : GONE);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the title the same way hidden controls do; unlocking shows it again only
        // in full screen.
        onVisibilityChanged(!isLocked, null);
    }
}
