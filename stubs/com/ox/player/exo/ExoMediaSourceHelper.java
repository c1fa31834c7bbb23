// Stand-in for the video-player library's ExoMediaSourceHelper: owns the player's media cache
// folder, where an http(s) URL that plays with the cache on is copied.
package com.ox.player.exo;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class ExoMediaSourceHelper {
    private final File mCacheDir;

    private ExoMediaSourceHelper(Context context) {
        mCacheDir = new File(context.getApplicationContext().getCacheDir(), "exo-video-cache");
    }

    public static ExoMediaSourceHelper getInstance(Context context) {
        return new ExoMediaSourceHelper(context);
    }

    /**
     * Where to play that URL from: its copy in the cache folder if there is one. Otherwise an
     * http(s) URL is copied there in the background (a failed copy is dropped) and plays as it is.
     */
    public String getCachedSource(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return url;
        }
        File copy = new File(mCacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
        if (copy.exists()) {
            return copy.getPath();
        }
        Thread copier = new Thread(() -> copy(url, copy));
        copier.setDaemon(true);
        copier.start();
        return url;
    }

    /** Downloads beside the folder, so that it only ever holds whole copies. */
    private static void copy(String url, File copy) {
        File part = null;
        try (InputStream in = new URL(url).openStream()) {
            part = File.createTempFile("exo-video", null, copy.getParentFile().getParentFile());
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
            copy.getParentFile().mkdirs();
            Files.move(part.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            if (part != null) {
                part.delete();
            }
        }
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
