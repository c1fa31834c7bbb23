/*
 * Checks how the WeChat entry activity passes replies on. A reply with a type, given to the host
 * as JSON, comes out as the Intent that host.wechat returns. Its action is the app package plus
 * .weixinshare, its extras carry the reply's fields, and the activity then finishes. A message
 * carrying only extInfo is checked instead against the static UzWx.miniToApp listener, where it
 * arrives as app_params.
 */
package com.f161769137.bfh.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzmodules.uzWx.UzWx;

import example.HostExample;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    private HostExample host;

    @Before
    public void openWindow() {
        host = new HostExample().open();
    }

    @After
    public void stopListening() {
        // miniToApp is static, so a listener set in one test would otherwise stay in place for
        // later tests in the same process.
        UzWx.miniToApp = null;
    }

    private Intent wechat(String reply) throws Exception {
        return host.wechat(new JSONObject(reply));
    }

    @Test
    public void authResponseIsBroadcastToTheAppAndTheActivityCloses() throws Exception {
        Intent sent = wechat("{\"type\":1,\"errCode\":0,\"code\":\"abc\",\"errStr\":\"ok\"}");
        String pkg = host.activity.getPackageName();
        assertEquals(pkg + ".weixinshare", sent.getAction());
        // The broadcast is limited to the app's own package.
        assertEquals(pkg, sent.getPackage());
        // The defaults, 99 here and 0 on the following lines, differ from the expected values, so
        // a missing extra fails the check instead of passing by chance.
        assertEquals(0, sent.getIntExtra("errCode", 99));
        assertEquals(1, sent.getIntExtra("type", 0));
        assertEquals("ok", sent.getStringExtra("msg"));
        assertEquals("abc", sent.getStringExtra("code"));
        assertTrue(host.wxEntryFinished());
    }

    @Test
    public void miniProgramAndSubscribeResponsesCarryTheirFields() throws Exception {
        // Type 19 carries extMsg, itself a JSON string, which must come through unchanged as text.
        Intent mini = wechat("{\"type\":19,\"extMsg\":\"{\\\"from\\\":\\\"mini\\\"}\"}");
        assertEquals("{\"from\":\"mini\"}", mini.getStringExtra("extMsg"));

        // The type 18 fields are copied one to one, with scene read as an int.
        Intent subscribe = wechat("{\"type\":18,\"templateId\":\"tpl\",\"action\":\"confirm\","
                + "\"openId\":\"o-1\",\"reserved\":\"r\",\"scene\":1000}");
        assertEquals(18, subscribe.getIntExtra("type", 0));
        assertEquals("tpl", subscribe.getStringExtra("templateId"));
        assertEquals("confirm", subscribe.getStringExtra("action"));
        assertEquals("o-1", subscribe.getStringExtra("openId"));
        assertEquals("r", subscribe.getStringExtra("reserved"));
        assertEquals(1000, subscribe.getIntExtra("scene", 0));
    }

    @Test
    public void aCancelOnANewIntentIsStillBroadcastAndCloses() throws Exception {
        wechat("{\"type\":1,\"code\":\"first\"}");
        // This reply is marked as a new intent following the first one. A cancel there, errCode
        // -2, is still broadcast and still ends the activity.
        Intent sent = wechat("{\"type\":1,\"errCode\":-2,\"newIntent\":true}");
        assertEquals(-2, sent.getIntExtra("errCode", 0));
        assertTrue(host.wxEntryFinished());
    }

    @Test
    public void messageFromWeChatReachesTheMiniProgramListener() throws Exception {
        List<JSONObject> answers = new ArrayList<>();
        // The callback keeps each ret object the module sends back through this context.
        UzWx.miniToApp = new UZModuleContext(new JSONObject(), host.activity, (call, ret, err) -> answers.add(ret));
        // The extInfo string is expected exactly once in the listener, passed through as it
        // stands.
        wechat("{\"extInfo\":\"page=home&id=7\"}");
        assertEquals(1, answers.size());
        assertEquals("page=home&id=7", answers.get(0).getString("app_params"));
    }
}
