/*
 * Robolectric tests that drive the YJTinyPlayerModule end to end through HostExample. Each test
 * shows a FixdPlayView at a fixed rect with a three-item list unless it gives its own data. It
 * then moves playback with module calls, taps on controls and idle time, and reads results from
 * answers and from events collected by addEventListener. Events are told apart by their code and
 * read back with last(). Reflection reaches the VideoView's MediaPlayer to check volumes, and a
 * local HTTP server gives the screenshot and the video cache something real to load.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrobex.module.tiny.view.FixdPlayView;
import com.dorrobex.module.tiny.view.component.MainView;
import com.ox.player.exo.player.VideoView;
import com.sun.net.httpserver.HttpServer;

import example.HostExample;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YJTinyPlayerModuleTest {
    private static final String MODULE = "com.dorrobex.module.YJTinyPlayerModule";
    private static final String CONTROLLER = "com.dorrobex.module.tiny.view.StandardVideoController";
    private static final String DATA = "[{\"title\":\"One\",\"url\":\"http://media.example/1.mp4\",\"index\":\"1\",\"vid\":\"v1\",\"uid\":\"u1\"},"
            + "{\"title\":\"Two\",\"url\":\"http://media.example/2.mp4\",\"index\":\"2\",\"vid\":\"v2\",\"uid\":\"u2\"},"
            + "{\"title\":\"Three\",\"url\":\"http://media.example/3.mp4\",\"index\":\"3\",\"vid\":\"v3\",\"uid\":\"u3\"}]";
    private HostExample host;
    /**
     * The list addEventListener returns; it is read after later calls, so it holds the events
     * fired after registration.
     */
    private List<JSONObject> events;
    private FixdPlayView view;

    @Before
    public void openWindow() {
        host = new HostExample().open();
    }

    private List<JSONObject> call(String method, String params) throws Exception {
        return host.call(MODULE, method, params == null ? null : new JSONObject(params));
    }

    private JSONObject answer(String method, String params) throws Exception {
        return call(method, params).get(0);
    }

    private void show(String params) throws Exception {
        // Registers for events before showInView so the first item's start is captured.
        events = call("addEventListener", null);
        JSONObject p = new JSONObject(params);
        // Every view gets the same 320 by 180 rect at y 20; at Robolectric's default density these
        // dp come out as the same pixel numbers checked later.
        p.put("rect", new JSONObject("{\"x\":0,\"y\":20,\"w\":320,\"h\":180}"));
        if (!p.has("data")) {
            p.put("data", new JSONArray(DATA));
        }
        host.call(MODULE, "showInView", p);
        host.idle(20);
        view = HostExample.find(host.window, FixdPlayView.class);
    }

    /** The latest event with that code. */
    private JSONObject last(int code) {
        // Searches backwards so the most recent event with that code wins; returns null if none
        // fired.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).optInt("code") == code) {
                return events.get(i);
            }
        }
        return null;
    }

    private void tap(String id) throws Exception {
        host.tap(id, -1);
    }

    private MediaPlayer mediaPlayer() throws Exception {
        // The MediaPlayer sits in a private VideoView field, so reflection reads it from the shown
        // view.
        Field f = VideoView.class.getDeclaredField("mMediaPlayer");
        f.setAccessible(true);
        return (MediaPlayer) f.get(view);
    }

    private int id(String name) {
        // Looks an id up by name in the host's resources; an unknown name gives 0.
        return host.activity.getResources().getIdentifier(name, "id", host.activity.getPackageName());
    }

    /** Shows the controls if that button is hidden, and taps it. */
    private void tapControl(String button) throws Exception {
        View shown = host.activity.findViewById(id(button));
        // Tapping the controller toggles the controls, so it is tapped only when the button is
        // missing or hidden; otherwise it would hide them.
        if (shown == null || !shown.isShown()) {
            tap(CONTROLLER);
        }
        tap(button);
    }

    /** Opens the menu behind that button. */
    private GridView openMenu(String button, String grid) throws Exception {
        tapControl(button);
        host.idle(500);
        GridView menu = null;
        // The menu may not be in the activity's view tree, so every window root is searched and
        // the last root holding the grid wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            menu = root.findViewById(id(grid)) != null ? (GridView) root.findViewById(id(grid)) : menu;
        }
        return menu;
    }

    private static String label(GridView grid, int row) {
        return ((TextView) grid.getChildAt(row).findViewById(com.dorrobex.sdk.tinyplayer.R.id.textView)).getText().toString();
    }

    private static int rowColor(GridView grid, int row) {
        // Row backgrounds are ColorDrawables; the speed test expects the selected row to be red.
        return ((ColorDrawable) grid.getChildAt(row).getBackground()).getColor();
    }

    @Test
    public void showInViewPlaysTheIndexedItemAtRectAndReportsIt() throws Exception {
        // index is zero-based, so 1 picks the second item, v2.
        show("{\"index\":1}");
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(20, at.topMargin);
        assertEquals(320, at.width);
        assertEquals(180, at.height);
        assertTrue(view.isPlaying());
        // Code 6 events are checked as naming the item that starts playing.
        assertEquals("v2", last(6).getString("vid"));
        call("next", null);
        host.idle(1000);
        assertEquals("u3", last(1).getString("uid"));
        // Code 1 reports the playing item and its position, here 1000 after idling 1000 into the
        // third item.
        assertEquals(1000, last(1).getInt("position"));

        // The item reads as 10000 ms long; the idle(10100) waits in later tests rely on items of
        // this length.
        assertEquals(10000, answer("duration", null).getLong("duration"));
        call("seekTo", "{\"position\":4000}");
        assertEquals(4000, answer("position", null).getLong("position"));
        SeekBar bar = view.findViewById(id("seekBar"));
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Drives the seek listener by hand as a finger drag would: half of the bar's max on a
        // 10000 ms item seeks to 5000, the same math as VodControlView's onStopTrackingTouch.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(bar.getMax() / 2);
        drag.onStopTrackingTouch(bar);
        host.idle(0);
        assertEquals(5000, answer("position", null).getLong("position"));
    }

    @Test
    public void withoutAutoPlayItWaitsForStartAndStopStartReplayShowHideDriveIt() throws Exception {
        show("{\"autoPlay\":false}");
        assertFalse(view.isPlaying());
        // With autoPlay off nothing starts, so no code 6 event exists yet.
        assertNull(last(6));
        call("start", null);
        assertTrue(view.isPlaying());
        host.idle(3000);
        call("stop", null);
        assertFalse(view.isPlaying());
        // stop fires code 7 naming the stopped item.
        assertEquals("v1", last(7).getString("vid"));
        call("replay", null);
        assertTrue(view.isPlaying());
        // replay restarts from 0 even though 3000 ms had played.
        assertEquals(0, answer("position", null).getLong("position"));
        tapControl("iv_play");
        assertFalse(view.isPlaying());
        tapControl("iv_play");
        assertTrue(view.isPlaying());

        // hidePlay both hides and pauses the view; showPlay makes it visible and plays again.
        call("hidePlay", null);
        assertEquals(View.GONE, view.getVisibility());
        assertFalse(view.isPlaying());
        call("showPlay", null);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isPlaying());
    }

    @Test
    public void nextPrevAndPlayIndexMoveThroughTheListAndToastAtItsEnds() throws Exception {
        show("{}");
        call("next", null);
        assertEquals("v2", last(6).getString("vid"));
        call("prev", null);
        assertEquals("v1", last(6).getString("vid"));
        call("prev", null);
        // prev on the first item and next on the last only raise a toast, and the current item
        // keeps playing.
        assertEquals("没有上一集了!", ShadowToast.getTextOfLatestToast());
        call("playIndex", "{\"index\":2}");
        assertEquals("v3", last(6).getString("vid"));
        call("next", null);
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
        assertEquals("v3", last(6).getString("vid"));
    }

    @Test
    public void aFinishedItemStartsTheNextUnlessItLoops() throws Exception {
        show("{}");
        // 10100 is just past one 10000 ms item, so the next item has started.
        host.idle(10100);
        assertEquals("v2", last(6).getString("vid"));
        // Removes the first view before showing again, so find sees only the new one.
        call("remove", null);

        show("{\"loop\":true}");
        // With loop the first item restarts instead: it is still v1 and less than 1000 ms in after
        // 10500.
        host.idle(10500);
        assertTrue(view.isPlaying());
        assertEquals("v1", last(6).getString("vid"));
        assertTrue(answer("position", null).getLong("position") < 1000);
    }

    @Test
    public void liveItemsFollowEachOtherToTheLastAndReportThePlayingOne() throws Exception {
        show("{\"isLive\":true}");
        // Live items hide the seek bar, as addDefaultControlComponent sets it INVISIBLE.
        assertEquals(View.INVISIBLE, view.findViewById(com.dorrobex.sdk.tinyplayer.R.id.seekBar).getVisibility());
        host.idle(10100);
        assertEquals("v2", last(6).getString("vid"));
        // Each further 10000 ms moves one live item along, from v2 to v3.
        host.idle(10000);
        assertEquals("v3", last(6).getString("vid"));
        host.idle(1000);
        assertEquals("v3", last(1).getString("vid"));
        // Back reports code 0 with the item playing, here the last one.
        tap("tv_back");
        assertEquals("v3", last(0).getString("vid"));
    }

    @Test
    public void backAndStyleButtonsReportTheirCodesOnDemand() throws Exception {
        // Declares one style button with code 100; tapping it should report code 100 with the
        // current item.
        show("{\"index\":1,\"styles\":[{\"code\":100,\"type\":\"small\",\"text\":\"Share\",\"rect\":{},\"w\":60,\"h\":24}]}");
        tap("tv_back");
        assertEquals("v2", last(0).getString("vid"));
        // Shows the controls first so the style button can be tapped.
        tap(CONTROLLER);
        host.tap("auto_small_style", 0);
        assertEquals("u2", last(100).getString("uid"));
    }

    @Test
    public void fullScreenCallsActOnlyWhenTheyChangeTheModeAndTheLockFreezesTheControls() throws Exception {
        show("{}");
        // exitFullScreen outside full screen changes nothing. The button then enters full screen,
        // and enterFullScreen while already full keeps it on.
        call("exitFullScreen", null);
        assertFalse(answer("isFull", null).getBoolean("isFull"));
        tapControl("fullscreen");
        call("enterFullScreen", null);
        assertTrue(answer("isFull", null).getBoolean("isFull"));

        tapControl("lock");
        assertTrue(answer("isLock", null).getBoolean("isLock"));
        // While locked, a tap on the controller does nothing, so fullscreen1 stays hidden.
        tap(CONTROLLER);
        assertFalse(host.activity.findViewById(com.dorrobex.sdk.tinyplayer.R.id.fullscreen1).isShown());
        tapControl("lock");
        assertFalse(answer("isLock", null).getBoolean("isLock"));
        // fullscreen1 leaves full screen, so the following exitFullScreen changes nothing.
        tap("fullscreen1");
        assertFalse(view.isFullScreen());
        call("exitFullScreen", null);
        assertFalse(answer("isFull", null).getBoolean("isFull"));
    }

    @Test
    public void episodeMenuNextButtonAndUpdatesPlayTheChosenItem() throws Exception {
        show("{}");
        call("enterFullScreen", null);
        // iv_next reports code 11 and then starts the next item with code 6.
        tapControl("iv_next");
        assertEquals("v2", last(11).getString("vid"));
        assertEquals("v2", last(6).getString("vid"));

        call("updateAtIndex", "{\"index\":2,\"data\":{\"title\":\"Three b\",\"url\":\"http://media.example/3b.mp4\",\"index\":\"3b\",\"vid\":\"v3b\",\"uid\":\"u3\"}}");
        // The menu's third row shows the updated index string, 3b, as its label.
        assertEquals("3b", label(openMenu("tv_definition", "gridView"), 2));
        host.tap("gridView", 2);
        // Code 11 carries the zero-based row that was picked, 2.
        assertEquals(2, last(11).getInt("index"));
        assertEquals("v3b", last(6).getString("vid"));

        call("updateAll", "{\"data\":[{\"index\":\"T\",\"url\":\"http://media.example/t.mp4\"},"
                + "{\"index\":\"M\",\"url\":\"http://media.example/m.mp4\"},{\"index\":\"I\",\"url\":\"http://media.example/i.mp4\"}]}");
        host.idle(500);
        assertEquals("T", label(openMenu("tv_definition", "gridView"), 0));
    }

    @Test
    public void aShorterListFromUpdateAllLeavesEventsReportingThePlayingItem() throws Exception {
        show("{\"index\":2}");
        // Shrinks the list to one item while the third is playing; the events must still name the
        // playing v3.
        call("updateAll", "{\"data\":[{\"index\":\"T\",\"url\":\"http://media.example/t.mp4\",\"vid\":\"vt\"}]}");
        host.idle(1100);
        assertEquals("v3", last(1).getString("vid"));
        call("stop", null);
        assertEquals("v3", last(7).getString("vid"));
    }

    @Test
    public void speedVolumeAndMuteTakeDecimals() throws Exception {
        show("{}");
        call("setSpeed", "{\"speed\":1.5}");
        call("enterFullScreen", null);
        GridView speeds = openMenu("tv_beishu", "bs_gridView");
        // Speed rows are checked by position: 1.5 is expected at row 4 and painted red, and
        // tapping row 1 moves the red there.
        assertEquals(Color.RED, rowColor(speeds, 4));
        host.tap("bs_gridView", 1);
        host.idle(500);
        assertEquals(Color.RED, rowColor(openMenu("tv_beishu", "bs_gridView"), 1));

        call("setVolume", "{\"volume\":0.5}");
        // Volume 0.5 reaches the MediaPlayer as 0.5 per channel; mute sets 0 and unmute brings
        // back the 0.5 set before.
        assertEquals(0.5f, shadowOf(mediaPlayer()).getLeftVolume(), 0.001);
        call("setMuted", "{\"isMute\":true}");
        assertEquals(0f, shadowOf(mediaPlayer()).getRightVolume(), 0.001);
        call("setMuted", "{\"isMute\":false}");
        assertEquals(0.5f, shadowOf(mediaPlayer()).getRightVolume(), 0.001);
    }

    @Test
    public void screenShotClearCacheRemoveAndCleanUp() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves four bytes at a local port so the video cache has a real response to store.
        server.createContext("/v.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] {1, 2, 3, 4});
            exchange.close();
        });
        server.start();
        show("{\"data\":[{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4\"}]}");
        byte[] png = Base64.decode(answer("screenShot", null).getString("base64"), Base64.DEFAULT);
        Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The screenshot matches the 320 by 180 rect every view is shown at.
        assertEquals(320, shot.getWidth());
        assertEquals(180, shot.getHeight());

        File cache = new File(host.activity.getCacheDir(), "exo-video-cache");
        // Polls up to 100 times at 50 ms, about 5 s, because the cache file appears on another
        // thread.
        for (int i = 0; i < 100 && (cache.list() == null || cache.list().length == 0); i++) {
            Thread.sleep(50);
        }
        server.stop(0);
        assertTrue("no copy in the cache", cache.list() != null && cache.list().length == 1);
        // clearCache answers code 0 and empties the cache directory.
        assertEquals(0, answer("clearCache", null).getInt("code"));
        assertEquals(0, cache.list().length);

        call("remove", null);
        assertNull(view.getParent());
        assertFalse(view.isPlaying());
        // After remove, the module gives no answer to duration at all.
        assertTrue(call("duration", null).isEmpty());

        show("{\"hideControl\":true}");
        // hideControl leaves out the MainView but still creates a player.
        assertNull(HostExample.find(view, MainView.class));
        assertNotNull(mediaPlayer());
        // Closing the host stops playback.
        host.close();
        assertFalse(view.isPlaying());
    }
}
