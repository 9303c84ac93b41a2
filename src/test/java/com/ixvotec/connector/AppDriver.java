/*
 * Drives the app under Robolectric as the system and a user would. launch() builds the launcher
 * Activity, and runUntil alternates idling the main looper with follow(), which turns each
 * Activity or Service start that Robolectric recorded into a built controller and tears down the
 * finishing ones. The stack and resumed lists stay in step index for index, and callers links an
 * Activity started for a result to the one that asked, so close() can hand the result back. tap,
 * type and the text readers work over screen(), which gives the window roots of the top Activity
 * and its dialogs; look() idles first and can save a screenshot through shot(). The static helpers
 * chain these steps into start-up and SMS login flows.
 */
package com.ixvotec.connector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvotec.connector.webview.SDKFunction;
import com.evvanor.common.model.QxClientInfo;
import com.obbedex.services.activity.LaunchActivity;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Test support for the job tests and the start command: runs the app the way Android would, from
 * the launcher Activity on, against the stand-in server.
 * <ul>
 * <li>{@link FreshProcess}: the runner; each test is a new process (its own sandbox, so all static
 * state starts afresh), and one stand-in server serves the whole run.</li>
 * <li>{@link #launch()}: starts the manifest's launcher Activity; {@link #runUntil} then idles the
 * main looper while background threads work, builds each Activity the app starts and ends the
 * finished ones, moving the others through their lifecycle as Android does.</li>
 * <li>{@link #screen()}, {@link #texts()}, {@link #tap(String)}, {@link #agree()}: the windows shown
 * (the top Activity's, its dialogs and popups), their texts, and a tap on a view by its text.</li>
 * <li>{@link #exitStatus(Runnable)}: catches the System.exit that ends the app.</li>
 * </ul>
 */
public final class AppDriver {

    /** Each test method in its own sandbox: a fresh process; the server's classes stay outside, shared. */
    public static class FreshProcess extends RobolectricTestRunner {
        public FreshProcess(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Builds on the default sandbox config. doNotAcquirePackage keeps standin.server on
            // the outer class loader, so one StandInServer and its static state serve every test.
            // The class name added next is built from the test method, so each method's
            // configuration differs and it gets a sandbox of its own.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("standin.server")
                    .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                    .build();
        }
    }

    /** Starts the stand-in server unless it is listening already. */
    public static void serverUp() {
        // A successful connect means a server already listens, for example one started by an
        // earlier test in this JVM, since its classes are shared across sandboxes;
        // try-with-resources closes the probe socket at once.
        try (Socket ignored = new Socket("127.0.0.1", StandInServer.PORT)) {
            return;
        } catch (IOException notListening) {
            try {
                // Reached only when the connect failed. A failure to start is rethrown unchecked,
                // so callers need not declare IOException.
                StandInServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** Every Activity intent the app started, in order. */
    public final List<Intent> started = new ArrayList<>();
    /** The Activities shown, bottom to top, with whether each is resumed (else stopped). */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Parallel to stack: entry i is true while stack.get(i) is resumed, and false once it is
     * stopped or if it was never shown. Every add or remove on one list must be made on the other.
     */
    private final List<Boolean> resumed = new ArrayList<>();
    /** The Activities started for a result, with the one that asked for it. */
    private final Map<Activity, Activity> callers = new HashMap<>();

    /** Starts the stand-in server and the launcher Activity (Robolectric has created the Application). */
    public static AppDriver launch() {
        serverUp();
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        // The launch intent has no caller, so nothing receives a result when the launcher
        // finishes; open() builds it at once instead of waiting for follow().
        driver.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null);
        return driver;
    }

    /**
     * Launches with the aggregator's consent already given and agrees on the channel's privacy
     * dialog, so that the initialised game Activity is on top.
     */
    public static AppDriver launchGame() {
        // Set before launch() so that it is already in place when the first Activity is created.
        QxClientInfo.setAgreeSecret(RuntimeEnvironment.getApplication(), true);
        AppDriver app = launch();
        // Three short-circuited steps: wait up to 30 s for LaunchActivity on top, tap the agree
        // text once, then wait up to 30 s for GameActivity. The first step that fails skips the
        // rest, and the error shows the top Activity and the on-screen texts.
        if (!app.runUntil(() -> app.top() instanceof LaunchActivity, 30000) || !app.agree()
                || !app.runUntil(() -> app.top() instanceof GameActivity, 30000)) {
            throw new AssertionError("the game did not start: " + app.top() + " " + app.texts());
        }
        return app;
    }

    public Activity top() {
        // Null before anything is shown or after the last Activity has closed; screen() and look()
        // rely on that.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Idles the main looper (its clock moves 50 ms a turn) while background threads run, and follows
     * the Activities the app starts and finishes, until cond holds or ms of real time pass.
     */
    public boolean runUntil(BooleanSupplier cond, long ms) {
        // Each turn advances the looper clock by 50 ms but costs at least 10 ms of real time, so
        // the app's clock can run up to five times ahead of this deadline; delays the app posts
        // elapse sooner in real terms.
        long end = System.currentTimeMillis() + ms;
        while (true) {
            // Idling comes before follow(), so Activities started by work posted in this turn are
            // built in the same turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            follow();
            // The condition is checked after follow(), so it sees any new top Activity. It runs at
            // least once, even when ms is 0 or negative.
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short real sleep lets background threads, such as network calls to the
                // server, make progress between turns.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs for ms of real time. */
    public void run(long ms) {
        // The condition never holds, so this always returns after the full time.
        runUntil(() -> false, ms);
    }

    /** Runs until an Activity of this class is on top (10 s at most); null if none came. */
    public <T extends Activity> T await(Class<T> cls) {
        // The top is read twice, once in the condition and once for the cast, with nothing run in
        // between, so both reads see the same Activity.
        return runUntil(() -> cls.isInstance(top()), 10000) ? cls.cast(top()) : null;
    }

    /** Builds the Activities started since the last turn and ends the finished ones, handing a result back to the one that asked for it. */
    private void follow() {
        Intent next;
        // At most 10 starts are taken per turn, so an endless chain of starts cannot hang one
        // turn; the rest wait for the next turn. A start carrying a request code records the
        // current top as its caller. When several starts come in one turn, each later start's
        // caller is whatever the previous open() left on top.
        for (int n = 0; n < 10 && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; n++) {
            started.add(next);
            open(next, requestCode(next) >= 0 ? top() : null);
        }
        // Walks from the top down, so removing index i does not shift the indices still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(i);
            }
        }
        // Unlike Activity starts, Service starts are drained fully in each turn.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(next);
        }
    }

    /** The Services the app started, by class: created at the first start, each start reaches onStartCommand. */
    public final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    private void startService(Intent intent) {
        // An intent with no component maps to the empty name, which Class.forName cannot load, so
        // it is reported and dropped.
        String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        try {
            if (c == null) {
                // Created only on the first start for a class. Later starts reuse the same
                // controller, so onCreate runs once per Service class.
                c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, c);
            }
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no Service for " + intent);
            return;
        }
        // The start id passed is services.size(), the number of Service classes started so far,
        // and flags is 0.
        c.withIntent(intent).startCommand(0, services.size());
    }

    /** The request code that the app started this intent with (as Robolectric logged it), or -1. */
    private static int requestCode(Intent intent) {
        try {
            // Reads Robolectric's private map of start records by reflection. It is keyed by
            // Intent.FilterComparison, so an equal intent finds the entry. If the field names
            // differ, this throws IllegalStateException.
            Field codes = ShadowInstrumentation.class.getDeclaredField("intentRequestCodeMap");
            codes.setAccessible(true);
            Object logged = ((Map<?, ?>) codes.get(Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread())
                    .getInstrumentation()))).get(new Intent.FilterComparison(intent));
            // No logged entry is treated as no request code, so the start gets no caller.
            if (logged == null) {
                return -1;
            }
            Field code = logged.getClass().getDeclaredField("requestCode");
            code.setAccessible(true);
            return code.getInt(logged);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void open(Intent intent, Activity caller) {
        Class<? extends Activity> cls;
        try {
            if (intent.getComponent() == null) {
                // An implicit intent is resolved and changed in place, so the later steps,
                // including the launch-mode lookup in toExisting, see its component.
                intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
            }
            // Any failure is reported and the start is ignored. This covers an intent that
            // resolves to nothing, which leaves the component null, and a class that is not an
            // Activity.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (Exception e) {
            System.out.println("[host] no Activity for " + intent);
            return;
        }
        // The launch mode or the flags may route the intent to an instance already on the stack
        // instead of building a new one.
        if (toExisting(cls, intent)) {
            return;
        }
        // The previous top is paused before the new Activity is created, the order Android uses.
        int below = stack.size() - 1;
        if (below >= 0 && resumed.get(below)) {
            stack.get(below).pause();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        // Such an Activity is still pushed, with resumed false, so the next follow() sees it
        // finishing and closes it.
        boolean shown = !c.get().isFinishing(); // one that finishes in onCreate goes straight to onDestroy
        if (shown) {
            // Runs the rest of the launch lifecycle (onStart, onPostCreate, onResume), then makes
            // the window visible so that it counts as shown.
            c.start().postCreate(null).resume().visible();
        }
        stack.add(c);
        resumed.add(shown);
        if (caller != null) {
            callers.put(c.get(), caller);
        }
        // resumed.get(below) is still true here, since nothing has changed it. If the new Activity
        // showed, the one below is stopped only after the new one is visible. If the new one
        // finished in onCreate, the paused one below resumes straight away.
        if (below >= 0 && resumed.get(below)) {
            if (shown) {
                stack.get(below).stop();
                resumed.set(below, false);
            } else {
                stack.get(below).resume();
            }
        }
    }

    /** The manifest's launch mode or the intent's flags send it to a running instance: onNewIntent, those above finish. */
    private boolean toExisting(Class<?> cls, Intent intent) {
        int mode;
        try {
            // An Activity missing from the manifest has no launch mode and is always built fresh.
            mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        int at = stack.size() - 1;
        // Finds the topmost live instance of the same class. Instances already finishing are
        // skipped, because follow() will close them.
        while (at >= 0 && (stack.get(at).get().getClass() != cls || stack.get(at).get().isFinishing())) {
            at--;
        }
        // Launch modes run standard 0, singleTop 1, singleTask 2, singleInstance 3. So singleTask
        // and above act as clear-top, and anything other than standard acts as single-top.
        boolean clearTop = mode >= ActivityInfo.LAUNCH_SINGLE_TASK || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        boolean singleTop = mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // An instance is reused when clear-top applies anywhere in the stack, or when single-top
        // applies and the instance is the top. Example: a singleTop Activity that is second from
        // the top gets a new instance.
        if (at < 0 || !clearTop && !(singleTop && at == stack.size() - 1)) {
            return false;
        }
        // Those above are only marked finishing. The same follow() call closes them afterwards,
        // and the last close restarts and resumes the reused instance.
        for (int i = stack.size() - 1; i > at; i--) {
            stack.get(i).get().finish();
        }
        // A resumed instance, which can only be the top, is paused around onNewIntent, as Android
        // does when it delivers a new intent.
        if (resumed.get(at)) {
            stack.get(at).pause().newIntent(intent).resume();
        } else {
            stack.get(at).newIntent(intent);
        }
        return true;
    }

    private void close(int i) {
        // Both parallel lists lose index i together.
        ActivityController<? extends Activity> c = stack.remove(i);
        boolean wasResumed = resumed.remove(i);
        if (wasResumed) {
            c.pause();
        }
        // The entry is removed even when no result can be delivered, so the map holds no closed
        // Activities.
        Activity caller = callers.remove(c.get());
        if (caller != null && !caller.isFinishing()) { // its result goes back to the one that asked
            shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        }
        int top = stack.size() - 1;
        // Only when the closed Activity was the top (i > top after the removal) is the new top
        // restarted and resumed; closing a lower one leaves the top as it is. This happens before
        // the closed one's onStop, which is Android's order.
        if (i > top && top >= 0 && !resumed.get(top) && !stack.get(top).get().isFinishing()) {
            stack.get(top).restart().resume();
            resumed.set(top, true);
        }
        if (wasResumed) {
            c.stop();
        }
        // Every close destroys, including an Activity that finished in onCreate and was never
        // started.
        c.destroy();
    }

    /** Runs action; the status it passed to System.exit (the process ends there), or null if it did not call it. */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        // A local SecurityException subclass carries the status out of checkExit, so only this
        // helper's exit is caught and any other SecurityException passes through.
        final class Exit extends SecurityException {
            final int status;

            Exit(int status) {
                this.status = status;
            }
        }
        // checkPermission allows everything, so installing the manager changes nothing except
        // System.exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            // Returns null only if the action never called System.exit on this thread. An exit on
            // another thread throws in that thread instead.
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            // The manager is always removed, so later code runs without it.
            System.setSecurityManager(null);
        }
    }

    /**
     * Taps the usable view with this text (or an icon named so), in the topmost window that has one (a text that takes no
     * clicks passes the tap to the clickable view around it, or to its row of a list, as a touch does); false if none.
     */
    public boolean tap(String text) {
        // look() first idles the main looper, so pending layout and posted work have run before
        // views are searched.
        look("tap " + text);
        List<View> windows = screen();
        // Searches from the top window down, so a dialog's view wins over a view with the same
        // text behind it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            if (v != null) {
                // Climbs to the nearest clickable ancestor but stops at an AdapterView, because
                // rows of a list take clicks through the list, not their own listener.
                while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                    v = (View) v.getParent();
                }
                // getPositionForView finds the row's adapter position. performItemClick fires the
                // list's item listener, and its result says whether one ran.
                if (!v.isClickable() && v.getParent() instanceof AdapterView) { // a row of a list or grid
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int at = list.getPositionForView(v);
                    return list.performItemClick(v, at, list.getItemIdAtPosition(at));
                }
                // The clickable ancestor may be disabled even though find() checked the matched
                // view itself; that counts as no tap.
                if (!v.isEnabled()) {
                    return false;
                }
                v.performClick();
                return true;
            }
        }
        return false;
    }

    /** Taps this view (one that shows no text), if a user can; false if not. */
    public boolean tap(View v) {
        look("tap " + v);
        // usable() also scrolls the view into sight first, as a user would.
        if (!usable(v)) {
            return false;
        }
        v.performClick();
        return true;
    }

    /** Types text into the usable field with this hint, in the topmost window that has one; false if none. */
    public boolean type(String hint, String text) {
        look("type " + hint);
        List<View> windows = screen();
        for (int i = windows.size() - 1; i >= 0; i--) {
            EditText field = field(windows.get(i), hint);
            if (field != null) {
                // setText fires the field's TextWatchers in one step, rather than key by key.
                field.setText(text);
                return true;
            }
        }
        return false;
    }

    /** Types text into this field (one with no hint), if a user can; false if not. */
    public boolean type(EditText field, String text) {
        look("type " + field);
        if (!usable(field)) {
            return false;
        }
        field.setText(text);
        return true;
    }

    private static EditText field(View v, String hint) {
        if (v instanceof EditText) {
            CharSequence shown = ((EditText) v).getHint();
            // A field matches only when its hint equals the text exactly and a user could use it.
            return shown != null && hint.contentEquals(shown) && usable(v) ? (EditText) v : null;
        }
        // Children are tried last to first, the order in which they draw on top, so the topmost
        // match wins. A view that is not a group starts at -1, which skips the loop.
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            EditText found = field(((ViewGroup) v).getChildAt(i), hint);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The game page calls its bridge, gowanWebview.commonNativeMethod, on the bridge's own thread as a WebView does. */
    public static void bridge(GameActivity game, String method, String data, String token) {
        // Looks up the object registered under that name on the game's WebView, through the
        // WebView's shadow.
        SDKFunction page = (SDKFunction) shadowOf(game.mWebView).getJavascriptInterface("gowanWebview");
        // Calling on a separate thread and joining keeps the call off the main looper. Anything it
        // posts to the main thread therefore runs on a later runUntil turn, not inline.
        Thread t = new Thread(() -> page.commonNativeMethod(method, data, token), "JavaBridge");
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the game page got last from the native side: the script run in its WebView, or null. */
    public static String pageGot(GameActivity game) {
        // Null until the native side has run any script in the WebView.
        return shadowOf(game.mWebView).getLastEvaluatedJavascript();
    }

    /** Starts the app as a new user, agreeing to both consents; returns when the game page has loaded. */
    public static AppDriver startGame() {
        AppDriver app = launch();
        // Two consent screens in turn, each awaited for up to 10 s; check() names the failing step
        // as consent 0 or consent 1.
        for (int i = 0; i < 2; i++) {
            check(app.runUntil(() -> app.texts().contains("同意"), 10000) && app.agree(), "consent " + i);
        }
        // The page counts as loaded once the WebView has been asked to load any URL.
        check(app.await(GameActivity.class) != null
                && app.runUntil(() -> shadowOf(app.game().mWebView).getLastLoadedUrl() != null, 10000), "the game page");
        return app;
    }

    /** The game's Activity, or null before it starts. */
    public GameActivity game() {
        // Scans bottom to top, so if there are several, the lowest GameActivity is returned.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof GameActivity) {
                return (GameActivity) c.get();
            }
        }
        return null;
    }

    /**
     * Starts the game as a new user (startGame); the page asks for login, and the user logs in by
     * SMS with this phone through the channel's screens. Returns when the page has got the login
     * (pageGot) and the game is on top; throws if it does not come.
     */
    public static AppDriver loginBySms(String phone) {
        AppDriver app = startGame();
        GameActivity game = app.game();
        // Sends the page's login request through the bridge. The call returns once it ends, and
        // the login screens appear on later turns.
        bridge(game, "1", "", "login");
        // type() serves as the wait condition: it fails until a field with that hint is usable,
        // then types the phone within the same check.
        check(app.runUntil(() -> app.type("请输入手机号", phone), 10000) && app.tap("获取验证码"), "SMS login screen");
        // Waits until StandInServer.smsCode has a code for this phone. It is read again on the
        // next line, where the wait has already seen it non-null.
        check(app.tap("同意并继续") && app.runUntil(() -> StandInServer.smsCode(phone) != null, 10000), "SMS code");
        check(app.type("请输入验证码", StandInServer.smsCode(phone)) && app.tap("登 录"), "code entered");
        // Both checks are needed: the script must have reached the page, and the login screens
        // must have closed so that the game is back on top.
        check(app.runUntil(() -> pageGot(game) != null && game == app.top(), 15000), "the page gets the login");
        return app;
    }

    private static void check(boolean ok, String step) {
        if (!ok) {
            throw new AssertionError("stopped at: " + step);
        }
    }

    /** Agrees on a consent screen. */
    public boolean agree() {
        return tap("同意");
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped whole, because isShown is false if this view or any ancestor
        // is not visible.
        if (!v.isShown()) {
            return null;
        }
        // Matches a TextView's exact text or any view's content description. A match that a user
        // cannot use is not returned, but its children are still searched.
        if ((v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.equals(String.valueOf(v.getContentDescription()))) && usable(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Last child first, so the view drawn on top wins.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A user can use it, once scrolled into view as a user would: shown, enabled, laid out, and whole inside its window's visible area. */
    private static boolean usable(View v) {
        Rect seen = new Rect(0, 0, v.getWidth(), v.getHeight());
        // Asks the scrolling parents to bring the whole view into sight first, so a button below
        // the fold of a scroll view can still count as usable.
        v.requestRectangleOnScreen(seen, true);
        // getGlobalVisibleRect clips the view to its ancestors and window, and the sizes must
        // match in full. For example, a 100 px high view with 40 px cut off measures 60 and fails.
        return v.isShown() && v.isEnabled() && v.getWidth() > 0 && v.getHeight() > 0
                && v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight();
    }

    /** The root views of the windows shown, bottom to top: the top Activity's, its dialogs and popups, and the app's own. */
    public List<View> screen() {
        List<View> shown = new ArrayList<>();
        // Every window root the window manager holds, including those of Activities below the top.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = v.getContext();
            // Unwraps ContextWrappers, such as a dialog's themed context, until it reaches an
            // Activity or a context with no further base.
            while (!(c instanceof Activity) && c instanceof ContextWrapper && ((ContextWrapper) c).getBaseContext() != null) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // A window is kept when it belongs to the top Activity, or when it belongs to no
            // Activity at all and is no stacked Activity's decor view. Windows of lower Activities
            // are left out.
            boolean mine = c == top() || top() != null && v == top().getWindow().getDecorView();
            boolean others = c instanceof Activity || stack.stream().anyMatch(a -> v == a.get().getWindow().getDecorView());
            if (v.isShown() && (mine || !others)) {
                shown.add(v);
            }
        }
        // in z-order: the Activity's own window, then dialogs, then panels and popups
        shown.sort(Comparator.comparingInt(v -> ((WindowManager.LayoutParams) v.getLayoutParams()).type));
        return shown;
    }

    /** The texts on screen (see {@link #screen()}), bottom to top. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View w : screen()) {
            texts(w, out);
        }
        return out;
    }

    /** The texts shown in a view tree; a WebView shows as its last loaded URL. */
    public static List<String> texts(View v, List<String> out) {
        // A hidden subtree adds nothing.
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof WebView) {
            // WebView is a ViewGroup, so it is tested first; this stops the walk from descending
            // into it.
            out.add("[web " + shadowOf((WebView) v).getLastLoadedUrl() + "]");
        } else if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint in brackets, so prompts appear in the texts; a
            // TextView with neither text nor hint adds nothing.
            if (t.getText().length() > 0) {
                out.add(t.getText().toString());
            } else if (t.getHint() != null) {
                out.add("[" + t.getHint() + "]");
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Numbers the screenshots this driver saves; shotTexts holds the texts of the last screenshot
     * taken.
     */
    private int shots;
    private List<String> shotTexts;

    /**
     * Before the user acts: what the app has posted runs, its layout among it. With -Dshots=dir, a
     * screenshot of each new screen that a tap or typing meets, under dir/Test.method/.
     */
    private void look(String action) {
        // Runs everything posted for the current time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        String dir = System.getProperty("shots");
        // texts() is computed only when screenshots are on and an Activity is shown.
        List<String> texts = dir == null || top() == null ? null : texts();
        // A screenshot is taken only when the texts differ from the last one, so repeated actions
        // on one screen give one image.
        if (texts == null || texts.equals(shotTexts)) {
            return;
        }
        shotTexts = texts;
        String test = "";
        // The frames run from innermost outward and later matches overwrite earlier ones, so the
        // outermost class ending in Test or Run names the folder. If none matches, test stays
        // empty and the file goes directly under dir.
        for (StackTraceElement e : new Throwable().getStackTrace()) {
            if (e.getClassName().endsWith("Test") || e.getClassName().endsWith("Run")) {
                test = e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1) + "." + e.getMethodName();
            }
        }
        // For example, the third screenshot with LaunchActivity on top is named 03-LaunchActivity.
        String name = String.format("%02d-%s", ++shots, top().getClass().getSimpleName());
        System.out.println("[shot] " + test + "/" + name + " before " + action + ": " + texts);
        try {
            shot(new File(dir, test + "/" + name + ".png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Robolectric's WebView draws nothing: the screenshot names the page it shows. */
    private static void captionWebViews(View v, Canvas canvas) {
        if (v instanceof WebView && v.isShown()) {
            View box = v.getHeight() > 0 ? v : (View) v.getParent(); // and measures to nothing: its parent's place
            int[] at = new int[2];
            box.getLocationInWindow(at);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GRAY);
            paint.setTextSize(22);
            // Drawn 16 px in from the box's left, at its vertical middle. Window coordinates fit
            // because shot() has already translated the canvas to the window's place.
            canvas.drawText("web page: " + shadowOf((WebView) v).getLastLoadedUrl(), at[0] + 16, at[1] + box.getHeight() / 2f, paint);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                captionWebViews(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    /** Draws the windows shown, bottom to top (each in its place, dimmed behind a dialog), into a PNG (with @GraphicsMode NATIVE). */
    public void shot(File file) throws IOException {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The bitmap has the screen's pixel size. For example, the w360dp-h640dp-xhdpi qualifiers
        // give 720×1280.
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View w : screen()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // The dim covers everything drawn so far, which is the windows below. A dimAmount
                // of 0.5 gives alpha 127.
                canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
            }
            Rect at = new Rect(); // where the window manager puts it: by its gravity and offsets
            // Gravity 0 is taken as top-start. For example, a centred 600×400 dialog on a 720×1280
            // screen lands at left 60, top 440.
            Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, w.getWidth(), w.getHeight(),
                    new Rect(0, 0, dm.widthPixels, dm.heightPixels), lp.x, lp.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            w.draw(canvas);
            captionWebViews(w, canvas);
            canvas.restore();
        }
        // Creates dir/Test.method as needed before opening the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument does not change the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
