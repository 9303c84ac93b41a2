/*
 * Checks the native user-centre pages: messages opened from the web user centre, and gifts,
 * coupons and the bill opened directly as launch_type 3 with a launch_action. Server state is set
 * up through StandInServer or the api helper before a page opens. Each page is then checked on
 * screen and, where its data changes, on the server too. The bill test drives a real touch drag,
 * so the list's own paging runs.
 */
package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.UserCentre.api;
import static com.obbedex.services.external.hex.UserCentre.shows;
import static com.obbedex.services.external.hex.UserCentre.tap;
import static com.obbedex.services.external.hex.UserCentre.toasted;
import static com.obbedex.services.external.hex.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.ixvotec.connector.AppDriver;
import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.StandInServer;

/** The user centre's own pages: messages (launch_type 6), gifts and the wallet (launch_type 3). */
@RunWith(AppDriver.FreshProcess.class)
public class UserCentrePagesTest {

    /** LaunchActivity's native user centre on this page (launch_action), started from the game. */
    private static void open(AppDriver app, String page) {
        Bundle extras = new Bundle();
        extras.putString("launch_action", page);
        // The current top activity is the starting context, so this must run once the game is
        // shown.
        LaunchActivity.startWithTypeAndExtras(app.top(), 3, extras);
    }

    private static String token() {
        return UserManager.getInstance().getToken();
    }

    @Test
    public void aMessageIsListedUnreadAndOpensItsPage() {
        AppDriver app = AppDriver.loginBySms("13612340011");
        // The new user starts with one unread message, which opening it below must clear.
        assertTrue(api("user/info", "user_token", token()).contains("\"msg_unread_count\":1"));
        LaunchActivity messages = UserCentre.fromWebUserCentre(app, "message");
        assertEquals(6, messages.getIntent().getIntExtra("launch_type", 0));
        assertTrue(shows(app, "欢迎 玩家") && tap(app, "系统"));
        // Opening a message swaps the page's fragment for a WebLinkFragment, and the wait needs
        // the tag lookup to return that type.
        assertTrue(app.runUntil(() -> messages.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment") instanceof WebLinkFragment, 10000));
        WebView page = messages.findViewById(R.id.mumu_sdk_uc_webview);
        // The web view's last URL carries the message's id 1 in its route.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("#/sdk/message?id=1&"));
        assertTrue(api("user/info", "user_token", token()).contains("\"msg_unread_count\":0"));
    }

    @Test
    public void aGiftPackShowsItsCodeToCopy() {
        AppDriver app = AppDriver.loginBySms("13612340012");
        String code = StandInServer.giveGift(UserManager.getInstance().getUid(), "新手礼包", "钻石x100", 7);
        open(app, "gift");
        assertTrue(shows(app, "新手礼包") && shows(app, "兑换码：" + code));
        assertTrue(tap(app, "复制") && toasted(app, "兑换码已复制"));
        ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCodeGivesACouponOnceAndTheBillListsTheWalletsOrders() {
        AppDriver app = AppDriver.loginBySms("13612340013");
        // The amounts are in cents, as the assertions below show: 500 is displayed as a 5-yuan
        // coupon and 3000 as the 30-yuan minimum.
        StandInServer.addExchangeCode("SUMMER-5", 500, 3000);
        // An order that is created but never paid shows in the bill as 未完成 with +600币.
        api("wallet/coin/recharge/order/create", "user_token", token(), "order_price", "6", "coin", "600", "choice_id", "1");
        open(app, "coupon");
        assertTrue(shows(app, "暂无优惠券"));
        assertTrue(type(app, "请输入兑换码", "SUMMER-5") && tap(app, "兑换"));
        assertTrue(toasted(app, "兑换成功") && shows(app, "5元代金券") && shows(app, "满30元可用"));
        // Redeeming the same code a second time is refused.
        assertTrue(type(app, "请输入兑换码", "SUMMER-5") && tap(app, "兑换") && toasted(app, "兑换码无效或已使用"));
        assertTrue(api("user/coupons", "user_token", token()).contains("\"issue_name\":\"5元代金券\""));

        assertTrue(tap(app, "账单") && shows(app, "600平台币"));
        assertTrue(app.texts().contains("+600币") && app.texts().contains("未完成"));
    }

    @Test
    public void theBillLoadsTheNextTenOrdersWhenScrolledToItsEnd() {
        AppDriver app = AppDriver.loginBySms("13612340014");
        // Twelve orders fill the first page of ten and leave two for the second page.
        for (int i = 0; i < 12; i++) {
            api("wallet/coin/recharge/order/create", "user_token", token(), "order_price", "6", "coin", "600", "choice_id", "1");
        }
        open(app, "coupon");
        assertTrue(tap(app, "账单") && shows(app, "600平台币"));
        ListView bill = list(app.top().getWindow().getDecorView());
        assertEquals(10, rows(bill));
        // Starting ten pixels above the bottom, twenty moves 100 ms apart shift the finger 200 px
        // each, for 4000 px up in total; the up event comes 200 ms after the last move.
        long at = SystemClock.uptimeMillis(); // the user drags the list slowly up to its end
        bill.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, bill.getHeight() - 10, 0));
        for (int i = 1; i <= 20; i++) {
            bill.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 100, MotionEvent.ACTION_MOVE, 10, bill.getHeight() - 10 - i * 200, 0));
        }
        bill.dispatchTouchEvent(MotionEvent.obtain(at, at + 2200, MotionEvent.ACTION_UP, 10, bill.getHeight() - 10 - 4000, 0));
        // The wait accepts any change, and the next line then requires exactly 12, so loading the
        // second page twice would fail.
        assertTrue(app.runUntil(() -> rows(bill) != 10, 10000));
        assertEquals(12, rows(bill)); // the second page, once
    }

    private static ListView list(View v) {
        // Returns the topmost shown ListView, searching children from last to first.
        if (v instanceof ListView && v.isShown()) {
            return (ListView) v;
        }
        for (int i = v instanceof ViewGroup ? ((ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int rows(ListView list) {
        ListAdapter rows = list.getAdapter(); // wrapped while the footer shows
        // The footer puts a wrapper around the adapter, so the inner adapter is counted to leave
        // the footer out.
        return (rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows).getCount();
    }
}
