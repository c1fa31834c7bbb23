// Stand-in for the video-player library's ExoVideoView: the VideoView that may cache what it plays.
package com.ox.player.exo.player;

import android.content.Context;
import android.util.AttributeSet;

import com.ox.player.exo.ExoMediaSourceHelper;

public class ExoVideoView extends VideoView {
    private boolean mCacheEnabled;

    public ExoVideoView(Context context) {
        super(context);
    }

    public ExoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        mCacheEnabled = cacheEnabled;
    }

    @Override
    protected String source(String url) {
        return mCacheEnabled ? ExoMediaSourceHelper.getInstance(getContext()).getCachedSource(url) : url;
    }
}
