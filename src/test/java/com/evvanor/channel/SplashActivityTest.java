/*
 * Runs the app's start-up in a fresh process through AppDriver, against StandInServer. It covers
 * the consent screens, the game Activity, SDK init and the game page load. Each test either seeds
 * the saved consent flag or leaves it unset, then checks which Activities were started, what stays
 * on the stack and which URL the WebView loaded.
 */
package com.evvanor.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evvanor.common.model.QxClientInfo;
import com.evvanor.common.service.secret.SecretActivity;
import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.obbedex.services.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The start: splash, consent, the game Activity, SDK init, the game page (against the stand-in server). */
@RunWith(AppDriver.FreshProcess.class)
public class SplashActivityTest {

    /**
     * The game page URL. The tests pass only when the WebView's last loaded URL equals it exactly,
     * query included.
     */
    private static final String GAME_URL = "http://127.0.0.1:" + StandInServer.PORT + "/game/index.html?game_id=1001";

    @Test
    public void aNewUserAgreesTwiceAndTheGamePageLoads() {
        AppDriver app = AppDriver.launch();
        assertNotNull(app.await(SecretActivity.class));
        // agree() on SecretActivity answers the first consent; the second comes from
        // LaunchActivity below.
        assertTrue(app.agree());
        LaunchActivity privacy = app.await(LaunchActivity.class); // the channel's own privacy dialog
        assertEquals(7, privacy.getIntent().getIntExtra("launch_type", 0));
        assertTrue(app.agree());
        GameActivity game = app.await(GameActivity.class);
        // Polls until the WebView's last loaded URL is the game page, giving up at the 10000
        // bound.
        assertTrue(app.runUntil(() -> GAME_URL.equals(shadowOf(game.mWebView).getLastLoadedUrl()), 10000));
        assertEquals(1, app.stack.size()); // one game; splash and consent screens are gone
        assertTrue(QxClientInfo.isAgreeSecret(game));
    }

    @Test
    public void consentGivenGoesStraightToTheGameOnce() {
        // Consent is stored before launch, so SecretActivity must never be started.
        QxClientInfo.setAgreeSecret(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        assertNotNull(app.await(GameActivity.class));
        assertTrue(app.await(LaunchActivity.class) != null && app.agree()); // back to the game: its onStart again
        assertNotNull(app.await(GameActivity.class));
        app.run(1000);
        assertEquals(0, starts(app, SecretActivity.class));
        // GameActivity is started exactly once: coming back from LaunchActivity must reuse the
        // game rather than start it again.
        assertEquals(1, starts(app, GameActivity.class));
    }

    @Test
    public void decliningTheConsentEndsTheApp() {
        AppDriver app = AppDriver.launch();
        Activity secret = app.await(SecretActivity.class);
        // Tapping the decline text must end the process with status 0.
        assertEquals(Integer.valueOf(0), AppDriver.exitStatus(() -> app.tap("不同意")));
        assertTrue(secret.isFinishing());
        assertFalse(QxClientInfo.isAgreeSecret(secret));
        assertEquals(0, starts(app, GameActivity.class));
    }

    @Test
    public void aFailedInitIsRetriedAndTheGameWaitsForIt() {
        QxClientInfo.setAgreeSecret(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        GameActivity game;
        // Stopped after launch so the init request gets no reply. The WebView must then stay
        // empty, and the progress dialog must stay up.
        StandInServer.stop(); // the aggregator's init fails: no reply
        try {
            game = app.await(GameActivity.class);
            app.run(3000);
            assertNull(shadowOf(game.mWebView).getLastLoadedUrl());
            assertFalse(game.isSDKInit);
            assertTrue(game.progressDialog.isShowing());
        } finally {
            AppDriver.serverUp();
        }
        assertTrue(app.runUntil(() -> GAME_URL.equals(shadowOf(game.mWebView).getLastLoadedUrl()), 10000));
    }

    /**
     * Counts started Intents by target class name; Intents without an explicit component are
     * skipped.
     */
    private static int starts(AppDriver app, Class<?> cls) {
        int n = 0;
        for (Intent i : app.started) {
            n += i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()) ? 1 : 0;
        }
        return n;
    }
}
