/*
 * Runs as a full-screen, title-less activity that a Fragment starts for a result, passing a
 * PayParam extra. 500 ms after creation it maps that parameter onto a PayOrder and hands it to
 * PayManager.pay. When the pay callback reports back, it puts the code, message and channel into
 * an Intent under the extra names the caller chose. After another 500 ms it sets RESULT_OK with
 * that Intent and finishes.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.obbedex.services.external.hex.LoginResult;
import com.obbedex.services.external.hex.PayCallback;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayManager;
import com.obbedex.services.external.hex.PayOrder;
import com.obbedex.services.external.hex.UserManager;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayDummyActivity extends Activity implements Runnable {
    private PayParam payParam;
    private Handler handler;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the instance being
     * destroyed, so a newer instance created before the old one is destroyed keeps its place.
     */
    private static PayDummyActivity current;

    /**
     * The fragment receives the result in onActivityResult under reqCode. PayParam travels as a
     * Serializable extra, so every field it holds must itself be serializable.
     */
    public static void start(Fragment fragment, int reqCode, PayParam param) {
        Intent intent = new Intent(fragment.getActivity(), PayDummyActivity.class);
        intent.putExtra("pay_param", param);
        fragment.startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //无标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //全屏显示
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(com.obbedex.services.R.layout.mumu_sdk_activity_pay_dummy);
        current = this;

        // A recreated instance finds state_store in its bundle and stops here. It never posts
        // run() and never sends a second payment request; it only becomes current for a result
        // that is still pending.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("state_store", false)) {
                return;
            }
        }

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        Serializable serializable = intent.getSerializableExtra("pay_param");
        // Also catches a missing extra, because instanceof is false for null. Either way the
        // activity closes without setting a result, so the caller gets RESULT_CANCELED.
        if (!(serializable instanceof PayParam)) {
            finish();
            return;
        }
        payParam = (PayParam) serializable;
        int delay = 500;
        // The Handler is created in onCreate on the main thread, so run() and the later result
        // delivery both execute on the UI thread.
        handler = new Handler();
        handler.postDelayed(this, delay);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // This removes only the pending run(). Result runnables are separate anonymous
            // objects, so this call does not remove them.
            handler.removeCallbacks(this);
        }
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one straight after onCreate, before run()
        // fires 500 ms later.
        PayManager.getInstance().stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so that onCreate can tell a recreation apart from a fresh launch.
        outState.putBoolean("state_store", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * The caller fills in these public fields. resultCodeKey, messageKey and channelKey name the
     * extras of the result Intent, and amount must parse as a double in run().
     */
    public static final class PayParam implements Serializable {
        public String amount;
        public PayChannel channel;
        public String callbackInfo;
        public String extraInfo;
        public String productName;
        public String productDesc;

        public String orderNo;
        public String resultCodeKey;
        public String messageKey;
        public String channelKey;

        public String productId;
        // 支付方式，2：闪石点
        public int payType;
        public String payOrderId;
        // 优惠券的ID
        public String couponId;
        // 优惠券金额
        public int couponRebate;
        // 是否使用闪石点
        public int pointFlag;
    }

    @Override
    public void run() {
        if (payParam == null) {
            return;
        }
        LoginResult loginInfo = UserManager.getInstance().getLoginInfo();
        if (loginInfo == null) {
            // A missing login is treated as a programming error. The exception propagates out of
            // this Handler callback on the main thread.
            throw new RuntimeException("loginInfo should not be null in this step");
        }

        PayManager.getInstance().checkOrder(this, loginInfo.getGameUid(), loginInfo.openId);

        // Copies PayParam fields onto PayOrder setters as follows: productId to serverId,
        // productName to roleId, orderNo to reserved, productDesc to notifyUrl, and the pay mode
        // to orderId.
        PayOrder payOrder = new PayOrder();
        payOrder.setProductCount(1);
        payOrder.setServerId(payParam.productId);
        payOrder.setRoleId(payParam.productName);
        payOrder.setReserved(payParam.orderNo);
        payOrder.setNotifyUrl(payParam.productDesc);
        payOrder.setOrderId(getPayMode(payParam.payType));
        // Coupon data is attached only when payType is not 2, couponId is non-empty and pointFlag
        // is 0. For example, payType 1, couponId "c1" and pointFlag 0 give
        // [{"user_coupon_id":"c1","coupon_rebate":couponRebate}].
        if (payParam.payType != 2 && !TextUtils.isEmpty(payParam.couponId) && payParam.pointFlag == 0) {
            JSONArray jsonArray = new JSONArray();
            // If a put throws, the exception is swallowed and the array, possibly empty, is still
            // set on the order.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_coupon_id", payParam.couponId);
                jsonObject.put("coupon_rebate", payParam.couponRebate);
                jsonArray.put(jsonObject);
            } catch (Exception e) {
            }
            payOrder.setData(jsonArray);
        }
        // Double.valueOf throws before pay is reached if amount is null or not numeric. The
        // currency is fixed to CNY.
        PayManager.getInstance().pay(this, payParam.channel, payParam.payOrderId, Double.valueOf(payParam.amount),
                "CNY", payParam.extraInfo, payParam.callbackInfo, payOrder, new PayCallback() {
            @Override
            public void onPayResult(int resultCode, String originMessage, String message) {
                final Intent intent = new Intent();
                intent.putExtra(payParam.resultCodeKey, resultCode);
                intent.putExtra(payParam.messageKey, originMessage);
                intent.putExtra(payParam.channelKey, payParam.channel);
                // The result is delivered 500 ms after the callback, through the same handler; if
                // the activity was recreated meanwhile, the live instance receives the result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PayDummyActivity target = current != null ? current : PayDummyActivity.this;
                        // RESULT_OK is set for every callback, so success or failure has to be
                        // read from the resultCode extra.
                        target.setResult(RESULT_OK, intent);
                        target.finish();
                    }
                }, 500);
            }
        });
    }

    /**
     * Returns "point" when payType is 2 or payParam.pointFlag is 1, and "" otherwise; payType 1
     * with pointFlag 0, for example, gives "". It reads payParam, so it must be called only after
     * payParam is set.
     */
    private String getPayMode(int payType) {
        String payMode = "";
        if (payType == 2) {
            payMode = "point";
        } else if (payParam.pointFlag == 1) {
            payMode = "point";
        }
        return payMode;
    }
}
