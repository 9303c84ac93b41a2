/*
 * Drives the app through AppDriver and checks the floating ball for a logged-in user. After SMS
 * login the ball appears with a user_token cookie and an unread-message bubble. A long press
 * toggles its position lock. A tap opens the user-centre page, either over the game or in
 * H5LaunchActivity. Shaking the device or dropping the ball on the hide mark hides it. Each test
 * logs in its own number and waits through runUntil, so asynchronous work gets a bounded wait
 * instead of a fixed one. Views are looked up through UserCentre, which scans windows from the
 * newest down and skips unshown views, so a hidden or removed ball reads as null.
 */
package com.obbedex.services.view;

import static com.obbedex.services.view.UserCentre.at;
import static com.obbedex.services.view.UserCentre.load;
import static com.obbedex.services.view.UserCentre.tapBall;
import static com.obbedex.services.view.UserCentre.web;
import static com.obbedex.services.view.UserCentre.shown;
import static com.obbedex.services.view.UserCentre.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.ixvotec.connector.AppDriver;
import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.external.hex.ActivityUtils;
import com.obbedex.services.external.hex.LoginCache;
import com.obbedex.services.floating.FloatingHideView;
import com.obbedex.services.view.webview.WebViewEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The floating ball over the game for a logged-in user (against the stand-in server). */
@RunWith(AppDriver.FreshProcess.class)
public class FloatingBallTest {

    /**
     * Expected URLs are built from this and compared as whole strings, so scheme, host, port and
     * the trailing slash must match exactly what the app loads.
     */
    static final String BASE = "http://127.0.0.1:" + StandInServer.PORT + "/";

    @Test
    public void theBallShowsAfterLoginWithCookiesAndTipsAndHidesOnLogout() {
        AppDriver app = AppDriver.loginBySms("13710000001");
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 10000));
        // String.valueOf turns a missing cookie (getCookie gives null) into the text "null", so
        // the condition keeps polling instead of throwing.
        assertTrue(app.runUntil(() -> String.valueOf(CookieManager.getInstance().getCookie(BASE)).contains("user_token="), 10000));
        // user/notifications: the unread welcome message as a bubble, with the badge
        assertTrue(app.runUntil(() -> welcome(app) != null, 10000));
        // Looked up once on the ball shown now; its visibility is read again after the message
        // page opens, which proves that opening the message does not clear it.
        View badge = shown(MuMuBallView.class).findViewById(R.id.mumu_sdk_ball_new);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(app.tap(welcome(app))); // the bubble opens its page over the game
        // web() only returns a WebViewEx that has been given a URL and whose parent is shown, so
        // this waits until the message page is actually loading in a visible window.
        assertTrue(app.runUntil(() -> web() != null && (BASE + "pages/message").equals(shadowOf(web()).getLastLoadedUrl()), 10000));
        // Once tapped, the bubble's text is gone, so welcome finds nothing and gives null.
        assertNull(welcome(app));
        assertEquals(View.VISIBLE, badge.getVisibility()); // the red dot stays until the ball is tapped
        AppDriver.bridge(app.game(), "4", "", "logout"); // the game logs out: the ball and the page go
        // Both conditions are checked in one poll, so the test passes only once the ball and the
        // page are both gone at the same moment.
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) == null && web() == null, 10000));
    }

    /**
     * Gives the first on-screen text that starts with the welcome prefix (the trailing space is
     * part of the match), or null; it is used as a poll target, so it must not throw when nothing
     * matches.
     */
    private static String welcome(AppDriver app) {
        return app.texts().stream().filter(t -> t.startsWith("欢迎 ")).findFirst().orElse(null);
    }

    @Test
    public void aLongPressLocksTheBallAndAnotherUnlocksIt() {
        AppDriver app = AppDriver.loginBySms("13710000002");
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 10000));
        // Gives the ball time to settle after it first appears, as tapBall does, before touches
        // are sent to it.
        app.run(500);
        MuMuBallView ball = shown(MuMuBallView.class);
        View lock = ball.findViewById(R.id.mumu_sdk_ball_lock);
        // A DOWN with no MOVE or UP is left pending, so only a long press can fire; the lock toast
        // is the signal that it did.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(app.runUntil(() -> "已锁定悬浮球位置".equals(ShadowToast.getTextOfLatestToast()), 5000));
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        // Checked after the UP, so the release must end the long press without it being counted as
        // a click.
        assertEquals(View.VISIBLE, lock.getVisibility());
        // at() reads the window's LayoutParams, so this is the window x that a drag would change.
        int x = at(ball).x;
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100); // a locked ball does not move
        touch(ball, MotionEvent.ACTION_MOVE, 200, 200);
        touch(ball, MotionEvent.ACTION_UP, 200, 200);
        // An unchanged x shows that the 100-pixel move (200 − 100 in raw x) was ignored while
        // locked.
        assertEquals(x, at(ball).x);
        // The same long press again toggles the lock off; the same coordinates with no move keep
        // it a press, not a drag.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(app.runUntil(() -> "已解锁悬浮球位置".equals(ShadowToast.getTextOfLatestToast()), 5000));
        touch(ball, MotionEvent.ACTION_UP, 100, 100);
        // INVISIBLE rather than GONE, so the lock icon keeps its space in the ball's layout.
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertNull(web()); // neither press was a click
    }

    @Test
    public void aTapOnTheBallOpensTheUserCentreOverTheGame() {
        AppDriver app = AppDriver.loginBySms("13710000003");
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 10000));
        // tapBall only waits for a page to start; load then fires progress and page-finished by
        // hand, and that is what leads to the bridge script checked below.
        WebViewEx web = tapBall(app);
        assertEquals(BASE + "pages/entry", load(web));
        // The page is placed over the game, so the game activity stays on top and no activity is
        // started for it.
        assertSame(app.game(), app.top());
        assertSame(app.game(), ActivityUtils.getActivity(web.getContext())); // a pooled view wraps it
        assertTrue(web.isShown());
        String script = shadowOf(web).getLastLoadedUrl(); // the bridge, injected once the page loaded
        // The last loaded URL is now the javascript: script, not the page. It must name
        // MumuSDKJsBridge and carry the SDK version as a JSON field.
        assertTrue(script.startsWith("javascript:") && script.contains("MumuSDKJsBridge") && script.contains("\"version\":\"3.2.36\""));
    }

    @Test
    public void withTheLifecycleViewOffTheUserCentreOpensInItsOwnActivity() {
        // Other tests rely on loginBySms alone; here the server is brought up first so that the
        // feature flag is already set when the login below runs.
        AppDriver.serverUp();
        StandInServer.setClientFeature("disable_lifecycle_view", "1");
        try {
            AppDriver app = AppDriver.loginBySms("13710000004");
            assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 10000));
            WebViewEx web = tapBall(app);
            // With the flag on, the page gets its own activity, and the web view's context
            // resolves to that activity instead of to the game.
            assertTrue(app.top() instanceof H5LaunchActivity);
            assertSame(app.top(), ActivityUtils.getActivity(web.getContext()));
            assertEquals(BASE + "pages/entry", load(web));
        } finally {
            // Reset in finally because the flag is held statically by StandInServer; a failed
            // assertion would otherwise carry it into later tests.
            StandInServer.setClientFeature("disable_lifecycle_view", "0");
        }
    }

    @Test
    public void droppingOrShakingTheBallAsksToHideItAndShakingBringsItBack() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered with the shadow SensorManager before login, so the sensor already exists
        // whenever the app asks for a linear-acceleration sensor.
        Sensor motion = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        shadowOf(sensors).addSensor(motion);
        AppDriver app = AppDriver.loginBySms("13710000005");
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 10000));
        // Each run delivers one event of 15 on the z axis to every registered listener; whether
        // that counts as a shake is up to the app.
        Runnable shake = () -> shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(motion).setValues(new float[]{0, 0, 15}).build());
        // a shake while it shows: the guide; cancel keeps the ball
        assertTrue(app.runUntil(() -> app.texts().contains("隐藏悬浮球") || shakeOnce(shake), 10000));
        // Gives the ball time to leave the screen while the guide is up.
        app.run(300);
        assertNull(shown(MuMuBallView.class));
        assertTrue(app.tap("取消"));
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null, 5000));
        // dropped on the hide mark: the guide again; "don't ask again" and hide
        dropOnHideMark(app);
        assertTrue(app.runUntil(() -> app.texts().contains("隐藏悬浮球"), 5000));
        app.run(300);
        // && stops at the first failed tap, so hide is tapped only after the don't-ask-again tap
        // found its text.
        assertTrue(app.tap("不再提示") && app.tap("隐藏"));
        app.run(500);
        assertNull(shown(MuMuBallView.class));
        // The don't-ask-again choice is stored in LoginCache, which is what lets the later drop
        // hide the ball without the guide.
        assertTrue(LoginCache.isIgnoreFloatingHideGuide());
        // a shake brings it back; dropped again, it hides without asking
        assertTrue(app.runUntil(() -> shown(MuMuBallView.class) != null || shakeOnce(shake), 10000));
        dropOnHideMark(app);
        app.run(500);
        assertNull(shown(MuMuBallView.class));
        assertFalse(app.texts().contains("隐藏悬浮球"));
    }

    /**
     * Sends one shake and reports false, so it can sit on the right of || inside a runUntil
     * condition. It acts as a side effect there and never satisfies the condition.
     */
    private static boolean shakeOnce(Runnable shake) {
        shake.run();
        return false;
    }

    /** Drags the ball down onto the hide mark that comes up, and lets go there. */
    private static void dropOnHideMark(AppDriver app) {
        // Lets the ball settle before the drag begins.
        app.run(500);
        MuMuBallView ball = shown(MuMuBallView.class);
        float x = 100;
        float y = 100;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        // A first 40-pixel move on each axis starts a drag, which is what brings up the hide mark;
        // x and y keep the finger's running raw position.
        touch(ball, MotionEvent.ACTION_MOVE, x += 40, y += 40);
        app.run(300);
        // Looked up only after the move and a short run, because the mark is shown during a drag.
        FloatingHideView mark = shown(FloatingHideView.class);
        int screenHeight = ((WindowManager) ball.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        for (int i = 0; i < 3; i++) { // the tips beside the ball may change sides on the way
            // Target window x puts the ball's centre on the icon: the icon's centre x, minus half
            // the ball's width, minus the width of any tips drawn to its left. The window's x is
            // its left edge, tips included.
            float toX = mark.getHideIconCenterX() - ball.getViewWidth() / 2f - ball.getLeftTipsWidth();
            // Target y treats the mark's window as ending at mid-screen, so its top is at half the
            // screen height minus its height; e.g. screen 2000, mark 300 high, icon centre 150
            // gives 1000 − 300 + 150 = 850.
            float toY = screenHeight * 0.5f - mark.getHeight() + mark.getHideIconCenterY();
            // Moves the finger by the gap between the target and the current window position,
            // which assumes the ball follows the finger one to one; the loop then corrects for any
            // shift when the tips change sides.
            touch(ball, MotionEvent.ACTION_MOVE, x += toX - at(ball).x, y += toY - at(ball).y);
        }
        touch(ball, MotionEvent.ACTION_UP, x, y);
    }
}
