package com.ixvotec.connector;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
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
            last.clear();
            last.addAll(now);
            String name = String.format("%02d-%s", ++n, app.top().getClass().getSimpleName());
            System.out.println("[host] screen " + name + ": " + now);
            shot(app, new File("target/start", name + ".png"));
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
        texts.add(0, String.valueOf(app.top()));
        return texts;
    }

    private static final Map<View, String> PAGES = new WeakHashMap<>();

    /** Robolectric's WebView loads nothing: the host reports a newly requested page as loaded, as the engine would. */
    private static boolean pageLoads(List<View> views) {
        boolean loaded = false;
        for (View v : views) {
            if (v instanceof WebView) {
                ShadowWebView web = shadowOf((WebView) v);
                String url = web.getLastLoadedUrl();
                if (url != null && !url.equals(PAGES.put(v, url))) {
                    System.out.println("[host] page loads: " + url);
                    if (web.getWebChromeClient() != null) {
                        web.getWebChromeClient().onProgressChanged((WebView) v, 100);
                    }
                    if (web.getWebViewClient() != null) {
                        web.getWebViewClient().onPageFinished((WebView) v, url);
                    }
                    loaded = true;
                }
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    loaded |= pageLoads(List.of(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return loaded;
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
            canvas.drawText("web page: " + shadowOf((WebView) v).getLastLoadedUrl(), at[0] + 16, at[1] + box.getHeight() / 2f, paint);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                captionWebViews(((ViewGroup) v).getChildAt(i), canvas);
            }
        }
    }

    /** Draws the windows shown, bottom to top (dialogs centred, dimmed behind), into a PNG. */
    private static void shot(AppDriver app, File file) throws Exception {
        DisplayMetrics dm = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (View w : app.screen()) {
            if (w.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
            }
            canvas.save();
            canvas.translate((dm.widthPixels - w.getWidth()) / 2f, (dm.heightPixels - w.getHeight()) / 2f);
            w.draw(canvas);
            captionWebViews(w, canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
