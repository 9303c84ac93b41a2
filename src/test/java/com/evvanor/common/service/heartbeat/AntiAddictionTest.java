/*
 * Drives a fresh app process through AppDriver against StandInServer to check two anti-addiction
 * paths: the aggregator's heartbeat that a role login over the bridge starts, and the channel's
 * play-time limit and its alarm-driven heartbeat. Server traffic is read back from
 * StandInServer.events() and filtered by the current ids from QxUser or UserManager, so each
 * helper counts only the account that the running test logged in. The pending timer of
 * HeartbeatApi is read by reflection. The channel's alarm is picked out of ShadowAlarmManager by
 * its receiver component.
 */
package com.evvanor.common.service.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.evvanor.common.model.QxUser;
import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.heart.HeartBeatReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** Anti-addiction: the aggregator's heartbeat after role login, the channel's screen time and heartbeat. */
@RunWith(AppDriver.FreshProcess.class)
public class AntiAddictionTest {

    /**
     * Bridge payload of a role login (dataType 3) on server s1; the first heartbeat's server_id is
     * checked against this serverId.
     */
    private static final String ROLE_LOGIN = "{\"dataType\":3,\"roleId\":\"r1\",\"roleName\":\"阿青\",\"roleLevel\":\"9\","
            + "\"serverId\":\"s1\",\"serverName\":\"一区\",\"vipLevel\":\"0\",\"userMoney\":\"0\"}";

    @After
    public void serverDefaults() {
        // Puts back the interval that the first test's reply relies on, because
        // aHeartbeatReplyWithoutAnIntervalPlansNoNext sets it to null.
        StandInServer.setHeartbeatInterval(5);
    }

    @Test
    public void theAggregatorsHeartbeatFollowsTheRoleLoginAndTheReplyPlansTheNext() throws Exception {
        AppDriver app = AppDriver.loginBySms("13800001601");
        // Bridge call "2" with the role-login JSON is what starts the aggregator's heartbeat;
        // before it, heartbeats() stays empty.
        AppDriver.bridge(app.game(), "2", ROLE_LOGIN, "");
        assertTrue(app.runUntil(() -> heartbeats().size() == 1, 10000));
        Map<?, ?> beat = heartbeats().get(0);
        assertEquals("s1", beat.get("server_id"));
        // The heartbeat must carry the session values that QxUser holds after the SMS login: its
        // guid, and its timestamp as login_time.
        assertEquals(QxUser.getInstance().guid, beat.get("guid"));
        assertEquals(QxUser.getInstance().timestamp, beat.get("login_time"));
        // nextHeartbeatPlanned polls the static timer of HeartbeatApi, which turns non-null once
        // the reply's interval has been scheduled.
        assertTrue(app.runUntil(AntiAddictionTest::nextHeartbeatPlanned, 5000)); // in the reply's 5 minutes
    }

    @Test
    public void aHeartbeatReplyWithoutAnIntervalPlansNoNext() throws Exception {
        AppDriver.serverUp();
        // The interval is cleared before the login, so the very first heartbeat reply already
        // lacks it.
        StandInServer.setHeartbeatInterval(null);
        AppDriver app = AppDriver.loginBySms("13800001602");
        AppDriver.bridge(app.game(), "2", ROLE_LOGIN, "");
        assertTrue(app.runUntil(() -> heartbeats().size() == 1, 10000));
        // Gives the reply a second to be handled, so a false result below means no timer was set
        // rather than one not set yet.
        app.run(1000);
        assertFalse(nextHeartbeatPlanned());
    }

    @Test
    public void aMinorsPlayTimeRunsOutAndTheChannelLogsOut() {
        AppDriver.serverUp();
        // The server grants this account 3 minutes, so the warning at login shows 3 and four idle
        // minutes overrun it.
        StandInServer.setPlayLimit("13800001603", 3);
        AppDriver app = AppDriver.loginBySms("13800001603");
        GameActivity game = app.game();
        assertTrue(app.runUntil(() -> app.texts().contains("您今日的游戏时间还剩3分钟"), 10000)); // the warning toast
        // Each round idles the main looper 2 minutes, so the two rounds move Robolectric's clock 4
        // minutes, one past the limit; app.run lets queued work and replies settle between rounds.
        for (int i = 0; i < 2; i++) { // four minutes of play
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            app.run(500);
        }
        assertTrue(app.runUntil(() -> app.texts().contains("您今日的游戏时间已用完，请注意休息"), 10000));
        // Tapping the dialog button is what makes the channel log out.
        assertTrue(app.tap("我知道了"));
        // After the logout the game activity is on top again with its web view set to GONE.
        assertTrue(app.runUntil(() -> app.top() == game && game.mWebView.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void theChannelsHeartbeatRunsOnItsAlarm() {
        AppDriver app = AppDriver.loginBySms("13800001604");
        // The shadow records every alarm set through AlarmManager, so the heartbeat alarm can be
        // found and fired by hand without waiting real time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.game().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = heartbeatAlarm(alarms);
        assertNotNull(first); // two minutes after login
        // Firing delivers the saved PendingIntent, which targets HeartBeatReceiver, and one
        // channel heartbeat should reach the server.
        alarms.fireAlarm(first);
        assertTrue(app.runUntil(() -> channelHeartbeats().size() == 1, 10000));
        // A new alarm object, not the one fired, shows that the receiver rescheduled itself after
        // the reply.
        assertTrue(app.runUntil(() -> heartbeatAlarm(alarms) != null && heartbeatAlarm(alarms) != first, 5000));
        // The new trigger must lie about 120000 ms (two minutes) ahead, with 5000 ms of slack for
        // the time the reply took.
        assertEquals(120000, heartbeatAlarm(alarms).triggerAtTime - System.currentTimeMillis(), 5000); // the reply's ttl
    }

    /** The aggregator's heartbeats from the user logged in. */
    private static List<Map<?, ?>> heartbeats() {
        // Keeps events whose addiction is "heartbeat" and whose data.user_id matches the current
        // QxUser, and returns the data map rather than the whole event.
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object e : StandInServer.events()) {
            if (e instanceof Map && "heartbeat".equals(((Map<?, ?>) e).get("addiction"))
                    && QxUser.getInstance().userId.equals(((Map<?, ?>) ((Map<?, ?>) e).get("data")).get("user_id"))) {
                out.add((Map<?, ?>) ((Map<?, ?>) e).get("data"));
            }
        }
        return out;
    }

    /** Whether HeartbeatApi has its next heartbeat on a timer. */
    private static boolean nextHeartbeatPlanned() {
        try {
            // timer is static, so get(null) reads it without an instance; a missing field fails
            // the test through IllegalStateException.
            Field timer = HeartbeatApi.class.getDeclaredField("timer");
            timer.setAccessible(true);
            return timer.get(null) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The channel's heartbeats from the account logged in. */
    private static List<Object> channelHeartbeats() {
        List<Object> out = new ArrayList<>();
        for (Object e : StandInServer.events()) {
            // Channel heartbeats carry the game uid under the key "heartbeat"; the whole event is
            // kept.
            if (e instanceof Map && UserManager.getInstance().getAccountResult().getGameUid().equals(((Map<?, ?>) e).get("heartbeat"))) {
                out.add(e);
            }
        }
        return out;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent names HeartBeatReceiver as its
     * component, or null; alarms without an operation or without an explicit component are passed
     * over.
     */
    private static ShadowAlarmManager.ScheduledAlarm heartbeatAlarm(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
                    && HeartBeatReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                return a;
            }
        }
        return null;
    }
}
