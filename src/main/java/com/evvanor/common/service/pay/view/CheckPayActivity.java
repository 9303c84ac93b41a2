/*
 * Shows a post-payment confirmation dialog and decides when to send a purchase report to the
 * advert observer. The first tap on either button calls queryOrder, which increments useNum and
 * asks OrderApi for the order result. Any later tap, including one made while that query is still
 * running, only finishes the page. The query callback builds a JSON purchase record from the
 * shared SDKManager mQxOrder, sends it as SDK_PAY_FINISH when the result qualifies, and then
 * finishes the activity. Back key presses never reach super.onKeyDown, so the default back
 * handling there is skipped.
 */
package com.evvanor.common.service.pay.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evvanor.common.LocalConfig;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.advert.AdvertSdkObserverImpl;
import com.evvanor.common.service.advert.impl.AdvertStatusEnum;
import com.evvanor.common.service.pay.OrderApi;
import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.ui.FindResHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPayActivity extends Activity {

    TextView titleView;
    /**
     * Counts queryOrder calls. The click handlers start a query only while this is 0, so a second
     * tap takes the finish branch instead of issuing another request.
     */
    int useNum = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiLogReport.getInstance().pingPageShowLog("支付确认页面");
        setContentView(FindResHelper.RLayout("qxyx_dialog_checkpay"));
        titleView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_title"));
        TextView ensureView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_action"));
        TextView cancelView = (TextView) findViewById(FindResHelper.RId("qxyx_dialog_cancel"));

        // Calls toString on SDKManager's mQxOrder, so an order must already be set before this
        // page is created; each click log below does the same.
        LogReportUtil.getInstance().addLog("check_pay_activity","on_create",SDKManager.getInstance().mQxOrder.toString());

        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.d("用户点击充值查询页面点击查询");
                ApiLogReport.getInstance().pingPageElementLog("点击已完成支付");
                // First tap logs the click and starts the order query; the page is then closed by
                // the query callback, not here.
                if(useNum==0) {
                    LogReportUtil.getInstance().addLog("check_pay_activity","click_queryorder_0",SDKManager.getInstance().mQxOrder.toString());
                    queryOrder();
                }else{
                    LogReportUtil.getInstance().addLog("check_pay_activity","click_queryorder1",SDKManager.getInstance().mQxOrder.toString());
                    finish();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoggerUtil.d("用户点击充值查询页面点击关闭");
                ApiLogReport.getInstance().pingPageElementLog("点击未支付");
                // The cancel button branches exactly like the confirm button: its first tap also
                // queries the order rather than closing the dialog directly.
                if(useNum==0) {
                    LogReportUtil.getInstance().addLog("check_pay_activity","click_queryorder0",SDKManager.getInstance().mQxOrder.toString());
                    queryOrder();
                }else{
                    LogReportUtil.getInstance().addLog("check_pay_activity","click_queryorder1",SDKManager.getInstance().mQxOrder.toString());
                    finish();
                }
            }
        });

    }

    public void queryOrder(){
        // Incremented before the request is sent, so taps made while it is in flight see a
        // non-zero count and just finish.
        useNum++;
        OrderApi.queryOrderResult(CheckPayActivity.this, new Callback1() {
            @Override
            public void onCallBack(Object arg1) {

                // The report needs both a qualifying result and a non-null order. For example,
                // arg1 "0" with LocalConfig.testAd off skips the report and only finishes; arg1
                // "1" with an order present sends it.
                if ((arg1.equals("1") || LocalConfig.testAd) && SDKManager.getInstance().mQxOrder != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // content_type and body both carry the product name, while content_num is
                        // fixed at 1 and currency at CNY, so each record describes one unit of one
                        // product.
                        jsonObject.put("content_type", SDKManager.getInstance().mQxOrder.getProductName());
                        jsonObject.put("body",SDKManager.getInstance().mQxOrder.getProductName());
                        jsonObject.put("content_id", SDKManager.getInstance().mQxOrder.getProductId());
                        jsonObject.put("content_num", 1);
                        jsonObject.put("is_success", true);
                        jsonObject.put("currency", "CNY");
                        jsonObject.put("pay_type", "sdk");
                        jsonObject.put("amount", SDKManager.getInstance().mQxOrder.getAmount());
                        jsonObject.put("order_id", SDKManager.getInstance().mQxOrder.getOrderId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 广告商回传
                    AdvertSdkObserverImpl.getInstance(SDKManager.mActivity).notifyAdvertReport(SDKManager.mActivity, AdvertStatusEnum.SDK_PAY_FINISH, jsonObject);
                }
                // Runs whether or not the report was sent, so every query ends the dialog.
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //不让用户按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
