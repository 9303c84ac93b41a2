/*
 * Static helpers shared by the ball and bridge tests. They find views in the app's windows through
 * WindowManagerGlobal, send synthetic touches, tap the ball and wait for the page it opens, and
 * play the web engine's part that Robolectric leaves out. A test taps the ball with tapBall, then
 * calls load to finish the page; after that, prompt and call reach the chrome client the way the
 * page's script would. Lookups start from the last-added window and skip unshown views, so hidden
 * or removed views read as null.
 */
package com.obbedex.services.view;

import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ixvotec.connector.AppDriver;
import com.obbedex.services.view.webview.WebViewEx;

import java.util.List;

/** Test support for the floating ball and the web pages: the ball's window, touches, and the page's side of the JS bridge. */
final class UserCentre {

    /**
     * No instances; only the static helpers are used.
     */
    private UserCentre() {
    }

    /** The view of this class shown in an app window (the ball, the hide mark, a web page), topmost first; null if none. */
    static <T extends View> T shown(Class<T> cls) {
        // The window list is in the order the windows were added, so scanning from the end checks
        // the newest window first.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            T found = find(windows.get(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, last child first, returning the first match. A view that is not shown cuts off
     * its whole subtree, since none of its descendants can be shown either.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (!v.isShown()) {
            return null;
        }
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        // For a view that is not a ViewGroup the loop starts at −1 and never runs, so the cast
        // inside only ever meets ViewGroups.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            T found = find(((ViewGroup) v).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The ball's window position. */
    static WindowManager.LayoutParams at(View window) {
        // Only works on a window's root view, whose params are WindowManager.LayoutParams; for any
        // other view the cast throws ClassCastException.
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    static void touch(View v, int action, float rawX, float rawY) {
        // Both times are now, and the given coordinates become the event's x and y. With no offset
        // applied, getRawX and getRawY report the same values.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        v.dispatchTouchEvent(e);
        // Recycled right after dispatch, so nothing that received the event may keep it.
        e.recycle();
    }

    /** Taps the ball once it has settled at the edge; returns the web view of the page it opens (still loading). */
    static WebViewEx tapBall(AppDriver app) {
        app.run(500);
        MuMuBallView ball = shown(MuMuBallView.class);
        // DOWN and UP at the same point with no move in between make a click, not a drag or a long
        // press.
        touch(ball, MotionEvent.ACTION_DOWN, 0, 0);
        touch(ball, MotionEvent.ACTION_UP, 0, 0);
        // Throws instead of returning null, so a caller fails at the tap rather than later.
        if (!app.runUntil(() -> web() != null, 10000)) {
            throw new AssertionError("no page opened");
        }
        return web();
    }

    /** The web view given a page last, in the topmost window: shown, or loading behind its spinner. */
    static WebViewEx web() {
        // The same newest-first window scan as shown(), but using anyWeb's looser test.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            WebViewEx web = anyWeb(windows.get(i));
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    private static WebViewEx anyWeb(View v) {
        // A WebViewEx counts once something has been loaded into it and its parent is shown. The
        // view's own isShown is not checked, so a page still hidden behind its spinner is found
        // too.
        if (v instanceof WebViewEx && shadowOf((WebView) v).getLastLoadedUrl() != null && v.getParent() != null
                && ((View) v.getParent()).isShown()) {
            return (WebViewEx) v;
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            WebViewEx found = anyWeb(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The engine loads the requested page (Robolectric's WebView loads nothing): progress, then finished. Returns its URL. */
    static String load(WebView web) {
        // The URL is read before the callbacks run, because finishing the page can load the bridge
        // script and replace the last loaded URL.
        String url = shadowOf(web).getLastLoadedUrl();
        // Needs both a chrome client and a view client to be set; if either is null, this throws a
        // NullPointerException.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        return url;
    }

    /** The page calls prompt("mumu_sdk://...") as the bridge script does; the result the native side gives back. */
    static JsPromptResult prompt(WebView web, String command) {
        // The listener does nothing; the result's value is whatever the chrome client confirms or
        // cancels on it.
        JsPromptResult result = new JsPromptResult(r -> { });
        if (!shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), command, "", result)) {
            // cancel() makes getResult read false, so a caller can tell that the command was
            // refused.
            result.cancel(); // not the bridge's: the engine's own prompt box
        }
        return result;
    }

    /** The page calls MumuSDKJsBridge.method(...), which alerts its JSON; true if the native side ran it. */
    static boolean call(WebView web, String json) {
        JsPromptResult result = new JsPromptResult(r -> { });
        // The return value of onJsAlert is ignored; only a confirm from the native side makes
        // getResult true, and an unanswered alert reads false.
        shadowOf(web).getWebChromeClient().onJsAlert(web, shadowOf(web).getLastLoadedUrl(), json, result);
        return result.getResult();
    }
}
