package com.obbedex.services.view;

import static com.obbedex.services.view.FloatingBallTest.BASE;
import static com.obbedex.services.view.UserCentre.call;
import static com.obbedex.services.view.UserCentre.load;
import static com.obbedex.services.view.UserCentre.prompt;
import static com.obbedex.services.view.UserCentre.shown;
import static com.obbedex.services.view.UserCentre.tapBall;
import static com.obbedex.services.view.UserCentre.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;

import com.ixvotec.connector.AppDriver;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.view.webview.WebViewEx;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

/**
 * The user centre's page calls the SDK through its JS bridge (mumu_sdk:// prompts, alerted method
 * calls), as the bridge script does, and gets its answers (against the stand-in server).
 */
@RunWith(AppDriver.FreshProcess.class)
public class WebBridgeTest {

    /** Logs a new user in, taps the ball and lets the user centre load; its web view. */
    private static WebViewEx userCentre(AppDriver app) {
        if (!app.runUntil(() -> shown(MuMuBallView.class) != null, 10000)) {
            throw new AssertionError("no ball");
        }
        WebViewEx web = tapBall(app);
        load(web);
        return web;
    }

    private static JSONObject json(JsPromptResult result) throws JSONException {
        return new JSONObject(result.getStringResult());
    }

    @Test
    public void settingAndMessageOpenTheirScreensAndThePageComesBack() throws JSONException {
        AppDriver app = AppDriver.loginBySms("13720000001");
        WebViewEx web = userCentre(app);
        View page = (View) web.getParent();
        assertEquals(0, json(prompt(web, "mumu_sdk://setting")).getInt("code"));
        LaunchActivity settings = app.await(LaunchActivity.class);
        assertEquals(5, settings.getIntent().getIntExtra("launch_type", 0));
        assertEquals(View.GONE, page.getVisibility());
        settings.finish();
        assertTrue(app.runUntil(() -> app.top() == app.game() && page.isShown(), 5000)); // the result brought it back
        assertEquals("处理成功", json(prompt(web, "mumu_sdk://message")).getString("msg"));
        LaunchActivity messages = app.await(LaunchActivity.class);
        assertEquals(6, messages.getIntent().getIntExtra("launch_type", 0));
        messages.finish();
        assertTrue(app.runUntil(() -> app.top() == app.game() && page.isShown(), 5000));
        assertTrue(call(web, "{\"method\":\"goToMessagePage\"}")); // the bridge object's call with no argument
        assertEquals(6, app.await(LaunchActivity.class).getIntent().getIntExtra("launch_type", 0));
    }

    @Test
    public void getCookiesAndGetDeviceInfoAnswerThePage() throws JSONException {
        AppDriver app = AppDriver.loginBySms("13720000002");
        WebViewEx web = userCentre(app);
        CookieManager.getInstance().removeAllCookies(null);
        JsPromptResult cookies = prompt(web, "mumu_sdk://get_cookies");
        assertTrue(app.runUntil(() -> cookies.getStringResult() != null, 10000));
        JSONObject cookie = json(cookies).getJSONArray("cookies").getJSONObject(0);
        assertEquals("127.0.0.1", cookie.getString("domain"));
        assertTrue(cookie.getString("value").startsWith("user_token="));
        assertTrue(CookieManager.getInstance().getCookie(BASE).contains(cookie.getString("value")));
        JSONObject device = json(prompt(web, "mumu_sdk://get_device_info"));
        assertEquals("3.2.36", device.getString("version"));
        assertEquals(2, device.getInt("from")); // not an x86 emulator
    }

    @Test
    public void payOpensTheCashierAndItsResultGoesBackToThePage() throws JSONException {
        AppDriver app = AppDriver.loginBySms("13720000003");
        WebViewEx web = userCentre(app);
        JsPromptResult pay = prompt(web, "mumu_sdk://pay?app_order_id=W10001&product_id=coin6&product_name=600%E5%B9%B3%E5%8F%B0%E5%B8%81"
                + "&price=6&callback_url=" + BASE + "api/v1/pay_notify&pay_type=2&pay_coin=600&free_coin=0");
        assertEquals(0, json(pay).getInt("code"));
        LaunchActivity cashier = app.await(LaunchActivity.class);
        assertEquals(2, cashier.getIntent().getIntExtra("launch_type", 0));
        assertEquals("W10001", cashier.getIntent().getStringExtra("app_order_id"));
        assertTrue(app.runUntil(() -> app.texts().contains("600平台币"), 10000)); // the cashier shows the order
        assertTrue(app.tap("消费提示")); // its notice: a web page in a dialog
        assertTrue(app.runUntil(() -> web() != null && shadowOf(web()).getLastLoadedUrl().startsWith(BASE + "pages/entry#/sdk/screen_time/faq?"), 5000));
        cashier.onBackPressed(); // the user gives the payment up
        assertTrue(app.runUntil(() -> app.tap("放弃"), 5000));
        assertTrue(app.runUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null, 5000));
        String got = shadowOf(web).getLastEvaluatedJavascript();
        JSONObject result = new JSONObject(got.substring(got.indexOf('(') + 1, got.lastIndexOf(')')));
        assertTrue(got.startsWith("javascript:onPayResult("));
        assertEquals("W10001", result.getString("order_id"));
        assertEquals(1, result.getInt("pay_result")); // cancelled
    }

    @Test
    public void feedbackOpensTheHelpCentreAndCloseWindowClosesThePage() {
        AppDriver app = AppDriver.loginBySms("13720000004");
        WebViewEx web = userCentre(app);
        assertEquals("", prompt(web, "mumu_sdk://feedback?fb_entry=SDK%E4%B8%AA%E4%BA%BA%E4%B8%AD%E5%BF%83").getStringResult());
        app.run(300);
        Intent help = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertTrue(help.getDataString().startsWith("https://"));
        assertTrue(call(web, "{\"method\":\"closeWindow\",\"arg1\":\"\",\"arg2\":\"\"}"));
        app.run(300);
        assertNull(web());
    }

    @Test
    public void thePageOpensOtherPagesAndUserCentreScreens() {
        AppDriver app = AppDriver.loginBySms("13720000005");
        WebViewEx web = userCentre(app);
        assertTrue(call(web, "{\"method\":\"jumpLink\",\"arg1\":\"" + BASE + "pages/activity\",\"arg2\":\"\"}"));
        assertTrue(app.await(MultiLaunchActivity.class) != null); // in an H5Fragment
        assertEquals(BASE + "pages/activity", shadowOf(web()).getLastLoadedUrl());
        app.top().finish();
        assertSame(app.game(), app.await(app.game().getClass()));
        assertTrue(call(web, "{\"method\":\"userCenter\",\"arg1\":\"gift\",\"arg2\":\"\"}"));
        assertTrue(app.await(H5LaunchActivity.class) != null);
        assertEquals(BASE + "pages/gift", load(web()));
    }

    @Test
    public void badCallsAreRefusedAndAnExpiredLoginSendsTheUserBackToLogin() throws JSONException {
        AppDriver app = AppDriver.loginBySms("13720000006");
        WebViewEx web = userCentre(app);
        assertFalse(call(web, "{\"method\":\"closeWindow\""));
        assertFalse(call(web, "{\"method\":\"noSuchMethod\"}"));
        assertFalse(prompt(web, "mumu_sdk://no_such_command").getResult());
        assertEquals(-1, json(prompt(web, "mumu_sdk://pay?app_order_id=W10002&price=6")).getInt("code")); // fields missing
        app.run(300);
        assertSame(web, web()); // still open, nothing started
        assertSame(app.game(), app.top());
        StandInServer.expireTokens(); // no web token for this login any more
        prompt(web, "mumu_sdk://get_cookies");
        assertTrue(app.runUntil(() -> app.tap("确定"), 10000));
        LaunchActivity login = app.await(LaunchActivity.class);
        assertEquals(1, login.getIntent().getIntExtra("launch_type", 0));
        assertTrue(app.runUntil(() -> app.tap("《用户协议》和《隐私政策》"), 5000)); // the user agreement
        assertTrue(app.await(H5LaunchActivity.class) != null);
        assertEquals(BASE + "pages/agreement", load(web()));
    }
}
