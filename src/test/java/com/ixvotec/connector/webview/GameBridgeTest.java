package com.ixvotec.connector.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.evvanor.common.QxExtend;
import com.evvanor.common.api.config.Constants;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;

import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.external.hex.UserManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** The game page's other calls into the SDK (gowanWebview.commonNativeMethod, getPhoneParam) and the exit. */
@RunWith(AppDriver.FreshProcess.class)
public class GameBridgeTest {

    private static final String BASE = "http://127.0.0.1:" + StandInServer.PORT + "/";
    private static final String GAME_URL = BASE + "game/index.html?game_id=1001";

    @Test
    public void withoutTheChannelsExitScreenThePlainDialogAsks() {
        AppDriver app = AppDriver.launch();
        StandInServer.stop(); // no SDK init: the channel offers no exit screen yet
        try {
            assertTrue(app.runUntil(() -> app.texts().contains("同意"), 10000) && app.agree());
            GameActivity game = app.await(GameActivity.class);
            back(game);
            assertTrue(app.runUntil(() -> app.texts().contains("确定退出游戏吗？"), 5000));
            assertTrue(app.tap("取消"));
            app.run(300);
            assertTrue(!game.isFinishing() && !app.texts().contains("确定退出游戏吗？"));
            back(game);
            assertTrue(app.runUntil(() -> app.texts().contains("确定退出游戏吗？"), 5000));
            assertEquals(Integer.valueOf(0), AppDriver.exitStatus(() -> {
                app.tap("确定");
                app.run(1000);
            }));
            assertTrue(game.isFinishing());
        } finally {
            AppDriver.serverUp();
        }
    }

    @Test
    public void theOtherBridgeCalls() throws Exception {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        app.run(1200);
        assertEquals(0, adRetries()); // the SDK is up and has no reward-video ads: the ad module stops asking

        game.mWebView.loadUrl(GAME_URL + "#battle"); // the page moves on; then its account is taken elsewhere
        AppDriver.bridge(game, "8", "", "");
        assertTrue(app.runUntil(() -> app.texts().contains("该账号已在其他地方登录"), 5000) && app.tap("确定"));
        app.run(200);
        assertEquals(GAME_URL, shadowOf(game.mWebView).getLastLoadedUrl());

        AppDriver.bridge(game, "10", "", "t10"); // more content: the SDK answers with none
        app.run(500);
        assertEquals("javascript:jsBridge({\"statusCode\":0,\"token\":\"t10\",\"callback\":\"10\"})", AppDriver.pageGot(game));
        AppDriver.bridge(game, "11", "", "t11"); // a reward video: none to show
        app.run(500);
        assertFalse(AppDriver.pageGot(game).contains("t11"));

        JSONObject phone = new JSONObject(((SDKFunction) shadowOf(game.mWebView).getJavascriptInterface("gowanWebview")).getPhoneParam());
        assertEquals("1", phone.getString("os"));
        assertEquals(Build.MODEL, phone.getString("model"));
        assertEquals(Build.VERSION.RELEASE, phone.getString("os_version"));
        assertTrue(phone.getString("utma").matches("[0-9a-f]{32}") && phone.getString("screen").matches("[0-9]+x[0-9]+"));
    }

    /** A role as the page reports it (bridge "2"; dataType 2 created, 3 logged in, 4 levelled up). */
    private static String role(int dataType, String level) {
        return "{\"dataType\":" + dataType + ",\"roleId\":\"r1\",\"roleName\":\"阿青\",\"roleLevel\":\"" + level
                + "\",\"serverId\":\"s1\",\"serverName\":\"一区\",\"vipLevel\":\"3\",\"userMoney\":\"1200\",\"power\":5000}";
    }

    @Test
    public void roleReportsReachTheAggregatorAndTheChannelsGameEvents() {
        AppDriver app = AppDriver.loginBySms("13800001501");
        GameActivity game = app.game();
        AppDriver.bridge(game, "2", role(2, "1"), "");
        assertTrue(app.runUntil(() -> reports("login").size() == 1, 10000)); // a creation is followed by its login
        AppDriver.bridge(game, "2", role(3, "1"), "");
        AppDriver.bridge(game, "2", role(4, "2"), "");
        assertTrue(app.runUntil(() -> reports("login").size() == 2 && reports("level").size() == 1, 10000));
        Map<?, ?> level = reports("level").get(0);
        assertEquals(QxUser.getInstance().userId, level.get("user_id"));
        assertEquals(Arrays.asList("2", "1200", "s1", "一区", "阿青", "3", "5000"), Arrays.asList(level.get("role_level"),
                level.get("balance"), level.get("server_id"), level.get("server_name"), level.get("role_name"),
                level.get("vip_level"), level.get("fighting")));
        assertEquals("1", reports("add").get(0).get("role_level"));
        assertTrue(app.runUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().startsWith(SDKManager.class.getName() + "$") && f.getMethodName().equals("run"))
                && Arrays.stream(stack).anyMatch(f -> f.getMethodName().equals("loop"))), 2000)); // the level-up's thread has ended
        List<String> events = gameEvents();
        assertEquals(3, events.size());
        assertTrue(events.get(0).contains("\"event_type\":\"role_create_success\""));
        assertTrue(events.get(1).contains("\"event_type\":\"login_success\""));
        assertTrue(events.get(2).contains("\"event_type\":\"role_upgrade\"") && events.get(2).contains("\"role_level\":2")
                && events.get(2).contains("\"game_money\":1200") && events.get(2).contains("\"role_id\":\"r1\""));

        QxExtend extend = QxExtend.getInstance(); // customer service for the role reported
        extend.callFunctionWithParamsCallBack(game, extend.OpenCustomerServiceMiniProgram, null);
        app.run(200);
        Intent service = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertTrue(service.getDataString().startsWith(Constants.BASIC_URL_TITLE + "?ct=service&ac=mini_program&")
                && service.getData().getQueryParameter("p").length() > 0);
    }

    @Test
    public void aLevelThatIsNoNumberIsReportedAsSent() {
        AppDriver app = AppDriver.loginBySms("13800001502");
        AppDriver.bridge(app.game(), "2", role(4, "十级"), "");
        assertTrue(app.runUntil(() -> reports("level").size() == 1, 10000));
        assertEquals("十级", reports("level").get(0).get("role_level"));
        List<String> events = gameEvents();
        assertTrue(events.get(events.size() - 1).contains("\"role_level\":0")); // the channel's event takes numbers only
    }

    @Test
    public void logoutHidesTheGameAndLoginComesBack() {
        AppDriver app = AppDriver.loginBySms("13800001503");
        GameActivity game = app.game();
        AppDriver.bridge(game, "4", "", "out");
        assertTrue(app.runUntil(() -> game.mWebView.getVisibility() == View.GONE, 5000));
        assertFalse(UserManager.getInstance().getAccountResult().isLogin());
        assertEquals(GAME_URL, shadowOf(game.mWebView).getLastLoadedUrl());
        app.run(1500); // the page reloads, and asks for login: the channel's login screen comes back
        AppDriver.bridge(game, "1", "", "again");
        assertTrue(app.runUntil(() -> app.type("请输入手机号", "13800001503"), 10000) && app.tap("获取验证码"));
        assertTrue(app.tap("同意并继续") && app.runUntil(() -> StandInServer.smsCode("13800001503") != null, 10000));
        assertTrue(app.type("请输入验证码", StandInServer.smsCode("13800001503")) && app.tap("登 录"));
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game).contains("\"token\":\"again\""), 15000));
        assertEquals(View.VISIBLE, game.mWebView.getVisibility());
        assertTrue(UserManager.getInstance().getAccountResult().isLogin());
    }

    @Test
    public void exitGoesThroughTheChannelsQuitScreenWithItsAd() {
        AppDriver app = AppDriver.loginBySms("13800001504");
        GameActivity game = app.game();
        WebView page = game.mWebView;
        back(game);
        LaunchActivity quit = app.await(LaunchActivity.class);
        assertEquals(4, quit.getIntent().getIntExtra("launch_type", 0));
        ImageView ad = quit.findViewById(R.id.mumu_sdk_exit_img);
        assertTrue(app.runUntil(() -> ad.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth() == 240, 10000)); // the image from other/get_ads
        assertTrue(app.tap(ad));
        app.run(200);
        assertEquals(BASE + "pages/ad", app.started.get(app.started.size() - 1).getDataString());
        assertTrue(app.tap("继续游戏"));
        assertTrue(app.runUntil(() -> app.top() == game, 5000));
        AppDriver.bridge(game, "7", "", "");
        assertTrue(app.runUntil(() -> app.top() instanceof LaunchActivity && app.top() != quit, 5000));
        assertEquals(Integer.valueOf(0), AppDriver.exitStatus(() -> {
            app.tap("退出游戏");
            app.run(1000);
        }));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"param\":\"1\"")); // the page is told first
    }

    /** The aggregator's role reports of this kind (add, login, level) from the user logged in, oldest first. */
    private static List<Map<?, ?>> reports(String kind) {
        List<Map<?, ?>> out = new ArrayList<>();
        for (Object e : StandInServer.events()) {
            if (e instanceof Map && kind.equals(((Map<?, ?>) e).get("role"))
                    && QxUser.getInstance().userId.equals(((Map<?, ?>) ((Map<?, ?>) e).get("data")).get("user_id"))) {
                out.add((Map<?, ?>) ((Map<?, ?>) e).get("data"));
            }
        }
        return out;
    }

    /** The channel's game events as its analytics got them (JSON). */
    private static List<String> gameEvents() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SensorsStandIn")) {
            if (item.msg.startsWith("GameEventInfo ")) {
                out.add(item.msg);
            }
        }
        return out;
    }

    private static void back(GameActivity game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Pending retries of SDKFunction.initThirdSDK on the main looper. */
    private static int adRetries() throws Exception {
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            n += m.getCallback() != null && m.getCallback().getClass().getName().startsWith(SDKFunction.class.getName() + "$") ? 1 : 0;
        }
        return n;
    }
}
