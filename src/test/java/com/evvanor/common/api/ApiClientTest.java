/*
 * Exercises ApiClient's init and PlatformCallbackImplUtil's login verify against StandInServer.
 * Each login test first signs a phone number in over plain HTTP to get a hub uid and a game token.
 * It then hands both to the app's own code as a channel login result would, and checks which
 * listener method fired and which QxUser fields were filled. Replies arrive via the main looper,
 * so the waits below idle it in a loop with a 10-second wall-clock limit.
 */
package com.evvanor.common.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.impl.PlatformCallbackImplUtil;
import com.evvanor.utils.httpdns.ResultInfo;
import com.ixvotec.connector.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

/**
 * The aggregator's init and login verify against the stand-in server: encrypted p/ts requests through
 * ApiClient/HttpsRequest, encrypted replies read back by the app's own code.
 */
@RunWith(AppDriver.FreshProcess.class)
@Config(application = Application.class)
public class ApiClientTest {

    private static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT + "/";

    private Activity activity;
    private IChannel channel;
    /**
     * Names of the QxSDKListener methods called, in order; the tests expect exactly one.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppDriver.serverUp();
        Application app = RuntimeEnvironment.getApplication();
        // Runs the SDK's application start-up first, then takes the channel that verify() hands to
        // userLoginVerify.
        SDKManager.getInstance().applicationOnCreate(app);
        channel = SDKManager.getInstance().getCommonInterfaceImpl(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initGivesTheGameUrlAndLoginVerifyGivesTheUser() throws Exception {
        AtomicReference<ResultInfo> init = new AtomicReference<>();
        // The callback stores the result; waitFor then idles until it is set.
        ApiClient.getInstance(activity).sdkInit(init::set);
        waitFor(init);
        assertEquals(0, init.get().code);
        JSONObject data = new JSONObject(init.get().data);
        // The init data nests the game URL under "weiduan", and it must point back at the same
        // server and port.
        assertEquals(SERVER + "game/index.html?game_id=1001", data.getJSONObject("weiduan").getString("app_game_url"));
        assertEquals(1, data.getInt("open_heartbeat"));

        String[] login = channelLogin("13800000001");
        verify(login[0], login[1]);

        assertEquals(List.of("onLoginSuccess"), calls);
        QxUser user = QxUser.getInstance();
        assertFalse(user.userId.isEmpty());
        assertFalse(user.guid.isEmpty());
        assertFalse(user.new_sign.isEmpty());
        assertEquals("1", user.isRegister);
        assertEquals(login[1], user.channelToken); // ext.access_token
    }

    @Test
    public void loginVerifyWithAWrongTokenFails() throws Exception {
        String[] login = channelLogin("13800000002");
        // Appending "0" keeps the token's form but makes it unknown to the server.
        verify(login[0], login[1] + "0");

        assertEquals(List.of("onLoginFailed"), calls);
        // A failed verify leaves userId empty and shows the failure toast.
        assertEquals("", QxUser.getInstance().userId);
        assertEquals("登录校验失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The channel's login result as the hub hands it on: user_id is the hub uid, channel_token the game token. */
    private void verify(String uid, String token) throws Exception {
        JSONObject channelJson = new JSONObject().put("user_id", uid).put("channel_token", token);
        HashMap<String, String> dataMap = new HashMap<>();
        // Fills dataMap from uid and channelJson; that map is the only login data then passed to
        // userLoginVerify.
        PlatformCallbackImplUtil.putUserLoginInfo(activity, uid, "", channelJson, dataMap);
        // A dynamic proxy records the name of every listener method called and returns null, so
        // the test sees which outcome fired without implementing each method.
        QxSDK.QxSDKListener listener = (QxSDK.QxSDKListener) Proxy.newProxyInstance(QxSDK.QxSDKListener.class.getClassLoader(),
                new Class[]{QxSDK.QxSDKListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });
        PlatformCallbackImplUtil.userLoginVerify(activity, dataMap, null, listener, channel);
        // Idles the main looper so posted callbacks run, and sleeps 10 ms so the request thread
        // can progress. The loop ends at the first listener call or after 10 s without failing,
        // leaving the check to the caller.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails only here, if the reference is still null after 10 s.
        assertNotNull(ref.get());
    }

    /** SMS login on the channel's server, then the hub's reg_user: {hub uid, game token}. */
    private static String[] channelLogin(String phone) throws Exception {
        // Asks the server for an SMS code; the test requires code 0 before going on.
        assertEquals(0, new JSONObject(post("mibao/mobile/code?type=login&mobile=" + phone, null)).getInt("code"));
        // StandInServer.smsCode returns the code issued for this phone, so the login needs no real
        // SMS.
        JSONObject login = new JSONObject(post("login/by_mobile?mobile=" + phone + "&code=" + StandInServer.smsCode(phone), null));
        assertTrue(login.toString(), login.has("game_user_token"));
        String token = login.getString("game_user_token");
        // Registers the channel user on the hub; the returned uid is what verify() passes as
        // user_id.
        JSONObject hubUser = new JSONObject(post("api/v1/reg_user", new JSONObject()
                .put("channel_uid", login.getString("game_user_id")).put("channel_token", token).toString()));
        return new String[]{hubUser.getString("uid"), token};
    }

    private static String post(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(SERVER + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // A null json sends an empty form-encoded body; otherwise the JSON is sent as UTF-8.
        conn.setRequestProperty("Content-Type", json == null ? "application/x-www-form-urlencoded" : "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection throws IOException here for an error status, so a failing request
        // fails the test at this point.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
