/*
 * Extends the player library's BaseVideoController with a full-size thumb overlay and a lock
 * button, and toggles the controls when the controller itself is tapped.
 * addDefaultControlComponent is called with each item: it sets the thumb from the item's thumb
 * path, hides the seek bar and total time for live items, and attaches the main and title views.
 * The thumb goes away once the play state reaches playing. The lock button's visibility is
 * recomputed after lock, player-state and visibility changes.
 */
package com.dorrobex.module.tiny.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dorrobex.module.tiny.bean.VideoInfoModel;
import com.dorrobex.module.tiny.view.component.MainView;
import com.dorrobex.module.tiny.view.component.TitleView;
import com.dorrobex.module.tiny.widget.ImageTextButton;
import com.dorrobex.sdk.tinyplayer.R;
import com.ox.player.exo.controller.BaseVideoController;
import com.ox.player.exo.player.VideoView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

/**
 * The player's controller: the item's thumb until it plays, the title and the bottom controls,
 * shown and hidden by a tap, and in full screen a lock button that freezes them.
 */
public class StandardVideoController extends BaseVideoController {
    private final ImageTextButton mThumb;
    private final ImageView mLockButton;
    private boolean mShowShot = true;

    public StandardVideoController(Context context) {
        super(context);
        mThumb = new ImageTextButton(context);
        // Not clickable, so the thumb does not consume touches and taps reach the controller's own
        // click listener.
        mThumb.setClickable(false);
        mThumb.setVisibility(GONE);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mLockButton = new ImageView(context);
        mLockButton.setId(R.id.lock);
        mLockButton.setImageResource(R.drawable.dkplayer_selector_lock_button);
        mLockButton.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(UZUtility.dipToPix(48), UZUtility.dipToPix(24), Gravity.START | Gravity.CENTER_VERTICAL);
        lp.leftMargin = UZUtility.dipToPix(16);
        addView(mLockButton, lp);
        mLockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the lock first, so the selected state, the hide or show choice and the
                // button visibility all read the new value.
                setLocked(!isLocked());
                mLockButton.setSelected(isLocked());
                if (isLocked()) {
                    hide();
                } else {
                    show();
                }
                // Recomputed after show or hide so the button follows the new lock state. In full
                // screen it stays visible while locked even though the controls are hidden.
                updateLockButton();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While locked, taps on the player neither show nor hide the controls; only the
                // lock button acts.
                if (isLocked()) {
                    return;
                }
                if (isShowing()) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    /** Whether the item's thumb covers the player until it plays. */
    public void showShot(boolean showShot) {
        mShowShot = showShot;
    }

    public void addDefaultControlComponent(TitleView titleView, boolean isLive, MainView mainView, UZModuleContext uzContext, VideoInfoModel bean, UZModuleContext listener) {
        String thumb = bean.getThumb();
        // Cleared first so a previous item's image does not linger when the new thumb is remote,
        // empty or not shown. A remote image stays blank until its download lands.
        mThumb.setBackgroundImage(null);
        if (mShowShot && thumb.startsWith("widget")) {
            mThumb.setBackgroundImage(UZUtility.getLocalImage(uzContext.makeRealPath(thumb)));
        } else if (mShowShot && thumb.startsWith("http")) {
            mThumb.setBackground(thumb);
        }
        // Shown for any non-empty thumb while shots are on; a thumb with neither prefix is shown
        // with no image.
        mThumb.setVisibility(mShowShot && !thumb.isEmpty() ? VISIBLE : GONE);
        mainView.findViewById(R.id.seekBar).setVisibility(isLive ? INVISIBLE : VISIBLE);
        mainView.findViewById(R.id.total_time).setVisibility(isLive ? INVISIBLE : VISIBLE);
        addControlComponent(mainView, titleView);
        // Raised after the components are added so they do not cover it.
        mLockButton.bringToFront();
    }

    @Override
    public void setPlayState(int playState) {
        super.setPlayState(playState);
        if (playState == VideoView.STATE_PLAYING) {
            // Only reaching playing hides the thumb; a later pause or stop does not bring it back.
            mThumb.setVisibility(GONE);
        }
    }

    @Override
    public void setPlayerState(int playerState) {
        super.setPlayerState(playerState);
        updateLockButton();
    }

    @Override
    protected void notifyVisibility(boolean isVisible, Animation anim) {
        super.notifyVisibility(isVisible, anim);
        updateLockButton();
    }

    private void updateLockButton() {
        // Before the controller is attached mControlWrapper is null, and the button stays hidden.
        boolean full = mControlWrapper != null && mControlWrapper.isFullScreen();
        mLockButton.setVisibility(full && (isShowing() || isLocked()) ? VISIBLE : GONE);
    }
}
