/*
 * Robolectric tests, with native graphics so the PNGs really decode, that call the LaunchImage
 * module's get and clearCache through HostExample and check the splash file on disk. They cover
 * writing LaunchImage.png once and reusing it, debug mode writing a new numbered file on each
 * call, and clearCache deleting the file and, with reGet, writing it again at the same path.
 */
package com.belrevia.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import example.HostExample;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchImageTest {
    private static final String MODULE = "com.belrevia.module.LaunchImage";
    private HostExample host;

    @Before
    public void openWindow() {
        host = new HostExample().open();
    }

    private JSONObject call(String method, String params) throws Exception {
        // Returns the first answer the call produced; a null params string sends no params object
        // at all.
        return host.call(MODULE, method, params == null ? null : new JSONObject(params)).get(0);
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void getWritesTheSplashOnceAndReusesIt() throws Exception {
        JSONObject first = call("get", null);
        assertTrue(first.getBoolean("status"));
        File file = new File(first.getString("src"));
        assertEquals("LaunchImage.png", file.getName());
        assertNotNull(decode(file));
        // Backdates the file to 1000 ms, so a rewrite by the second get would show up as a changed
        // modification time.
        assertTrue(file.setLastModified(1000));

        JSONObject second = call("get", null);
        assertEquals(file.getPath(), second.getString("src"));
        assertEquals(1000, file.lastModified());
    }

    @Test
    public void debugWritesAFreshFileEachCall() throws Exception {
        String first = call("get", "{\"debug\":true}").getString("src");
        host.idle(5);
        String second = call("get", "{\"debug\":true}").getString("src");
        assertNotEquals(first, second);
        assertTrue(new File(first).getName().matches("LaunchImage_\\d+\\.png"));
        assertTrue(new File(first).exists() && new File(second).exists());
    }

    @Test
    public void clearCacheDeletesAndReGetWritesAgain() throws Exception {
        File file = new File(call("get", null).getString("src"));
        JSONObject cleared = call("clearCache", null);
        assertTrue(cleared.getBoolean("status"));
        // A cleared cache reports success with an empty src.
        assertEquals("", cleared.getString("src"));
        assertFalse(file.exists());

        JSONObject again = call("clearCache", "{\"reGet\":true}");
        // Canonical paths compare the same file even if the two src strings spell it differently.
        assertEquals(file.getCanonicalPath(), new File(again.getString("src")).getCanonicalPath());
        assertNotNull(decode(file));
    }
}
