package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.UserCentre.api;
import static com.obbedex.services.external.hex.UserCentre.settings;
import static com.obbedex.services.external.hex.UserCentre.shows;
import static com.obbedex.services.external.hex.UserCentre.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.connector.AppDriver;
import com.obbedex.services.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The settings page (launch_type 5, opened by the web user centre): logout and switch account. */
@RunWith(AppDriver.FreshProcess.class)
public class SettingsTest {

    @Test
    public void logoutEndsTheSessionAndGoesBackToTheSmsLoginWithThePhone() {
        String phone = "13800000021";
        AppDriver app = UserCentre.login(phone);
        String token = UserManager.getInstance().getToken();
        settings(app);
        assertTrue(tap(app, "退出登录") && shows(app, "确定要退出当前账号吗？"));
        assertTrue(tap(app, "退出登录"));
        assertTrue(shows(app, "手机号登录"));
        LaunchActivity login = (LaunchActivity) app.top();
        assertEquals(1, login.getIntent().getIntExtra("launch_type", 0));
        assertTrue(app.texts().contains(phone));
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(api("user/info", "user_token", token).contains("\"code\":4001"));
    }
}
