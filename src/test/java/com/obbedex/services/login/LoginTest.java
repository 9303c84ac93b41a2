package com.obbedex.services.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.external.hex.ClientIdDao;
import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.SdkAccountDao;
import com.obbedex.services.external.hex.ShareLoginStore;
import com.obbedex.services.external.hex.UserManager;
import com.obbedex.services.login.optimize.view.MuMuCaptchaButton2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.store.login.LoginStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** Every login kind, from the game page's bridge call to the login data it gets back (stand-in server). */
@RunWith(AppDriver.FreshProcess.class)
public class LoginTest {

    /** The login data the page got last: the param of jsBridge({callback:"1", token, param}). */
    private static JSONObject pageLogin(GameActivity game) throws Exception {
        String js = AppDriver.pageGot(game);
        JSONObject call = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
        assertEquals("1", call.getString("callback"));
        assertEquals("login", call.getString("token"));
        return new JSONObject(call.getString("param"));
    }

    /** The channel account that the page's user is: the stand-in aggregator's user of account n is 50000000 + n. */
    private static int account(GameActivity game) throws Exception {
        return pageLogin(game).getInt("userId") - 50000000;
    }

    @Test
    public void smsLoginTakesOnlyTheIssuedCode() throws Exception {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        game.isSDKInit = false; // as after a maintenance notice: the page's login waits for the SDK
        AppDriver.bridge(game, "1", "", "login");
        app.run(1000);
        assertTrue(app.top() == game);
        game.isSDKInit = true;
        assertNotNull(app.await(LaunchActivity.class));
        assertTrue(app.runUntil(() -> app.type("请输入手机号", "13800000001"), 5000));
        assertTrue(app.tap("获取验证码"));
        assertTrue(app.texts().contains("同意并继续")); // the protocol box is unchecked: the second confirm
        assertTrue(app.tap("同意并继续"));
        assertTrue(app.runUntil(() -> StandInServer.smsCode("13800000001") != null, 5000));
        String code = StandInServer.smsCode("13800000001");
        app.run(500); // the user reads the SMS: the send's own reply, which clears the error line, comes first
        app.type("请输入验证码", code.equals("111111") ? "222222" : "111111");
        app.tap("登 录");
        assertTrue(app.runUntil(() -> app.texts().contains("验证码错误"), 5000));
        app.type("请输入验证码", code);
        app.run(500); // a second tap within 400 ms is dropped
        app.tap("登 录");
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game) != null && app.top() == game, 10000));
        JSONObject login = pageLogin(game);
        assertTrue(login.getString("userId").matches("5[0-9]{7}"));
        assertEquals(32, login.getString("sign").length());
        assertEquals(1, app.started.stream().filter(i -> i.getIntExtra("launch_type", 0) == 1).count()); // one login
    }

    @Test
    public void aSavedLoginLogsInByTokenAndAFailedVerifyShowsTheReloginOverlay() throws Exception {
        AppDriver app = AppDriver.loginBySms("13800000002");
        GameActivity game = app.game();
        String first = AppDriver.pageGot(game);
        String userId = pageLogin(game).getString("userId");
        app.run(1100); // the page may ask again a second after its last login
        assertTrue(StandInServer.ban(userId, true));
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.top() == game && overlay(game).getVisibility() == View.VISIBLE, 10000));
        assertEquals(first, AppDriver.pageGot(game));
        assertEquals("该账号已被封禁", ShadowToast.getTextOfLatestToast());
        StandInServer.ban(userId, false);
        assertTrue(app.tap(overlay(game)));
        assertTrue(app.runUntil(() -> !first.equals(AppDriver.pageGot(game)) && app.top() == game, 10000));
        assertEquals(userId, pageLogin(game).getString("userId"));
        assertEquals(View.GONE, overlay(game).getVisibility());
    }

    @Test
    public void passwordLoginAndTheVerificationAfterWrongPasswords() throws Exception {
        AppDriver.serverUp();
        int id = StandInServer.addAccount("13800000003", "secret123");
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.tap("其他登录方式"), 10000));
        assertTrue(app.runUntil(() -> app.type("请输入手机号或ID", String.valueOf(id)), 5000));
        EditText password = find(app.top().getWindow().getDecorView(), EditText.class, "请输入密码");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's done, with no password
        assertEquals("请输入密码", toast());
        for (int i = 0; i < 3; i++) {
            app.type("请输入密码", "wrong" + i);
            app.run(500);
            if (i == 0) { // the keyboard's done logs in as the button does
                password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                assertTrue(app.tap("同意并继续"));
            } else {
                assertTrue(app.tap("登 录"));
            }
            assertTrue(app.runUntil(() -> app.texts().contains("账号或密码错误"), 5000));
        }
        assertTrue(app.texts().contains("忘记密码"));
        app.type("请输入密码", "secret123");
        app.run(500);
        app.tap("登 录"); // right, but after three wrong ones the server asks for the web verification
        MultiLaunchActivity verify = app.await(MultiLaunchActivity.class);
        WebView page = find(verify.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(page).getLastLoadedUrl();
        String ticket = Uri.parse(url).getQueryParameter("ticket");
        // the page's script, once its check is passed: MumuSDKJsBridge.onVerify(the server's reply), sent by alert()
        String passed = new JSONObject().put("method", "onVerify").put("arg1", StandInServer.passVerification(ticket)).toString();
        shadowOf(page).getWebChromeClient().onJsAlert(page, url, passed, new JsResult(r -> { }));
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game) != null && app.top() == game, 10000));
        assertEquals(id, account(game));
    }

    @Test
    public void wechatQrLoginOfANewWechatUserBindsAPhone() throws Exception {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.tap("其他登录方式"), 10000));
        assertTrue(app.runUntil(() -> app.tap("微信登录"), 5000));
        assertTrue(app.tap("同意并继续"));
        app.run(7000); // the QR is shown and polled: nobody scanned it yet (1302), it waits
        assertTrue(app.texts().contains("请使用微信扫码登录"));
        assertTrue(StandInServer.scanShownQr("wx-new-user"));
        assertTrue(app.runUntil(() -> app.type("请输入手机号", "13800000004"), 10000)); // 3002: bind a phone
        assertTrue(app.tap("获取验证码"));
        assertTrue(app.runUntil(() -> StandInServer.smsCode("13800000004") != null, 5000));
        app.type("请输入验证码", StandInServer.smsCode("13800000004"));
        assertTrue(app.tap("绑定"));
        assertTrue(app.runUntil(() -> app.texts().contains("完 成"), 10000));
        app.tap("完 成");
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game) != null && app.top() == game, 10000));
    }

    @Test
    public void idRegisterSkipsTheBindPhoneAndShowsTheNewId() throws Exception {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.tap("ID注册"), 10000));
        assertTrue(app.runUntil(() -> app.type("请设置登录密码（6-16位）", "secret456"), 5000));
        // the keyboard's done submits as the button does
        find(app.top().getWindow().getDecorView(), EditText.class, "请设置登录密码（6-16位）").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(app.tap("取消"));
        app.run(500); // the button takes one click in 400 ms
        assertTrue(app.tap("注册并生成ID"));
        assertTrue(app.tap("同意并继续"));
        assertTrue(app.runUntil(() -> app.tap("跳过"), 10000)); // the bind phone page: skipped
        assertTrue(app.runUntil(() -> app.texts().contains("注册成功"), 10000));
        List<String> shown = app.texts();
        int id = Integer.parseInt(shown.get(shown.indexOf("请牢记你的ID，可用于登录") + 1));
        app.tap("完 成");
        assertTrue(app.runUntil(() -> AppDriver.pageGot(game) != null && app.top() == game, 10000));
        assertEquals(id, account(game)); // the id shown is the account logged in
    }

    @Test
    public void shareLoginOffersTheAccountsSavedOnThisDevice() throws Exception {
        Robolectric.setupContentProvider(LoginStoreProvider.class, LoginStoreProvider.AUTHORITY);
        AppDriver app = AppDriver.loginBySms("13800000005");
        GameActivity game = app.game();
        String first = AppDriver.pageGot(game);
        String userId = pageLogin(game).getString("userId");
        app.run(1100); // the page may ask again a second after its last login
        AppDriver.bridge(game, "4", "", "logout");
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.tap("138****0005"), 10000)); // the account this device saved
        assertTrue(app.runUntil(() -> !first.equals(AppDriver.pageGot(game)) && app.top() == game, 10000));
        assertEquals(userId, pageLogin(game).getString("userId"));
        app.run(1100);
        AppDriver.bridge(game, "4", "", "logout");
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.tap("删除"), 10000)); // delete it
        assertTrue(app.texts().contains("确定要删除账号信息 ?") && app.tap("确定"));
        assertTrue(app.runUntil(() -> app.texts().contains("手机号登录"), 5000)); // none left: the SMS login
        assertFalse(app.texts().contains("138****0005"));
        assertFalse(ShareLoginStore.instance.hasAny());
    }

    @Test
    public void anExpiredTokenFallsBackToTheLoginScreenWhichWantsAPhone() throws Exception {
        AppDriver app = AppDriver.loginBySms("13800000006");
        GameActivity game = app.game();
        String first = AppDriver.pageGot(game);
        app.run(1100);
        StandInServer.expireTokens();
        AppDriver.bridge(game, "1", "", "login");
        assertTrue(app.runUntil(() -> app.texts().contains("手机号登录"), 10000));
        assertEquals("登录已失效，请重新登录", toast());
        assertEquals(first, AppDriver.pageGot(game));
        assertNull(UserManager.getInstance().getCurrentAccount()); // the saved login is dropped
        // with the phone field empty, neither a code nor a login can be asked for
        View root = app.top().getWindow().getDecorView();
        app.type("请输入验证码", "123456");
        assertFalse(find(root, MuMuCaptchaButton2.class).isEnabled());
        assertFalse(find(root, MuMuLoadingButton.class).isEnabled());
        find(root, EditText.class, "请输入验证码").onEditorAction(EditorInfo.IME_ACTION_DONE); // the keyboard's done
        assertEquals("请输入手机号或ID", toast());
        app.run(1000);
        assertEquals(first, AppDriver.pageGot(game));
        assertTrue(app.top() instanceof LaunchActivity);
    }

    @Test
    public void theDeviceStoresReadBackTheirRecordsAndNeverStoreTwoAlike() throws Exception {
        AppDriver app = AppDriver.loginBySms("13800000007");
        Context context = app.game().getApplicationContext();
        ClientIdDao clientIds = new ClientIdDao(context);
        clientIds.saveClientId("c0ffee");
        byte[] first = clientIdBlob(context);
        clientIds.saveClientId("c0ffee");
        assertFalse(Arrays.equals(first, clientIdBlob(context))); // a fresh IV for each record
        assertEquals("c0ffee", new ClientIdDao(context).getClientId());
        List<LoginResult> kept = new SdkAccountDao(context).loadAll();
        assertEquals(1, kept.size()); // the login's account, read back
        assertEquals(UserManager.getInstance().getCurrentAccount().getUid(), kept.get(0).getUid());
    }

    private static byte[] clientIdBlob(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("mumu_sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select client_id from MUMU_SDK_client_id", null)) {
            assertTrue(c.moveToFirst());
            return c.getBlob(0);
        } finally {
            db.close();
        }
    }

    /** The texts of the toast shown last. */
    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.mumu_sdk_toast_text)).getText().toString();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        return find(v, cls, null);
    }

    /** The first shown view of this class (with this hint, if one is given) in the tree. */
    private static <T extends View> T find(View v, Class<T> cls, String hint) {
        if (cls.isInstance(v) && v.isShown() && (hint == null || hint.contentEquals(((TextView) v).getHint()))) {
            return cls.cast(v);
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            T found = find(((ViewGroup) v).getChildAt(i), cls, hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** GameActivity's re-login overlay: the last view over the game. */
    private static View overlay(GameActivity game) {
        ViewGroup root = (ViewGroup) game.mWebView.getParent();
        return root.getChildAt(root.getChildCount() - 1);
    }
}
