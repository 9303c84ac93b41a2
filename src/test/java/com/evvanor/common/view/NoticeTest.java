/*
 * Launches the game against StandInServer set up with an init notice or a downtime window, and
 * checks what the player sees before the game page loads. notice() builds the notice map in a
 * fixed key order after starting the server, and time() formats now plus an offset in the form the
 * downtime takes. Image notices are followed through their ImageView's bitmap size, text and ban
 * notices through the screen texts, and views are found with shown(), which GoodCommentTest also
 * uses. The ban and maintenance paths must leave isSDKInit false.
 */
package com.evvanor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evvanor.common.model.QxClientInfo;
import com.evvanor.common.service.gm.impl.GmPageActivity;
import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** The notices of the aggregator's init reply, the ban dialog and the maintenance notice, as the game starts. */
@RunWith(AppDriver.FreshProcess.class)
public class NoticeTest {

    /**
     * Loopback base URL of StandInServer for notice pages and images.
     */
    private static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT + "/";

    @After
    public void clear() {
        StandInServer.setInitNotice(null);
        // Equal start and end make an empty window, so no later test falls inside maintenance.
        StandInServer.setDowntime("1970-01-01 08:00:00", "1970-01-01 08:00:00", "");
    }

    @Test
    public void aTextNoticeShowsAndOpensItsPageAndNoMaintenanceOutsideTheWindow() {
        notice("开服公告", "新服今日开启", "2", SERVER + "pages/notice", "", "", "false");
        // The window opens an hour from now, so the launch lies outside it.
        StandInServer.setDowntime(time(3600), time(7200), "维护中");
        AppDriver app = AppDriver.launchGame();
        // launchGame leaves the game activity on top, so the cast holds.
        GameActivity game = (GameActivity) app.top();
        assertTrue(app.runUntil(() -> app.texts().contains("新服今日开启"), 10000));
        assertTrue(app.texts().containsAll(List.of("开服公告", "查看详情")));
        app.run(2000); // the maintenance window has not begun: no notice of it, init stands
        assertFalse(app.texts().contains("维护中"));
        // Outside the window, init completes.
        assertTrue(game.isSDKInit);
        assertTrue(app.tap("查看详情"));
        GmPageActivity page = app.await(GmPageActivity.class);
        // The text notice with url_type 2 opens its URL in GmPageActivity under the gm_url extra.
        assertEquals(SERVER + "pages/notice", page.getIntent().getStringExtra("gm_url"));
        // The page's web view shows up among the texts as "[web url]".
        assertTrue(app.texts().contains("[web " + SERVER + "pages/notice]"));
    }

    @Test
    public void anImageNoticeShowsThePortraitPictureAndOpensTheBrowser() {
        // In portrait the image field (300x150) is shown rather than image_land (150x300);
        // url_type 1 opens the URL in a browser.
        notice("活动", "", "1", "https://www.example.com/event", SERVER + "images/300x150.png", SERVER + "images/150x300.png", "false");
        AppDriver app = AppDriver.launchGame();
        ImageView image = noticeImage(app);
        // size() stays "" until a bitmap is set, so polling waits out the download.
        assertTrue(app.runUntil(() -> size(image).equals("300x150"), 10000));
        assertTrue(app.tap(image));
        app.run(200);
        Intent browser = app.started.get(app.started.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/event", browser.getDataString());
        // The tap closes the notice too.
        assertFalse(image.isShown());
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheLandscapePictureIsShownAndAMissingOneLeavesThePlaceholder() {
        // image_land points at a file that does not exist, so its load fails.
        notice("活动", "", "2", "", SERVER + "images/300x150.png", SERVER + "images/missing.jpg", "false");
        AppDriver app = AppDriver.launchGame();
        ImageView image = noticeImage(app);
        // A failed load keeps the placeholder bitmap, which is 64x64.
        assertTrue(app.runUntil(() -> size(image).equals("64x64"), 10000)); // gowan_nodata_cat
        int started = app.started.size();
        assertTrue(app.tap(image)); // no page to open: the notice only closes
        app.run(500);
        assertEquals(started, app.started.size());
        // The notice image is gone after the tap.
        assertNull(shown(app, "gowan_commonsdk_notice_ad_img"));
    }

    @Test
    public void aBannedPlayerSeesTheBanDialogAndTheGameStops() {
        // isban "true" turns the notice into the ban dialog.
        notice("封号通知", "账号因违规已被封禁", "1", "", "", "", "true");
        QxClientInfo.setAgreeSecret(RuntimeEnvironment.getApplication(), true);
        AppDriver app = AppDriver.launch();
        GameActivity game = app.await(GameActivity.class);
        // The ban dialog puts two tabs in front of the content.
        assertTrue(app.runUntil(() -> app.texts().contains("\t\t账号因违规已被封禁"), 15000));
        assertTrue(app.texts().containsAll(List.of("封号通知", "确定")));
        // Three seconds in which init would have finished; after them init is still not done and
        // nothing has been loaded in the web view.
        app.run(3000);
        assertFalse(game.isSDKInit);
        assertNull(shadowOf(game.mWebView).getLastLoadedUrl());
        assertTrue(app.tap(shown(app, "rl_confrim"))); // the row that holds the text 确定
        app.run(200);
        assertFalse(app.texts().contains("封号通知"));
    }

    @Test
    public void insideTheMaintenanceWindowTheNoticeShowsInitFailsAndConfirmingEndsTheApp() {
        // The window opened an hour ago and closes in an hour, so the launch falls inside it.
        StandInServer.setDowntime(time(-3600), time(3600), "服务器维护中，请稍后再来");
        AppDriver app = AppDriver.launchGame();
        GameActivity game = (GameActivity) app.top();
        assertTrue(app.runUntil(() -> app.texts().contains("服务器维护中，请稍后再来"), 10000));
        assertTrue(app.texts().containsAll(List.of("公告", "我知道了")));
        assertFalse(game.isSDKInit);
        // exitStatus runs the tap and returns the status the app exits with, 0 here.
        assertEquals(Integer.valueOf(0), AppDriver.exitStatus(() -> app.tap("我知道了")));
        assertTrue(game.isFinishing());
    }

    /**
     * Every value is a string, the flags included; id is always "1" and align "center". The server
     * is started first so the notice can be set.
     */
    private static void notice(String title, String content, String urlType, String url, String image, String imageLand, String isban) {
        AppDriver.serverUp();
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("id", "1");
        n.put("title", title);
        n.put("content", content);
        n.put("url_type", urlType);
        n.put("url", url);
        n.put("image", image);
        n.put("image_land", imageLand);
        n.put("align", "center");
        n.put("isban", isban);
        StandInServer.setInitNotice(n);
    }

    /** Now plus seconds, as the maintenance notice writes it. */
    private static String time(int seconds) {
        AppDriver.serverUp();
        // 1000L keeps the product in long; time(3600), for example, is an hour ahead, formatted in
        // the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000L));
    }

    private static ImageView noticeImage(AppDriver app) {
        assertTrue(app.runUntil(() -> shown(app, "gowan_commonsdk_notice_ad_img") != null, 10000));
        return (ImageView) shown(app, "gowan_commonsdk_notice_ad_img");
    }

    /** The shown view with this id name, in the windows on screen; null if none. */
    static View shown(AppDriver app, String idName) {
        // getIdentifier resolves the name in the app's package at run time and gives 0 for an
        // unknown name.
        int id = app.top().getResources().getIdentifier(idName, "id", app.top().getPackageName());
        // Every window on screen is searched, so views in dialogs are found as well; the first
        // shown match wins.
        for (View window : app.screen()) {
            View v = window.findViewById(id);
            // isShown needs the view and all its ancestors visible, so hidden views are skipped.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    private static String size(ImageView image) {
        // "" when there is no bitmap yet, so callers can poll with equals.
        if (!(image.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) image.getDrawable()).getBitmap() == null) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }
}
