// Stand-in for the video-player library's ExoMediaSourceHelper: owns the player's media cache folder.
package com.ox.player.exo;

import android.content.Context;

import java.io.File;

public class ExoMediaSourceHelper {
    private final File mCacheDir;

    private ExoMediaSourceHelper(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "exo-video-cache");
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        return new ExoMediaSourceHelper(context);
    }

    /** Empties the media cache folder. */
    public void clearCache() {
        delete(mCacheDir);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
    }
}
