/*
 * Walks the user centre's 账号与安全 screen for a logged-in player, taps through login password, pay
 * password, WeChat binding and phone changes, and checks each outcome by calling the server's API.
 * UserCentre's static helpers do the tapping, typing, SMS-code fetching and toast checks.
 * security() is where each test starts: it logs in with a phone of the test's own, since server
 * accounts persist, and opens settings. The last test instead creates an ID-only account on the
 * server and logs in with its password.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.UserCentre.api;
import static com.obbedex.services.external.hex.UserCentre.settings;
import static com.obbedex.services.external.hex.UserCentre.shows;
import static com.obbedex.services.external.hex.UserCentre.smsCode;
import static com.obbedex.services.external.hex.UserCentre.tap;
import static com.obbedex.services.external.hex.UserCentre.toasted;
import static com.obbedex.services.external.hex.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvotec.connector.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import standin.server.StandInServer;

/** Account and security (settings → 账号与安全): passwords, WeChat and the phone, for users logged in by SMS or by id and password. */
@RunWith(AppDriver.FreshProcess.class)
public class AccountSecurityTest {

    /** Logged in with this phone (each test its own new account), on 账号与安全 as the web user centre's settings open it. */
    private static AppDriver security(String phone) {
        AppDriver app = AppDriver.loginBySms(phone);
        settings(app);
        // Waits for 支付密码, one of the screen's rows, so the screen is known to be up before any row
        // is read.
        assertTrue(tap(app, "账号与安全") && shows(app, "支付密码"));
        return app;
    }

    private static String info() {
        // Asks the server for the logged-in user's info, using the token the SDK holds.
        return api("user/info", "user_token", UserManager.getInstance().getToken());
    }

    /** The row's value on 账号与安全 (未设置, 更改, the masked phone, ...). */
    private static String row(AppDriver app, String title) {
        List<String> texts = app.texts();
        // A row's value is the text that follows its title in the screen's text list; if the title
        // is absent, indexOf gives -1 and the first text is returned.
        return texts.get(texts.indexOf(title) + 1);
    }

    @Test
    public void theLoginPasswordIsSetWithAnSmsCode() {
        String phone = "13612340001";
        AppDriver app = security(phone);
        assertEquals("未设置", row(app, "登录密码"));
        assertTrue(tap(app, "登录密码") && shows(app, "设置登录密码"));
        smsCode(app, phone);
        assertTrue(type(app, "请输入新密码（6-16位）", "secret123") && tap(app, "确定"));
        assertTrue(shows(app, "更改"));
        assertEquals("更改", row(app, "登录密码"));
        // A login by the new password must succeed, that is, answer with code 0.
        assertTrue(api("login/by_psw", "account", phone, "password", "secret123").contains("\"code\":0"));
    }

    @Test
    public void thePayPasswordIsSetThenChangedWithTheOldOne() {
        String phone = "13612340002";
        AppDriver app = security(phone);
        assertTrue(tap(app, "支付密码") && shows(app, "设置支付密码"));
        smsCode(app, phone);
        assertTrue(tap(app, "确定") && type(app, "请输入6位支付密码", "123456"));
        assertTrue(type(app, "请再次输入支付密码", "123456") && tap(app, "确定"));
        assertTrue(toasted(app, "支付密码设置成功") && shows(app, "更改"));

        assertTrue(tap(app, "支付密码") && shows(app, "修改支付密码"));
        assertTrue(type(app, "请输入原支付密码", "111111") && tap(app, "确定"));
        // A wrong old pay password leaves four more tries and keeps the change screen open.
        assertTrue(shows(app, "你还有4次输入机会！"));
        assertTrue(type(app, "请输入原支付密码", "123456") && tap(app, "确定"));
        assertTrue(type(app, "请输入6位支付密码", "654321"));
        assertTrue(type(app, "请再次输入支付密码", "654321") && tap(app, "确定"));
        assertTrue(toasted(app, "密码修改成功") && shows(app, "账号与安全"));
        String token = UserManager.getInstance().getToken();
        assertTrue(api("user/pay_password/check", "user_token", token, "password", "654321").contains("\"code\":0"));
    }

    @Test
    public void wechatIsBoundByScanningThenUnbound() {
        String phone = "13612340003";
        AppDriver app = security(phone);
        assertTrue(tap(app, "微信") && shows(app, "绑定微信前，请先验证身份"));
        smsCode(app, phone);
        assertTrue(tap(app, "确定") && shows(app, "请使用微信扫码绑定"));
        // scanShownQr succeeds only once the page has fetched its QR, so runUntil retries it.
        assertTrue(app.runUntil(() -> StandInServer.scanShownQr("wx-player-1"), 10000)); // once the page has fetched the QR
        assertTrue(shows(app, "已绑定"));
        assertTrue(info().contains("\"is_bind_weixin\":true"));

        assertTrue(tap(app, "微信") && shows(app, "解绑后将无法使用该微信登录，确定解绑吗？"));
        assertTrue(tap(app, "确定") && toasted(app, "解绑成功"));
        assertEquals("未绑定", row(app, "微信"));
        assertTrue(info().contains("\"is_bind_weixin\":false"));
    }

    @Test
    public void thePhoneIsChangedAfterAnSmsCheckOfTheOldOne() {
        String phone = "13612340004";
        AppDriver app = security(phone);
        assertTrue(tap(app, "手机号") && shows(app, "136****0004") && tap(app, "更换手机号"));
        smsCode(app, phone);
        assertTrue(tap(app, "确定") && shows(app, "验证通过，请输入新的手机号"));
        assertTrue(type(app, "请输入手机号", "13612349000"));
        smsCode(app, "13612349000");
        assertTrue(tap(app, "绑定") && shows(app, "136****9000"));
        assertEquals("136****9000", row(app, "手机号"));
        assertTrue(info().contains("\"mobile\":\"136****9000\""));
    }

    @Test
    public void aWrongCodeAnEmptyFieldAndMismatchedPasswordsChangeNothing() {
        String phone = "13612340005";
        AppDriver app = security(phone);
        assertTrue(tap(app, "登录密码") && shows(app, "设置登录密码"));
        assertTrue(tap(app, "获取验证码"));
        // 000000 is expected to be a wrong code, so the password is not set and the screen stays.
        assertTrue(type(app, "请输入验证码", "000000") && type(app, "请输入新密码（6-16位）", "secret123") && tap(app, "确定"));
        assertTrue(toasted(app, "验证码错误"));
        assertTrue(shows(app, "设置登录密码"));

        app.top().onBackPressed();
        assertTrue(shows(app, "支付密码") && tap(app, "支付密码") && shows(app, "设置支付密码"));
        // With no code typed, 确定 must be disabled.
        assertFalse(UserCentre.enabled(app, "确定")); // no code typed: the button stays off
        smsCode(app, phone);
        assertTrue(tap(app, "确定") && type(app, "请输入6位支付密码", "123456"));
        // The second entry differs from the first in its last two digits, so the passwords do not
        // match.
        assertTrue(type(app, "请再次输入支付密码", "123465") && tap(app, "确定"));
        assertTrue(toasted(app, "两次输入的密码不一致"));
        String info = info();
        // Neither the wrong code nor the mismatch set a password on the server.
        assertTrue(info.contains("\"is_set_psw\":false") && info.contains("\"is_set_pay_psw\":false"));
    }

    @Test
    public void aPasswordAccountChangesItsPasswordWithTheOldOneThenBindsAPhone() {
        // The server must be up before an account can be added to it.
        AppDriver.serverUp();
        // An empty phone makes an ID account; the id returned is its login name.
        int id = StandInServer.addAccount("", "secret123"); // an ID account, no phone
        AppDriver app = UserCentre.loginByPassword(String.valueOf(id), "secret123");
        settings(app);
        assertTrue(tap(app, "账号与安全") && shows(app, "支付密码"));
        assertEquals("未绑定", row(app, "手机号"));
        assertTrue(tap(app, "登录密码") && type(app, "请输入登录密码验证身份", "wrong123") && tap(app, "确定"));
        assertTrue(toasted(app, "密码错误"));
        assertTrue(type(app, "请输入登录密码验证身份", "secret123") && tap(app, "确定"));
        assertTrue(type(app, "请输入密码（6-16位）", "secret456") && type(app, "请再次输入密码", "secret456") && tap(app, "确定"));
        assertTrue(toasted(app, "密码修改成功") && shows(app, "账号与安全"));

        assertTrue(tap(app, "手机号") && type(app, "请输入登录密码验证身份", "secret456") && tap(app, "确定"));
        assertTrue(type(app, "请输入手机号", "13612340006"));
        smsCode(app, "13612340006");
        assertTrue(tap(app, "绑定") && toasted(app, "绑定成功") && shows(app, "136****0006"));
        assertEquals("136****0006", row(app, "手机号"));
        // A login by the new phone and new password must return the same user; the trailing comma
        // keeps id 12 from matching 123.
        assertTrue(api("login/by_psw", "account", "13612340006", "password", "secret456").contains("\"user_id\":" + id + ","));
    }
}
