/*
 * Robolectric tests of the Acc5Util module's volume and brightness calls through HostExample.
 * Volume is set as a fraction and checked against the music stream's steps and the two-decimal
 * strings getVol returns for each stream. Brightness is checked on the window's attributes and for
 * clamping at both ends of its range.
 */
package com.caldarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import example.HostExample;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Acc5UtilTest {
    private static final String MODULE = "com.caldarex.util.Acc5Util";
    private HostExample host;

    @Before
    public void openWindow() {
        host = new HostExample().open();
    }

    private JSONObject call(String method, String params) throws Exception {
        return host.call(MODULE, method, params == null ? null : new JSONObject(params)).get(0);
    }

    @Test
    public void setVolSetsSystemAndMusicAsAFractionOfTheirMaximum() throws Exception {
        JSONObject set = call("setVol", "{\"value\":0.5}");
        assertEquals("setvol", set.getString("cmd"));
        assertTrue(set.getBoolean("status"));

        AudioManager am = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume goes in whole steps: with a maximum of 15, a value of 0.5 gives 7, the same as 15
        // / 2.
        assertEquals(max / 2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        JSONObject got = call("getVol", null);
        assertEquals("getvol", got.getString("cmd"));
        JSONObject data = got.getJSONObject("data");
        // getVol reports the actual step over the maximum, not the requested 0.5, so 7 of 15
        // formats as 0.47.
        assertEquals(String.format("%.2f", (max / 2) / (double) max), data.getString("music"));
        for (String stream : new String[] {"system", "call", "ring", "alarm", "notice"}) {
            // Every other stream must read as one digit and two decimals, such as 0.47.
            assertTrue(stream, data.getString(stream).matches("\\d\\.\\d\\d"));
        }
    }

    @Test
    public void brightnessIsTheWindowsAndClampsToItsRange() throws Exception {
        JSONObject set = call("setBrightness", "{\"value\":0.3}");
        assertEquals("setBrightness", set.getString("cmd"));
        assertEquals(0.3, call("getBrightness", null).getDouble("data"), 0.001);
        assertEquals(0.3f, host.activity.getWindow().getAttributes().screenBrightness, 0.001);

        // Out-of-range values clamp: 5 reads back as 1.0, and 0 reads back as 0.01 rather than 0.
        call("setBrightness", "{\"value\":5}");
        assertEquals(1.0, call("getBrightness", null).getDouble("data"), 0.001);
        call("setBrightness", "{\"value\":0}");
        assertEquals(0.01, call("getBrightness", null).getDouble("data"), 0.001);
    }
}
