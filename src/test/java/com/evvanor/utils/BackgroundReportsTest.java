/*
 * Checks the reports that run in the background, driving the app against StandInServer and reading
 * its event list. adverts() writes the ad channels and app ids into the JSON config, registers the
 * observers, starts the server and returns the event count so far; adReports() and track() then
 * read only the events after that index. payAndLeave() places an order through bridge call "3",
 * waits for SDKManager to hold a new order in its success state and backs out to the game.
 * StandInServer.markPaid and a 60 s looper idle then let the cached pay events be queried. logs()
 * reads by reflection what LogReportUtil's client holds.
 */
package com.evvanor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bytedance.applog.AppLog;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.device.OaidUtil;
import com.evvanor.utils.storage.SpUtils;
import com.ixvotec.connector.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/**
 * The reports that the game sends in the background, against the stand-in server: at the start the
 * activation, the behaviour track logs, Gravity Engine (through its stand-in) and the ad
 * attribution observers that the config names (through theirs), with the OAID stand-in; then the
 * attribution of a new user's register and of a paid order, with the logs of LogReportUtil.
 */
@RunWith(AppDriver.FreshProcess.class)
public class BackgroundReportsTest {

    @Test
    public void theStartActivatesTracksStartsGravityEngineAndTheNamedAdObservers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Switched on in the config before launch, so the activation reply starts Gravity Engine.
        ConfigINIUtil.getJsonConfig(app).put("gravityEngineEnable", true);
        // The event index taken here; only reports after it are considered.
        int seen = adverts("toutiao,talkingdata,reyun,gdt,kuaishou,uc");

        AppDriver driver = AppDriver.launchGame();
        assertTrue(driver.runUntil(() -> track(seen, "init_successful") != null, 15000));
        // The activation result is kept in shared preferences as "true".
        assertEquals("true", SpUtils.getStringValue(app, "activate"));
        JSONObject geInit = track(seen, "init_successful"); // Gravity Engine, started by the activation reply
        String deviceUuid = geInit.getString("ge_device_uuid");
        assertFalse(deviceUuid.isEmpty());
        assertEquals(1001, geInit.getJSONObject("properties").getInt("qx_game_id"));
        assertNotNull(track(seen, "app_launch"));
        assertEquals("weiduan", track(seen, "device_info").getString("option_sdk_type"));

        // getAdvertChanleId in adverts() filled mAdvertImpl with observers for the named channels.
        assertNotNull(SDKManager.getInstance().mAdvertImpl);
        assertFalse(SDKManager.getInstance().mAdvertImpl.isAdvertEmpty());
        assertFalse(AppLog.getDid().isEmpty()); // toutiao's AppLog was started
        assertEquals("", OaidUtil.getInstance().getOaid()); // the device has no OAID provider
    }

    @Test
    public void aNewUsersRegisterAndPaidOrderReachEachNamedObserver() throws Exception {
        // gdt is left out here and checked alone in the next test.
        int seen = adverts("toutiao,talkingdata,reyun,kuaishou,uc");
        AppDriver app = AppDriver.loginBySms("13800000011");
        String user = QxUser.getInstance().userId;
        // toutiao asks the server, AppLog records the register, toutiao confirms it; the others report it at once
        assertTrue(app.runUntil(() -> adReports(seen).containsAll(List.of("attribution:register:" + user,
                "td:register:" + user, "ry:register:" + user, "kuaishou:register:" + user, "uc:register:" + user)), 15000));
        // The LogReportUtil events of toutiao's register path, each as "event_name/event_des".
        assertTrue(logs().containsAll(List.of("register/set_cache_event_ready_to_query_ids_register",
                "inquery_result/register_callback", "advert_report/toutiao_register")));

        // The order is placed and left unpaid at the channel; it is marked paid on the server
        // instead.
        String order = payAndLeave(app);
        assertTrue(StandInServer.markPaid(order));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // the cache timer's turn
        // Suffix shared by the purchase reports: td expects the amount in fen (600), kuaishou and
        // uc in yuan (6).
        String paid = ":" + user + ":" + order + ":";
        assertTrue(app.runUntil(() -> adReports(seen).containsAll(List.of("td:purchase" + paid + "600",
                "kuaishou:purchase" + paid + "6", "uc:purchase" + paid + "6")), 15000));
        assertTrue(app.runUntil(() -> logs().containsAll(List.of("make_order/set_cache_event_ready_to_query_ids_pay",
                "play_session/api_check_order_state_success", "inquery_result/pay_callback", "advert_report/toutiao_pay")), 15000));
    }

    @Test
    public void gdtConfirmsTheRegisterAndOnlyThePaidOfTwoOrders() throws Exception {
        int seen = adverts("gdt");
        AppDriver app = AppDriver.loginBySms("13800000012");
        String user = QxUser.getInstance().userId;
        assertTrue(app.runUntil(() -> adReports(seen).contains("attribution:register:" + user), 15000));

        // Two orders, only the second marked paid, so gdt's pay report must name it and never the
        // first.
        String unpaid = payAndLeave(app);
        String order = payAndLeave(app);
        assertTrue(StandInServer.markPaid(order));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(app.runUntil(() -> adReports(seen).contains("attribution:pay:" + user + ":" + order + ":600"), 15000));
        app.run(2000);
        // Searches the whole list as text, so the unpaid id appearing in any report fails the
        // test.
        assertFalse(adReports(seen).toString().contains(unpaid));
        assertTrue(logs().containsAll(List.of("advert_report/gdt_register", "advert_report/gdt_pay")));
    }

    /**
     * Names the ad channels in the config and registers their observers, as the Application does at
     * its start; the number of events the server got so far.
     */
    private static int adverts(String channels) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // baidu is left out: it loads the native library of its OAID SDK (msaoaidsec), which a JVM lacks
        ConfigINIUtil.getJsonConfig(app).put("advertDataConversionChannelName", channels)
                .put("toutiaoAppId", "164001").put("gdtAppId", "1110001").put("gdtAppkey", "gdtkey");
        // Registers the observers of the named channels, as the Application does at its start.
        SDKManager.getInstance().getAdvertChanleId(app);
        AppDriver.serverUp();
        // Index of the first event that this test will count.
        return StandInServer.events().size();
    }

    /**
     * The page buys 600 fen of gold with its role (bridge "3"); once the aggregator has the order,
     * the player leaves whatever the channel shows for it. The aggregator's order id.
     */
    private static String payAndLeave(AppDriver app) {
        // The previous order as a string, "null" if there was none, so a new order can be told
        // apart.
        String before = String.valueOf(SDKManager.getInstance().mQxOrder);
        AppDriver.bridge(app.game(), "3", "{\"amount\":600,\"cpProductId\":\"gold60\",\"productName\":\"60元宝\","
                + "\"serverId\":\"1\",\"serverName\":\"一服\",\"roleId\":\"r1\",\"roleName\":\"张三\","
                + "\"roleLevel\":\"10\",\"cpOrderId\":\"cp" + System.nanoTime() + "\"}", "pay");
        // Waits for an order in its success state that differs from the previous one.
        assertTrue(app.runUntil(() -> SDKManager.getInstance().mQxOrder != null && SDKManager.getInstance().mQxOrder.isState()
                && !before.equals(String.valueOf(SDKManager.getInstance().mQxOrder)), 10000));
        app.run(1000);
        // Finishes each activity above the game one at a time, whatever the channel put up.
        while (app.top() != app.game()) {
            app.top().finish();
            app.run(200);
        }
        return SDKManager.getInstance().mQxOrder.getOrderId();
    }

    /**
     * The ad reports the server got since seen: "platform:type:user[:order:amount]" of each one to
     * putin_log, "attribution:event:user[:order:amount]" of each attribution report.
     */
    private static List<String> adReports(int seen) {
        List<String> out = new ArrayList<>();
        List<Object> events = StandInServer.events();
        // A view of the list from seen onward; each event is cast to Map.
        for (Object e : events.subList(seen, events.size())) {
            Map<?, ?> m = (Map<?, ?>) e;
            // Attribution reports are known by ad_platform_initial_report and named by event_type,
            // putin_log reports by platform_type and named by type; any other event gives null and
            // is skipped. For example {platform_type: td, type: register, user_id: u} becomes
            // "td:register:u".
            String head = m.containsKey("ad_platform_initial_report") ? "attribution:" + m.get("event_type")
                    : m.containsKey("platform_type") ? m.get("platform_type") + ":" + m.get("type") : null;
            if (head != null) {
                // Order id and amount are appended only when the event has order_id, e.g.
                // "uc:purchase:u:o:6".
                out.add(head + ":" + m.get("user_id") + (m.containsKey("order_id") ? ":" + m.get("order_id") + ":" + m.get("order_amount") : ""));
            }
        }
        return out;
    }

    /** The logs LogReportUtil handed to the log service (its stand-in keeps them): "event_name/event_des". */
    private static List<String> logs() {
        List<String> out = new ArrayList<>();
        try {
            Object client = field(LogReportUtil.getInstance(), "client");
            // Holds the client's monitor while iterating, so code that synchronizes on the client
            // cannot change the list meanwhile.
            synchronized (client) {
                for (Object log : (List<?>) field(client, "logs")) {
                    Map<?, ?> content = (Map<?, ?>) field(log, "contents");
                    out.add(content.get("event_name") + "/" + content.get("event_des"));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A field that is not there fails the test as an AssertionError.
            throw new AssertionError(e);
        }
        return out;
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class, so a field declared in a superclass is
        // not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The last track log with this event name that the server got since the first seen events; null if none. */
    private static JSONObject track(int seen, String event) {
        List<Object> events = StandInServer.events();
        JSONObject found = null;
        // found is overwritten on each match, so the last one wins; events before seen are
        // ignored.
        for (Object e : events.subList(seen, events.size())) {
            if (e instanceof Map && event.equals(((Map<?, ?>) e).get("event_name"))) {
                found = new JSONObject((Map<?, ?>) e);
            }
        }
        return found;
    }
}
