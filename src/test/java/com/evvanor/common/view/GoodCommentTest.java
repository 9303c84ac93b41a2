/*
 * Checks the good-comment offer that SDKManager.goodComment shows, configured on StandInServer
 * through offer(). Views are found with NoticeTest.shown by resource id name, and reports() reads
 * back the types of good-comment reports the server got. The first test follows an offer shown at
 * once: banner loaded, shown report, a tap to the appraise page, the gift code copied, then the
 * offer suppressed once the tip is ticked. The second follows a delayed, once-a-day offer that
 * wants a screenshot, driven by idling the main looper a minute, up to the upload screen and a
 * claim that fails.
 */
package com.evvanor.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evvanor.common.view.NoticeTest.shown;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.evvanor.common.service.SDKManager;
import com.ixvotec.connector.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/**
 * The good-comment reward as SDKManager starts it after a login, with the offer of the stand-in
 * server: shown on its schedule, reported, the gift claimed; without a logged-in user the server
 * refuses the gift.
 */
@RunWith(AppDriver.FreshProcess.class)
public class GoodCommentTest {

    /**
     * Loopback base URL of StandInServer, used for the offer's images.
     */
    private static final String SERVER = "http://127.0.0.1:" + StandInServer.PORT + "/";

    @After
    public void clear() {
        // A null offer, so the next test does not see one.
        StandInServer.setGoodComment(null);
    }

    @Test
    public void theLoginShowsTheOfferWhichIsReportedAndGivesTheGiftUntilNotTodayIsTicked() {
        AppDriver.serverUp();
        offer(0, 0, 0); // at the login, no daily limit, no screenshot
        AppDriver app = AppDriver.loginBySms("13800000031");
        assertTrue(app.runUntil(() -> shown(app, "click_common") != null, 10000));
        ImageView banner = (ImageView) shown(app, "good_common_img");
        // The banner counts as loaded only once its bitmap is 600 wide, matching the 600x300 image
        // that the offer names as content.
        assertTrue(app.runUntil(() -> banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth() == 600, 10000));
        // With is_screenshot 0 no upload button is shown.
        assertNull(shown(app, "upload_image"));
        assertTrue(app.runUntil(() -> reports().contains("2"), 10000)); // shown

        assertTrue(app.tap(shown(app, "click_common")));
        app.run(200);
        // The last started intent opens the offer's appraise_url.
        assertEquals("https://www.example.com/appraise", app.started.get(app.started.size() - 1).getDataString());
        assertTrue(app.runUntil(() -> app.texts().contains("恭喜获得礼包码"), 10000));
        // The gift code is picked out of the screen texts by its "GIFT-" prefix.
        String code = app.texts().stream().filter(t -> t.startsWith("GIFT-")).findFirst().get();
        assertTrue(app.runUntil(() -> reports().contains("1"), 10000)); // commented
        assertTrue(app.tap("复制并确认"));
        app.run(200);
        // Confirming puts the code on the clipboard and closes the offer.
        assertEquals(code, app.game().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertNull(shown(app, "click_common"));

        // Calling goodComment again takes the place of the next login; display_times 0 lets the
        // offer show again.
        SDKManager.getInstance().goodComment(app.top()); // the next login: shown again
        assertTrue(app.runUntil(() -> shown(app, "click_common") != null, 10000));
        // Ticking the tip and then closing it is what keeps the offer away for the rest of the
        // day.
        assertTrue(app.tap(shown(app, "ignore_gift_tip_toast")));
        assertTrue(app.tap(shown(app, "close_ignore_gift_tip")));
        app.run(200);
        SDKManager.getInstance().goodComment(app.top()); // not today any more
        // Three seconds leave room for a reply that would show the offer.
        app.run(3000);
        assertNull(shown(app, "click_common"));
    }

    @Test
    public void aDelayedOfferShownOnceADayAsksForAScreenshotOnItsUploadScreen() {
        AppDriver app = AppDriver.launchGame();
        // The offer is set after launch but before goodComment, so the call reads the delayed
        // settings.
        offer(1, 1, 1); // a minute after the login, once a day, with a screenshot
        SDKManager.getInstance().goodComment(app.top());
        // Inside the first minute nothing is shown, since display_node is 1.
        app.run(2000);
        assertNull(shown(app, "click_common"));
        // Idling the main looper one minute lets the delayed show run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(app.runUntil(() -> shown(app, "upload_image") != null, 10000));

        assertTrue(app.tap(shown(app, "upload_image")));
        GoodCommentView.UploadImageView upload = app.await(GoodCommentView.UploadImageView.class);
        // The upload screen opens a picker with ACTION_PICK; the shadow keeps that request so a
        // result can be sent back below.
        ShadowActivity.IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertTrue(app.runUntil(() -> reports().contains("3"), 10000));
        // Returning a picked image URI starts the claim; with no user logged in, the server
        // refuses it.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(app.runUntil(() -> app.texts().contains("领取失败"), 10000));
        assertTrue(app.tap("关闭"));
        app.run(200);
        assertTrue(upload.isFinishing());

        // display_times 1 and one show already counted that day keep the offer hidden even after
        // the delay.
        SDKManager.getInstance().goodComment(app.top()); // the next login that day: shown once already
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        app.run(2000);
        assertNull(shown(app, "click_common"));
    }

    /** The offer of the game: minutes after the login, shows a day (0: no limit), with a screenshot (1). */
    private static void offer(int displayNode, int displayTimes, int isScreenshot) {
        // All three images are fetched from StandInServer; only content, the banner, is checked
        // for its size.
        StandInServer.setGoodComment(Map.of("display_node", displayNode, "display_times", displayTimes,
                "is_screenshot", isScreenshot, "title", "好评有礼", "content", SERVER + "images/600x300.png",
                "comment_img", SERVER + "images/200x50.png", "screenshot_img", SERVER + "images/200x51.png",
                "appraise_url", "https://www.example.com/appraise", "channel", "mumu"));
    }

    /** The types of the good-comment reports the server got: 2 shown, 1 commented, 3 screenshot. */
    private static List<String> reports() {
        List<String> types = new ArrayList<>();
        for (Object e : StandInServer.events()) {
            // Good-comment reports are told apart by the is_screenshot key; type is turned into a
            // string so it compares with "1", "2" and "3".
            if (e instanceof Map && ((Map<?, ?>) e).containsKey("is_screenshot")) {
                types.add(String.valueOf(((Map<?, ?>) e).get("type")));
            }
        }
        return types;
    }
}
