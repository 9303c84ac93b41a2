/*
 * Walks the app from launch through its first screens. Each time the summary changes (the top
 * Activity plus the texts shown) or a WebView gets a new URL, it prints the summary, saves a
 * screenshot and taps the agree text if it is shown. pageLoads acts for the web engine: it fires
 * the page-finished callbacks once per new URL per WebView, remembered in PAGES.
 */
package com.ixvotec.connector;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The start command, not a test (surefire's default patterns leave it out; it asserts nothing):
 * runs the app under Robolectric as Android would, from the launcher on, against the stand-in
 * server. At each new screen it prints the Activity and the texts shown, saves a screenshot under
 * target/start/, and taps on as a new user would (agreeing on the consent screens).
 * Run: mvn -B -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false (README, Start)
 */
@RunWith(AppDriver.FreshProcess.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.launch();
        List<String> last = new ArrayList<>();
        int n = 0;
        // a new screen within 20 s, else the app waits for the user or the page: the run ends
        while (n < 20 && app.runUntil(() -> !screen(app).equals(last) || pageLoads(app.screen()), 20000)) {
            List<String> now = screen(app);
            // last is refilled in place, because the lambda captures it and a captured local
            // cannot be reassigned.
            last.clear();
            last.addAll(now);
            String name = String.format("%02d-%s", ++n, app.top().getClass().getSimpleName());
            System.out.println("[host] screen " + name + ": " + now);
            app.shot(new File("target/start", name + ".png"));
            // Matches only a text that is exactly the agree label.
            if (now.contains("同意")) {
                System.out.println("[host] tap 同意");
                app.agree();
            }
        }
        System.out.println("[host] done; screenshots in target/start/");
    }

    /** The top Activity and the texts of the windows shown. */
    private static List<String> screen(AppDriver app) {
        List<String> texts = app.texts();
        // With the top Activity first, a change of Activity counts as a new screen even when the
        // texts are the same.
        texts.add(0, String.valueOf(app.top()));
        return texts;
    }

    /**
     * Weak keys let the entries of discarded WebViews go. Each value is the last URL reported as
     * loaded for that view.
     */
    private static final Map<View, String> PAGES = new WeakHashMap<>();

    /** Robolectric's WebView loads nothing: the host reports a newly requested page as loaded, as the engine would. */
    private static boolean pageLoads(List<View> views) {
        boolean loaded = false;
        for (View v : views) {
            if (v instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) v);
                String url = web.getLastLoadedUrl();
                // put returns the previous URL, so this holds only the first time a view shows a
                // given URL, and it records that URL.
                if (url != null && !url.equals(PAGES.put(v, url))) {
                    System.out.println("[host] page loads: " + url);
                    if (web.getWebChromeClient() != null) {
                        // A progress of 100 reports the load as complete.
                        web.getWebChromeClient().onProgressChanged((WebView) v, 100);
                    }
                    if (web.getWebViewClient() != null) {
                        web.getWebViewClient().onPageFinished((WebView) v, url);
                    }
                    loaded = true;
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    // The `|=` operator does not short-circuit, so every child is walked and every
                    // new page is reported, not just the first.
                    loaded |= pageLoads(List.of(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return loaded;
    }
}
