// Stand-in for the video-player library's VideoViewConfig: the global player settings (none used here).
package com.ox.player.exo.player;

public class VideoViewConfig {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public VideoViewConfig build() {
            return new VideoViewConfig();
        }
    }
}
