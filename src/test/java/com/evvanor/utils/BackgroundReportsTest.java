package com.evvanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bytedance.applog.AppLog;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.device.OaidUtil;
import com.evvanor.utils.storage.SpUtils;
import com.ixvotec.connector.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/**
 * The reports that the game's start sends in the background, against the stand-in server: the
 * activation, the behaviour track logs, Gravity Engine (through its stand-in) and the ad
 * attribution observers that the config names (through theirs), with the OAID stand-in.
 */
@RunWith(AppDriver.FreshProcess.class)
public class BackgroundReportsTest {

    @Test
    public void theStartActivatesTracksStartsGravityEngineAndTheNamedAdObservers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // baidu is left out: it loads the native library of its OAID SDK (msaoaidsec), which a JVM lacks
        ConfigINIUtil.getJsonConfig(app).put("gravityEngineEnable", true)
                .put("advertDataConversionChannelName", "toutiao,talkingdata,reyun,gdt,kuaishou,uc")
                .put("toutiaoAppId", "164001").put("gdtAppId", "1110001").put("gdtAppkey", "gdtkey");
        SDKManager.getInstance().getAdvertChanleId(app); // as the Application registers them at its start
        AppDriver.serverUp();
        int seen = StandInServer.events().size();

        AppDriver driver = AppDriver.launchGame();
        assertTrue(driver.runUntil(() -> track(seen, "init_successful") != null, 15000));
        assertEquals("true", SpUtils.getStringValue(app, "activate"));
        JSONObject geInit = track(seen, "init_successful"); // Gravity Engine, started by the activation reply
        String deviceUuid = geInit.getString("ge_device_uuid");
        assertFalse(deviceUuid.isEmpty());
        assertEquals(1001, geInit.getJSONObject("properties").getInt("qx_game_id"));
        assertNotNull(track(seen, "app_launch"));
        assertEquals("weiduan", track(seen, "device_info").getString("option_sdk_type"));

        assertNotNull(SDKManager.getInstance().mAdvertImpl);
        assertFalse(SDKManager.getInstance().mAdvertImpl.isAdvertEmpty());
        assertFalse(AppLog.getDid().isEmpty()); // toutiao's AppLog was started
        assertEquals("", OaidUtil.getInstance().getOaid()); // the device has no OAID provider
    }

    /** The last track log with this event name that the server got since the first seen events; null if none. */
    private static JSONObject track(int seen, String event) {
        List<Object> events = StandInServer.events();
        JSONObject found = null;
        for (Object e : events.subList(seen, events.size())) {
            if (e instanceof Map && event.equals(((Map<?, ?>) e).get("event_name"))) {
                found = new JSONObject((Map<?, ?>) e);
            }
        }
        return found;
    }
}
