/*
 * Drives the zhikeiaWebView module through a test host under Robolectric. Each method is called by
 * name with JSON parameters, and each test checks both the answers that call collects and the
 * WebView placed in the host window. Every test opens a fresh window, and ia must come first: it
 * builds the view that loadUrl, the history moves and closeView act on. page plays in page
 * activity, either resource loads or a load error. idle advances time so that the ia timeout can
 * be checked.
 */
package com.dorrobex.zhikeia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.FrameLayout;

import example.HostExample;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class zhikeiaWebViewTest {
    /**
     * Fully qualified class name that every call passes to the host to reach the module.
     */
    private static final String MODULE = "com.dorrobex.zhikeia.zhikeiaWebView";
    private static final String PAGE = "https://video.example/page1.html";
    private HostExample host;

    @Before
    public void openWindow() {
        host = new HostExample().open();
    }

    /**
     * Returns that call's answer list. The tests read it again after later page events, so it
     * keeps gaining answers after the call returns. A null params string goes on as a null
     * JSONObject, which is how historyBack, historyForward and closeView are called.
     */
    private List<JSONObject> call(String method, String params) throws Exception {
        return host.call(MODULE, method, params == null ? null : new JSONObject(params));
    }

    /**
     * Opens the view at x 10, y 40, 200 wide and 120 high, on an ARGB background. The 2000 ms
     * timeout is what the idle steps in the first test are measured against.
     */
    private List<JSONObject> ia() throws Exception {
        return call("ia", "{\"url\":\"" + PAGE + "\",\"rect\":{\"x\":10,\"y\":40,\"w\":200,\"h\":120},"
                + "\"browserBg\":\"#FF99CCFF\",\"timeout\":2000}");
    }

    private void page(String page) throws Exception {
        host.page(new JSONObject(page));
    }

    @Test
    public void iaReportsThePagesVideoUrlsThenItsEnd() throws Exception {
        List<JSONObject> answers = ia();
        WebView web = HostExample.find(host.window, WebView.class);
        assertEquals(PAGE, web.getUrl());
        // The colour string is read as ARGB, so the expected int is 0xFF99CCFF with full alpha.
        assertEquals(0xFF99CCFF, shadowOf(web).getBackgroundColor());
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(10, at.leftMargin);
        assertEquals(40, at.topMargin);
        assertEquals(200, at.width);
        assertEquals(120, at.height);
        assertEquals(3, answers.get(0).getInt("result"));

        // Of these three loads the stylesheet is not reported. The m3u8, with its query string
        // kept, and the mp4 are reported in that order, as answers 1 and 2 after the opening
        // answer.
        page("{\"loads\":[\"https://video.example/a.css\",\"https://cdn.example/v.m3u8?t=1\",\"https://cdn.example/c.mp4\"]}");
        assertEquals(3, answers.size());
        assertEquals("https://cdn.example/v.m3u8?t=1", answers.get(1).getString("url"));
        assertEquals("https://cdn.example/c.mp4", answers.get(2).getString("url"));
        // 1800 ms is short of the 2000 ms timeout, so no end answer has come yet. 200 ms more
        // reaches the timeout, and a fourth answer with result 2 and the main page URL arrives.
        host.idle(1800);
        assertEquals(3, answers.size());
        host.idle(200);
        assertEquals(2, answers.get(3).getInt("result"));
        assertEquals(PAGE, answers.get(3).getString("MainUrl"));
    }

    @Test
    public void loadUrlAnswersItsOwnCallAndHistoryMovesOnlyWhereThereIsSome() throws Exception {
        ia();
        // An empty page event lets the first load finish without reporting any video.
        page("{}");
        // Only one page has loaded, so there is nothing to go back to and the answer is 0.
        assertEquals(0, call("historyBack", null).get(0).getInt("result"));
        List<JSONObject> second = call("loadUrl", "{\"url\":\"https://video.example/page2.html\"}");
        // The flv found on page2 goes to the loadUrl call's own list, not to the list returned by
        // ia.
        page("{\"loads\":[\"https://cdn.example/live.flv\"]}");
        assertEquals("https://cdn.example/live.flv", second.get(0).getString("url"));
        // Loading page2 made one step of history. Back succeeds once, forward returns to page2,
        // and a second forward has nowhere to go.
        assertEquals(1, call("historyBack", null).get(0).getInt("result"));
        assertEquals(1, call("historyForward", null).get(0).getInt("result"));
        assertEquals(0, call("historyForward", null).get(0).getInt("result"));
    }

    @Test
    public void aFailingPageAnswersTwoAndClosedViewsAnswerNothing() throws Exception {
        List<JSONObject> answers = ia();
        // A load error is expected to give result 2, with a msg field, as the second answer.
        page("{\"error\":\"net::ERR_NAME_NOT_RESOLVED\"}");
        assertEquals(2, answers.get(1).getInt("result"));
        assertTrue(answers.get(1).has("msg"));

        WebView web = HostExample.find(host.window, WebView.class);
        call("closeView", null);
        assertNull(web.getParent());
        // After closeView the history calls get no answer at all, rather than an answer of 0.
        assertTrue(call("historyBack", null).isEmpty());
        assertTrue(call("historyForward", null).isEmpty());
    }

    @Test
    public void loadUrlBeforeIaDoesNothingAndASecondIaReplacesTheFirstView() throws Exception {
        // With no view open yet, loadUrl gets an empty answer list.
        assertTrue(call("loadUrl", "{\"url\":\"" + PAGE + "\"}").isEmpty());
        ia();
        WebView first = HostExample.find(host.window, WebView.class);
        ia();
        // The second ia detaches the first WebView. closeView then leaves no WebView in the
        // window.
        assertNull(first.getParent());
        call("closeView", null);
        assertNull(HostExample.find(host.window, WebView.class));
    }
}
