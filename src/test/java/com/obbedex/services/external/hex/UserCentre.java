package com.obbedex.services.external.hex;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import standin.server.StandInServer;

/**
 * Support for the user-centre tests: the web user centre and its bridge commands, list rows,
 * toasts, and a look at what the stand-in server keeps through its own API.
 */
final class UserCentre {

    private UserCentre() {
    }

    /** Starts the game as a new user, who logs in with this account id (or phone) and password on the channel's screens. */
    static AppDriver loginByPassword(String account, String password) {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        AppDriver.bridge(game, "1", "", "login");
        // && stops at the first false step, so nothing is typed into a screen that never came.
        check(tap(app, "其他登录方式") && type(app, "请输入手机号或ID", account) && type(app, "请输入密码", password), "the password login");
        check(tap(app, "登 录") && tap(app, "同意并继续"), "login");
        // The login counts as done only when the page holds its login data and the game is back on
        // top, not merely when the login screen closes.
        check(app.runUntil(() -> AppDriver.pageGot(game) != null && app.top() == game, 15000), "the page gets the login");
        return app;
    }

    /** The user opens the web user centre and its page sends mumu_sdk://command; the Activity it opens. */
    static LaunchActivity fromWebUserCentre(AppDriver app, String command) {
        H5LaunchActivity.startFromActivity(app.top(), "user_center");
        check(app.await(H5LaunchActivity.class) != null, "the web user centre");
        WebView page = webView(app.top().getWindow().getDecorView());
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), "mumu_sdk://" + command, command, promptResult());
        LaunchActivity shown = app.await(LaunchActivity.class);
        // Half a second more of the run loop lets the opened page settle before callers read its
        // texts.
        app.run(500);
        return shown;
    }

    /** The settings page (LaunchActivity launch_type 5), as the web user centre's mumu_sdk://setting opens it. */
    static LaunchActivity settings(AppDriver app) {
        LaunchActivity settings = fromWebUserCentre(app, "setting");
        // Both the launch type and a settings row must be present, so a different page opened by
        // the command fails here.
        check(settings.getIntent().getIntExtra("launch_type", 0) == 5 && app.texts().contains("账号与安全"), "settings");
        return settings;
    }

    /** Taps the view (or row of a list or grid) with this text once a user can (10 s at most); false if none. */
    static boolean tap(AppDriver app, String text) {
        // app.tap is retried until it finds the text, so a view that appears late still gets
        // tapped.
        return app.runUntil(() -> app.tap(text), 10000);
    }

    /** Types into the field with this hint once shown (10 s at most); false if none. */
    static boolean type(AppDriver app, String hint, String text) {
        return app.runUntil(() -> app.type(hint, text), 10000);
    }

    /** Runs until a text with this in it is shown (10 s at most). */
    static boolean shows(AppDriver app, String text) {
        // Matches a substring, unlike tap and enabled, which need the whole text.
        return app.runUntil(() -> app.texts().stream().anyMatch(t -> t.contains(text)), 10000);
    }

    /** Whether the shown view with this text is enabled (a user's tap does nothing when not). */
    static boolean enabled(AppDriver app, String text) {
        List<View> windows = app.screen();
        // Only the last window is searched, for example a dialog lying over the activity.
        View v = find(windows.get(windows.size() - 1), text);
        return v != null && v.isEnabled();
    }

    /** Runs until a toast with this text has been shown (10 s at most). */
    static boolean toasted(AppDriver app, String text) {
        return app.runUntil(() -> {
            // Every toast shown since start is searched, not just the latest, so one that a later
            // toast replaced still counts.
            for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                // Toasts without a custom view are skipped, and the text is read from the
                // channel's own toast layout.
                if (t.getView() != null && text.contentEquals(((TextView) t.getView().findViewById(R.id.mumu_sdk_toast_text)).getText())) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }

    /** The user gets an SMS code on the page and types it in (hint 请输入验证码). */
    static void smsCode(AppDriver app, String phone) {
        String before = StandInServer.smsCode(phone);
        // It waits for a value that differs from the earlier one, so a code left from a previous
        // request is not reused; the earlier value may be null.
        check(tap(app, "获取验证码") && app.runUntil(() -> !Objects.equals(before, StandInServer.smsCode(phone)), 10000), "the SMS code");
        check(type(app, "请输入验证码", StandInServer.smsCode(phone)), "the code field");
    }

    /** What the stand-in server answers on its channel API (form fields), as a JSON text. */
    static String api(String path, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            // Arguments come in key, value pairs, so ("user_token", "a b") becomes user_token=a+b.
            // Only values are URL-encoded, and an odd count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.PORT + "/api/v1/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void check(boolean ok, String what) {
        if (!ok) {
            throw new AssertionError("did not come: " + what);
        }
    }

    private static View find(View v, String text) {
        // A hidden view ends the search of its whole subtree.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // A view that is not a ViewGroup starts the loop at -1, so the loop does not run.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        // Unlike find, this searches hidden views too.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            WebView found = webView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The result a WebView hands to onJsPrompt (its receiver takes the page's answer). */
    private static JsPromptResult promptResult() {
        try {
            // JsResult.ResultReceiver is not public API, so it is loaded by name and
            // JsPromptResult's constructor is called reflectively.
            Class<?> receiver = Class.forName(JsResult.class.getName() + "$ResultReceiver");
            // Every method of this proxy returns null, so the page's answer to the prompt goes
            // nowhere.
            Object none = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver}, (p, m, a) -> null);
            return (JsPromptResult) JsPromptResult.class.getConstructor(receiver).newInstance(none);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
