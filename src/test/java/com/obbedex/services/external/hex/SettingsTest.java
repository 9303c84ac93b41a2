/*
 * Checks the settings page's logout and account switch, each on a fresh process after an SMS
 * login, with settings opened through the web user centre helpers. Each test keeps a value from
 * before the action, either the token or the first uid, so the result can be told apart from the
 * starting state.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.UserCentre.api;
import static com.obbedex.services.external.hex.UserCentre.settings;
import static com.obbedex.services.external.hex.UserCentre.shows;
import static com.obbedex.services.external.hex.UserCentre.tap;
import static com.obbedex.services.external.hex.UserCentre.toasted;
import static com.obbedex.services.external.hex.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

/** The settings page (launch_type 5, opened by the web user centre): logout and switch account. */
@RunWith(AppDriver.FreshProcess.class)
public class SettingsTest {

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheSmsLoginWithThePhone() {
        String phone = "13612340021";
        AppDriver app = AppDriver.loginBySms(phone);
        String token = UserManager.getInstance().getToken();
        settings(app);
        // The first tap only opens a confirmation dialog, and its confirm button has the same
        // label, so the same text is tapped again below.
        assertTrue(tap(app, "退出登录") && shows(app, "确定要退出当前账号吗？"));
        assertTrue(tap(app, "退出登录"));
        assertTrue(shows(app, "手机号登录"));
        LaunchActivity login = (LaunchActivity) app.top();
        assertEquals(1, login.getIntent().getIntExtra("launch_type", 0));
        assertTrue(app.texts().contains(phone));
        assertFalse(UserManager.getInstance().isLoggedIn());
        // The token from before logout is sent to the server directly, and code 4001 in the answer
        // shows the session ended there too, not just in UserManager.
        assertTrue(api("user/info", "user_token", token).contains("\"code\":4001"));
    }

    @Test
    public void switchAccountAddsASecondAccountThenGoesBackToTheFirst() {
        AppDriver app = AppDriver.loginBySms("13612340022");
        GameActivity game = app.game();
        int first = UserManager.getInstance().getUid();
        settings(app);
        assertTrue(tap(app, "切换账号") && shows(app, "玩家" + first) && tap(app, "添加账号"));
        assertTrue(type(app, "请输入手机号", "13612340023") && tap(app, "获取验证码") && tap(app, "同意并继续"));
        assertTrue(app.runUntil(() -> StandInServer.smsCode("13612340023") != null, 10000));
        assertTrue(type(app, "请输入验证码", StandInServer.smsCode("13612340023")) && tap(app, "登 录"));
        // Aggregator user ids are 50000000 plus the uid, so uid 12 gives 50000012; this waits
        // until the page has the new account's login.
        assertTrue(app.runUntil(() -> UserManager.getInstance().getUid() != first && AppDriver.pageGot(game).contains(String.valueOf(50000000 + UserManager.getInstance().getUid())), 15000));
        assertTrue(shows(app, "切换账号")); // the settings page, still open under the login
        assertTrue(tap(app, "玩家" + first + "  >") && toasted(app, "已切换账号"));
        assertTrue(app.runUntil(() -> app.top() == game, 10000));
        assertEquals(first, UserManager.getInstance().getUid());
        // The login data reaches the page as a JSON string inside the bridge call, so its quotes
        // arrive backslash-escaped and the match is built in that form.
        String userId = "\\\"userId\\\":\\\"" + (50000000 + first) + "\\\""; // in the page's login data
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game).contains(userId), 10000));
        assertEquals(2, UserManager.getInstance().getAccountList().size());
    }
}
