package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvanor.channel.Utils.HubActionAdapter;
import com.evvanor.common.service.SDKManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.obbedex.services.R;
import com.obbedex.services.external.hex.CouponResponse2;
import com.obbedex.services.external.hex.OrderRequest;
import com.obbedex.services.external.hex.ResponseCallback;
import com.obbedex.services.external.hex.SdkApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/**
 * Pay: the game page's order (bridge call "3") through the aggregator, the hub and the channel's
 * cashier to each pay method, and the result back to the game and the page.
 */
@RunWith(AppDriver.FreshProcess.class)
public class PayTest {

    private static final String ROLE = "{\"dataType\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"5\","
            + "\"serverId\":\"s1\",\"serverName\":\"S1\",\"vipLevel\":\"0\",\"banlance\":\"0\"}";
    private static final String ORDER = "{\"amount\":%d,\"cpProductId\":\"gems60\",\"productName\":\"60 gems\","
            + "\"callbackURL\":\"http://cp.example/notify\",\"callbackInfo\":\"c1\",\"serverId\":\"s1\",\"roleId\":\"r1\","
            + "\"roleName\":\"Hero\",\"cpOrderId\":\"cp1\"}";
    /** Each test's own player: the server's accounts (and their coins) outlive a test. */
    @Rule
    public final TestName test = new TestName();

    private String phone;
    private AppDriver app;
    private GameActivity game;
    /** The pay results the hub hands to its listeners (ChannelApi, and this test's). */
    private final List<Integer> hubPay = new ArrayList<>();

    @Test
    public void alipayAppAnswersNotPaidAndTheOrderIsClosed() {
        toCashier(true);
        assertTrue(app.texts().containsAll(List.of("60 gems", "原价：¥6.0", "支付宝", "支付宝扫码", "微信扫码", "微信支付")));
        app.top().onBackPressed(); // stop paying? no: go on
        assertTrue(app.tap("继续支付"));
        assertTrue(app.tap("支付宝") && app.tap("立即支付"));
        assertTrue(backInGame());
        assertTrue(hubGot(9002));
        assertNull(pagePay());
        assertTrue(order("matrix").endsWith("closed"));
        assertTrue(order("aggregator").endsWith("open"));
    }

    @Test
    public void wechatH5FailsWithoutWechatAndTheOrderIsClosed() {
        toCashier(true);
        assertTrue(app.tap("微信支付") && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("支付失败"), 10000));
        assertFalse(app.texts().contains("支付成功"));
        assertTrue(app.tap("返回游戏") && backInGame());
        assertTrue(hubGot(9002));
        assertNull(pagePay());
        assertTrue(order("matrix").endsWith("closed"));
    }

    @Test
    public void wechatQrIsPolledUntilTheScannedOrderIsPaid() throws Exception {
        toCashier(true);
        assertTrue(app.tap("微信扫码") && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请打开微信支付扫码支付"), 10000));
        String scanned = scan(app.top().findViewById(R.id.mumu_sdk_pay_qrcode));
        assertTrue(scanned, scanned.startsWith("weixin://wxpay/bizpayurl?pr=M"));
        app.run(6000); // polled: not paid yet
        assertTrue(app.texts().contains("请打开微信支付扫码支付"));
        assertTrue(StandInServer.markPaid(scanned.substring(scanned.indexOf("pr=") + 3)));
        assertTrue(app.runUntil(() -> app.texts().contains("支付成功"), 10000));
        assertTrue(app.tap("返回游戏") && backInGame());
        assertTrue(hubGot(0));
        assertTrue(pagePay().contains("\"callback\":\"3\"") && pagePay().contains("60 gems"));
        assertTrue(order("aggregator").endsWith("paid"));
    }

    @Test
    public void alipayQrShowsTheServersPictureUntilTheUserClosesIt() {
        toCashier(true);
        assertTrue(app.tap("支付宝扫码") && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请打开支付宝扫码支付"), 10000));
        assertNotNull(bitmap(app.top().findViewById(R.id.mumu_sdk_pay_qrcode)));
        app.top().onBackPressed();
        assertTrue(app.texts().contains("确定放弃本次支付吗？") && app.tap("继续支付"));
        assertTrue(app.tap("关闭") && backInGame());
        assertTrue(hubGot(9002));
        assertNull(pagePay());
        assertTrue(order("matrix").endsWith("closed"));
    }

    @Test
    public void theQrPollFindsItsOrderAmongThePlayersEarlierOnes() throws Exception {
        toCashier(true);
        assertTrue(app.tap("支付宝扫码") && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请打开支付宝扫码支付"), 10000));
        assertTrue(app.tap("关闭") && backInGame());
        pay(600);
        assertTrue(app.runUntil(() -> app.tap("微信扫码"), 15000) && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请打开微信支付扫码支付"), 10000));
        app.run(6000); // polled: the list holds the closed order first
        assertTrue(app.texts().contains("请打开微信支付扫码支付"));
        String scanned = scan(app.top().findViewById(R.id.mumu_sdk_pay_qrcode));
        assertTrue(StandInServer.markPaid(scanned.substring(scanned.indexOf("pr=") + 3)));
        assertTrue(app.runUntil(() -> app.texts().contains("支付成功"), 10000));
    }

    @Test
    public void theCouponListOffersNoCouponAndTakesTheTappedOne() {
        login();
        StandInServer.addExchangeCode("PAY-ONE", 100, 100);
        StandInServer.addExchangeCode("PAY-TWO", 200, 100);
        for (String code : new String[]{"PAY-ONE", "PAY-TWO"}) { // the newest is listed first
            boolean[] got = {false};
            SdkApiClient.getInstance().exchangeCode(code, new ResponseCallback<CouponResponse2>(game) {
                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onData(CouponResponse2 coupon) {
                    got[0] = true;
                }
            });
            assertTrue(app.runUntil(() -> got[0], 5000));
        }
        AppDriver.bridge(game, "2", ROLE, "role");
        pay(600);
        assertTrue(app.runUntil(() -> app.tap("-¥2"), 15000)); // the server chose the higher one
        assertTrue(app.runUntil(() -> app.texts().contains("1元代金券"), 5000) && app.texts().contains("不使用优惠券"));
        assertTrue(app.tap("1元代金券") && app.tap("确定"));
        assertTrue(app.runUntil(() -> app.texts().contains("-¥1"), 5000));
    }

    @Test
    public void coinsPayWithThePayPasswordSetThroughTheGuide() {
        toCashier(false);
        assertTrue(app.texts().contains("余额：600"));
        setPayPasswordThroughTheGuide();
        assertTrue(hubGot(9002)); // setting it ends that payment
        pay(600);
        assertTrue(app.runUntil(() -> app.texts().contains("余额：600"), 10000) && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请输入支付密码"), 5000));
        enterPayPassword("123456");
        ActivityController<? extends Activity> cashier = app.stack.get(app.stack.size() - 1);
        cashier.pause().stop(); // the user leaves while the order is checked, and comes back
        app.run(1000);
        cashier.restart().start().resume();
        assertTrue(app.runUntil(() -> app.texts().contains("支付成功"), 10000));
        assertTrue(app.tap("返回游戏") && backInGame());
        assertTrue(hubGot(9002, 0));
        assertTrue(pagePay().contains("\"callback\":\"3\""));
        assertTrue(order("coin").endsWith("paid"));
    }

    @Test
    public void aWrongPayPasswordPaysNothing() {
        toCashier(false);
        setPayPasswordThroughTheGuide();
        pay(600);
        assertTrue(app.runUntil(() -> app.texts().contains("余额：600"), 10000) && app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("请输入支付密码"), 5000));
        int orders = StandInServer.orders().size();
        enterPayPassword("654321");
        assertTrue(app.runUntil(() -> app.texts().contains("支付密码错误，还可尝试4次"), 10000));
        assertFalse(app.texts().contains("支付成功"));
        assertEquals(orders, StandInServer.orders().size());
        assertTrue(hubGot(9002));
    }

    @Test
    public void noPayBeforeLogin() {
        app = AppDriver.startGame();
        game = app.game();
        int orders = StandInServer.orders().size();
        pay(600);
        app.run(2000);
        assertEquals("用户信息过期，请重新登录", SDKManager.getInstance().mQxOrder.getMsg());
        assertEquals(orders, StandInServer.orders().size());
        assertEquals(game, app.top());
    }

    @Test
    public void belowTheMinimumOrWithoutRoleDataNoCashierOpens() {
        login();
        int orders = StandInServer.orders().size();
        pay(99);
        app.run(2000);
        assertEquals("最小充值金额为1元！~", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, StandInServer.orders().size());
        pay(600); // the page never sent its role
        assertTrue(hubGot(9002)); // the channel's pay page wants the role
        assertEquals("角色登录、切换后请发送运营统计数据！~", ShadowToast.getTextOfLatestToast());
        assertEquals(orders + 2, StandInServer.orders().size()); // the aggregator's and the hub's
        assertEquals(game, app.top());
        assertNull(pagePay());
    }

    /** A logged-in player with a role asks to pay 6 yuan (first recharging 600 coins, unless cashOnly); returns on the cashier. */
    private void toCashier(boolean cashOnly) {
        login();
        if (!cashOnly) {
            String[] recharge = {null};
            SdkApiClient.getInstance().createCoinOrder(6.0, 600, 1, new ResponseCallback<OrderRequest>(game) {
                @Override
                public void onFailure(int code, String msg) {
                }

                @Override
                public void onData(OrderRequest order) {
                    recharge[0] = order.data.orderId;
                }
            });
            assertTrue(app.runUntil(() -> recharge[0] != null, 5000) && StandInServer.markPaid(recharge[0]));
        }
        AppDriver.bridge(game, "2", ROLE, "role");
        pay(600);
        // the coins row shows once the pay methods have come
        assertTrue(app.runUntil(() -> app.texts().contains("立即支付") && app.texts().contains("原价：¥6.0")
                && (cashOnly || app.texts().contains("余额：600")), 15000));
    }

    private void login() {
        phone = "1390000" + String.format("%04d", Math.floorMod(test.getMethodName().hashCode(), 10000));
        app = AppDriver.loginBySms(phone);
        game = app.game();
        Api.getInstance().register(new HubActionAdapter() {
            @Override
            public void onPay(int code, String msg, PayInfo info) {
                hubPay.add(code);
            }

            @Override
            public void onLogout(int code) {
            }

            @Override
            public void onIsShowingSdkUi(boolean showing) {
            }
        });
    }

    /** Pay with coins: the cashier sends a player without a pay password to the guide; it is set after an SMS check. */
    private void setPayPasswordThroughTheGuide() {
        assertTrue(app.tap("立即支付"));
        assertTrue(app.runUntil(() -> app.texts().contains("为了账户安全，请先设置支付密码"), 5000));
        assertTrue(app.tap("设置支付密码"));
        assertTrue(app.runUntil(() -> app.tap("获取验证码"), 5000));
        assertTrue(app.runUntil(() -> StandInServer.smsCode(phone) != null, 5000));
        assertTrue(app.type("请输入验证码", StandInServer.smsCode(phone)) && app.tap("确定"));
        assertTrue(app.runUntil(() -> app.type("请输入6位支付密码", "123456"), 5000));
        assertTrue(app.type("请再次输入支付密码", "123456") && app.tap("确定"));
        assertTrue(backInGame());
    }

    private void enterPayPassword(String password) {
        int[] boxes = {R.id.mumu_sdk_coin_pay_page_code1, R.id.mumu_sdk_coin_pay_page_code2, R.id.mumu_sdk_coin_pay_page_code3,
                R.id.mumu_sdk_coin_pay_page_code4, R.id.mumu_sdk_coin_pay_page_code5, R.id.mumu_sdk_coin_pay_page_code6};
        for (int i = 0; i < 6; i++) {
            assertTrue(app.type((EditText) app.top().findViewById(boxes[i]), password.substring(i, i + 1)));
        }
        assertTrue(app.tap("立即支付"));
    }

    private void pay(int amount) {
        AppDriver.bridge(game, "3", String.format(ORDER, amount), "pay");
    }

    /** The hub has handed on these pay results, in order. */
    private boolean hubGot(Integer... codes) {
        return app.runUntil(() -> hubPay.equals(List.of(codes)), 10000);
    }

    private boolean backInGame() {
        return app.runUntil(() -> app.top() == game, 10000);
    }

    /** The pay callback the page got (with the pay call's token), or null. */
    private String pagePay() {
        String got = AppDriver.pageGot(game);
        return got != null && got.contains("\"token\":\"pay\"") ? got : null;
    }

    /** The server's last order of this kind: "id kind state". */
    private static String order(String kind) {
        String last = null;
        for (String o : StandInServer.orders()) {
            last = o.contains(" " + kind + " ") ? o : last;
        }
        assertNotNull(kind, last);
        return last;
    }

    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** What a phone's camera reads from the QR code shown (the bitmap is the bare code; ZXing's finder misreads some). */
    private static String scan(ImageView view) throws Exception {
        Bitmap b = bitmap(view);
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
    }
}
