// Stand-in for the video-player library's VideoViewManager: keeps the global VideoViewConfig.
package com.ox.player.exo.player;

public class VideoViewManager {
    private static VideoViewConfig sConfig;

    public static void setConfig(VideoViewConfig config) {
        sConfig = config;
    }
}
