package com.ixvotec.connector.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;

import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import standin.server.StandInServer;

/** The game page's other calls into the SDK (gowanWebview.commonNativeMethod, getPhoneParam) and the exit. */
@RunWith(AppDriver.FreshProcess.class)
public class GameBridgeTest {

    private static final String GAME_URL = "http://127.0.0.1:" + StandInServer.PORT + "/game/index.html?game_id=1001";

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
        AppDriver app = startGame();
        GameActivity game = (GameActivity) app.top();
        app.run(1200);
        assertEquals(0, adRetries()); // the SDK is up and has no reward-video ads: the ad module stops asking

        game.mWebView.loadUrl(GAME_URL + "#battle"); // the page moves on; then its account is taken elsewhere
        bridge(game, "8", "", "");
        assertTrue(app.runUntil(() -> app.texts().contains("该账号已在其他地方登录"), 5000) && app.tap("确定"));
        app.run(200);
        assertEquals(GAME_URL, shadowOf(game.mWebView).getLastLoadedUrl());

        bridge(game, "10", "", "t10"); // more content: the SDK has none to send
        bridge(game, "11", "", "t11"); // a reward video: none to show
        app.run(500);
        assertNull(pageGot(game));

        JSONObject phone = new JSONObject(((SDKFunction) shadowOf(game.mWebView).getJavascriptInterface("gowanWebview")).getPhoneParam());
        assertEquals("1", phone.getString("os"));
        assertEquals(Build.MODEL, phone.getString("model"));
        assertEquals(Build.VERSION.RELEASE, phone.getString("os_version"));
        assertTrue(phone.getString("utma").matches("[0-9a-f]{32}") && phone.getString("screen").matches("[0-9]+x[0-9]+"));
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

    // ---- until the shared helpers land ----
    private static AppDriver startGame() {
        AppDriver app = AppDriver.launch();
        for (int i = 0; i < 2; i++) {
            assertTrue(app.runUntil(() -> app.texts().contains("同意"), 10000) && app.agree());
        }
        GameActivity game = app.await(GameActivity.class);
        assertTrue(app.runUntil(() -> shadowOf(game.mWebView).getLastLoadedUrl() != null, 10000));
        return app;
    }

    private static void bridge(GameActivity game, String method, String data, String token) {
        ((SDKFunction) shadowOf(game.mWebView).getJavascriptInterface("gowanWebview")).commonNativeMethod(method, data, token);
    }

    private static String pageGot(GameActivity game) {
        return shadowOf(game.mWebView).getLastEvaluatedJavascript();
    }
}
