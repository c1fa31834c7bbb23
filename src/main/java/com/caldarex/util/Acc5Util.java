/*
 * Gives the JavaScript layer read and write access to audio stream volumes and to the window's
 * screen brightness. The two getters report each level as a fraction of its maximum in a cmd/data
 * object. The two setters take a fraction from 0 to 1, scale or clamp it, apply it, and answer
 * through calljsStatus with a cmd/status object.
 */
package com.caldarex.util;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.view.WindowManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class Acc5Util extends UZModule {
	/**
	 * Rounds to two decimal places and returns a String. For example, a volume of 7 out of 15
	 * gives 0.4666… and is written as "0.47", so getVol's data values are strings.
	 */
	private DecimalFormat df = new DecimalFormat("0.00");
	public Acc5Util(UZWebView webView) {
		super(webView);
	}
    /**
     * Logs the current and maximum levels of the system and music streams. It then reports six
     * streams as current/max ratios under data, keyed system, music, call, ring, alarm and notice,
     * with cmd set to "getvol".
     */
    public void jsmethod_getVol(UZModuleContext moduleContext) {
    	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE); 
    	int value_max = am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        int value_now = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
        Log.e("service", "系统音量值：" + value_max + "-" + value_now);
    	value_max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        value_now = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.e("service", "音乐音量值：" + value_max + "-" + value_now);
        JSONObject ret = new JSONObject();
        JSONObject ret2 = new JSONObject();
        try {
        	ret.put("cmd", "getvol");
        	// The cast to double keeps the division from being integer division. Without it, 7/15
        	// would give 0.
        	ret2.put("system", df.format((double)am.getStreamVolume(AudioManager.STREAM_SYSTEM) / am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)));
        	ret2.put("music", df.format((double)am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)));
        	ret2.put("call", df.format((double)am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) / am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)));
        	ret2.put("ring", df.format((double)am.getStreamVolume(AudioManager.STREAM_RING) / am.getStreamMaxVolume(AudioManager.STREAM_RING)));
        	ret2.put("alarm", df.format((double)am.getStreamVolume(AudioManager.STREAM_ALARM) / am.getStreamMaxVolume(AudioManager.STREAM_ALARM)));
        	ret2.put("notice", df.format((double)am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) / am.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)));
        	ret.put("data", ret2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        moduleContext.success(ret, true);
	}
    
    /**
     * Scales the requested fraction by each stream's own maximum and truncates the result. For
     * example, 0.5 with a maximum of 15 gives index 7. Only the system and music streams are set,
     * although getVol reads six.
     */
    public void jsmethod_setVol(UZModuleContext mc) {
    	double value = mc.optDouble("value");
    	AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    	int now = (int) (am.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) * value);
    	// FLAG_ALLOW_RINGER_MODES lets this change also move the ringer mode. The music stream
    	// below uses FLAG_PLAY_SOUND, which plays a feedback sound when its volume changes.
    	am.setStreamVolume(AudioManager.STREAM_SYSTEM, now, AudioManager.FLAG_ALLOW_RINGER_MODES);
    	Log.e("system", now + "");
    	now = (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * value);
    	am.setStreamVolume(AudioManager.STREAM_MUSIC, now, AudioManager.FLAG_PLAY_SOUND);
    	Log.e("music", now + "");
    	calljsStatus(mc, "setvol");
    }

    /**
     * Reads the window's screenBrightness override, rounds it to two decimals through df, and
     * parses it back, so data is a number and not a string. With no override set, the window
     * reports -1.
     */
    public void jsmethod_getBrightness(UZModuleContext mc) {
    	JSONObject ret = new JSONObject();
    	try {
    		ret.put("cmd", "getBrightness");
    		ret.put("data",Double.parseDouble(df.format(mContext.getWindow().getAttributes().screenBrightness)));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    	mc.success(ret, true);
    }

    /**
     * Clamps the value to the range 0.01 to 1. For example, 1.5 becomes 1 and 0 becomes 0.01. Only
     * this window's brightness override changes, not the system setting.
     */
    public void jsmethod_setBrightness(UZModuleContext mc) {
    	WindowManager.LayoutParams lpa = mContext.getWindow().getAttributes();
    	float val = (float) mc.optDouble("value");
    	if (val > 1f) val = 1f;
    	if (val < 0.01f) val = 0.01f;
    	lpa.screenBrightness = val;
    	// The edited LayoutParams take effect only once they are passed back through
    	// setAttributes.
    	mContext.getWindow().setAttributes(lpa);
    	calljsStatus(mc, "setBrightness");
    }

    static final int ACTIVITY_REQUEST_CODE_A = 100;
    /**
     * Sends {cmd, status:true}. status is true on every call, whatever the setter did.
     */
    private void calljsStatus(UZModuleContext mc, String cmd) {
			JSONObject ret = new JSONObject();
    	
		try {
			ret.put("cmd", cmd);
			ret.put("status", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mc.success(ret, false);
    }
    
}
