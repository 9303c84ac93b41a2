/*
 * Shows a QR code that the user scans with a payment app to pay the current order, then turns the
 * payment SDK's result into the hosting activity's next screen. onCreateView restores the channel,
 * puts the view in its loading state and calls startPay, which builds a PayOrder from the
 * activity's order info and hands it to PayManager. When PayManager reports code 4 with a URL,
 * requestQrCode turns that URL into a bitmap and switches to the loaded or error layout. For the
 * Alipay channel it downloads the image, and for the WeChat channel it encodes the URL locally.
 * Other codes go to onPayResult. The activity's orderInfo.busy flag is set before paying, and the
 * pay callback acts only while it is true.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.AlertDialog2.AlertBuilder;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持支付宝/微信二维码支付的 Fragment
 */
public class ScanPayFragment extends BaseFragment implements BackPressListener2 {

    /**
     * Channel this page pays with; it decides how requestQrCode builds the image and which title
     * and name texts appear. It is restored from the arguments in onCreateView when null.
     */
    private PayChannelUtil.PayChannel payChannel;
    /**
     * Copied from the "PAY_TYPE" argument in startPay. The value 2 selects the coin-recharge path:
     * no coupon data, the "point" order prefix and the recharge success screens.
     */
    private int payTypeArg ;
    /**
     * Copied from "pay_type" in startPay and read only by getPointType, which startPay calls after
     * the copy.
     */
    private int payTypeLegacyArg;
    private ImageView qrCodeView;
    private View loadingLayout;
    private View loadedLayout;
    private View errorLayout;
    private TextView messageView;

    /**
     * Pending WeChat QR encoding, kept so that a newer request or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> qrCodeTask;



    /**
     * 创建支付页 Fragment
     *
     * @param aliPay 支付渠道
     * @param payTypeLegacy 存入 "pay_type"
     * @param payType 存入 "PAY_TYPE"
     */
    public static ScanPayFragment newInstance(PayChannelUtil.PayChannel aliPay, int payTypeLegacy, int payType) {
        // Channel is held in a field and also stored in the arguments bundle, so a fragment
        // recreated by the system can restore it in onCreateView.
        ScanPayFragment fragment = new ScanPayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PAY_TYPE", payType);
        bundle.putInt("pay_type", payTypeLegacy);
        bundle.putSerializable("pay_channel", aliPay);
        fragment.setArguments(bundle);
        fragment.payChannel = aliPay;
        return fragment;
    }

    /**
     * Called on the main thread from either image callback. It fills the image, writes the scan
     * hint with the channel name, and leaves only the loaded layout visible.
     */
    private void showQrCode(Bitmap qrCode) {
        qrCodeView.setImageBitmap(qrCode);
        messageView.setText(getString(R.string.mumu_sdk_pay_scan_open_app, getString(payChannel.getNameId())));

        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Receives the URL delivered by pay code 4. An empty or null URL, or a channel other than the
     * two QR channels, goes straight to the error layout. Each branch ends in showQrCode or
     * showErrorState and logs the outcome under a channel-specific event name.
     */
    private void requestQrCode(String qrCodeUrl) {
        Logger.debug("PAY_QR_CODE"," : onGetQrCodeUrl  = "+qrCodeUrl+"    mPayChannel = "+payChannel);
        if (TextUtils.isEmpty(qrCodeUrl)) {
            showErrorState();
        } else if (payChannel == PayChannelUtil.PayChannel.ALIPAY_QR_CODE) {
            // For Alipay the URL points at an image, so the image is downloaded rather than
            // encoded.
            ImageLoader loader = new ImageLoader(getActivity());
            loader.load(qrCodeUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onLoaded(Bitmap qrCode) {
                    AnalyticsEvents.trackEvent("payment_qrcoe_ali");
                    showQrCode(qrCode);
                    EventTracker.trackQrCodeLoading(activity, true, "payment_qrcoe_ali");
                }

                @Override
                public void onLoadFailed() {
                    showErrorState();
                    EventTracker.trackQrCodeLoading(activity, false, "payment_qrcoe_ali");
                }
            });
        } else if (payChannel == PayChannelUtil.PayChannel.WEIXIN_QR_CODE) {
            // For WeChat the URL text itself is encoded. The size comes from a dimension resource,
            // so the bitmap is square and matches the view.
            final String url = qrCodeUrl;
            final int qrSize = activity.getResources().getDimensionPixelSize(R.dimen.mumu_sdk_pay_qr_code_size);
            // Cancelling the earlier encoding stops its onPostExecute, so a stale bitmap cannot
            // overwrite the newer one.
            if (qrCodeTask != null) {
                qrCodeTask.cancel(true);
            }
            Logger.debug("PAY_QR_CODE"," : start Get QrCodeUrl  start");
            qrCodeTask = new AsyncTask<Void, Void, Bitmap>() {

                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Runs off the main thread; a null result from the encoder is shown as the
                    // error state.
                    return QrCodeBitmapEncoder.encode(url, qrSize, qrSize);
                }

                @Override
                protected void onPostExecute(Bitmap qrCodeBitmap) {
                    Logger.debug("PAY_QR_CODE"," : start Get QrCodeUrl  end");
                    if (qrCodeBitmap != null) {
                        AnalyticsEvents.trackEvent("payment_qrcoe_wechat");
                        showQrCode(qrCodeBitmap);
                        EventTracker.trackQrCodeLoading(activity, true, "payment_qrcoe_wechat");
                    } else {
                        showErrorState();
                        EventTracker.trackQrCodeLoading(activity, false, "payment_qrcoe_wechat");
                    }
                }
            };
            qrCodeTask.execute();
        } else {
            showErrorState();
        }
    }

    /**
     * Picks the order id prefix sent to PayManager. With payType 2 it gives "point"; payType 1
     * with legacy type 1 also gives "point"; payType 1 with legacy type 0 gives an empty string.
     * It relies on payTypeLegacyArg having already been read from the arguments.
     */
    private String getPointType(int payType) {
        String orderIdPre = "";
        if (payType == 2) {
            orderIdPre = "point";
        } else {
            if (payTypeLegacyArg == 1) {
                orderIdPre = "point";
            }
        }
        return orderIdPre;
    }

    /**
     * Shared by the close button and the back-press dialog. It ends the flow with CANCELED whether
     * or not an order is present.
     */
    private void cancelPay() {
        // 取消支付回调
        if (activity.orderInfo != null) {
            activity.orderInfo.resetBusy();
        }
        activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
    }

    private void showErrorState() {
        loadingLayout.setVisibility(View.GONE);
        loadedLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a valid order in the activity and a logged-in user, and throws otherwise; because
     * onCreateView calls it, that throw fails the view creation. The payChannel parameter shadows
     * the field and picks the SDK payment type. The callback receives only the QR URL, and every
     * other outcome goes through onPayResult.
     */
    public void startPay(final PayChannelUtil.PayChannel payChannel, final PayChannelUtil.PayCallback callback) {
        if (activity.orderInfo != null && activity.orderInfo.isOrderValid()) {
            final TitleConfig.OrderParams order = activity.orderInfo.getOrderInfo();
            OrderInfoResponse.CouponInfo coupon = activity.orderInfo.getCoupon();
            // Argument values are read here, before getPointType and the coupon check below use
            // them.
            if (getArguments() != null) {
                payTypeArg = getArguments().getInt("PAY_TYPE");
                payTypeLegacyArg = getArguments().getInt("pay_type");
            }
            LoginResult login = UserManager.getInstance().getLoginInfo();
            if (login == null) {
                throw new RuntimeException("loginInfo should not be null in this step");
            }

            PayManager.getInstance().checkOrder(getActivity(), login.getGameUid(), login.openId);

            PayOrder payOrder = new PayOrder();
            payOrder.setProductCount(1);
            payOrder.setServerId(order.serverId);
            payOrder.setRoleId(order.roleId);
            payOrder.setReserved(order.customData);
            payOrder.setNotifyUrl(order.callbackUrl);
            // The prefix is empty for normal purchases and "point" for recharges.
            payOrder.setOrderId(getPointType(payTypeArg));
            // Coupon data is attached only for non-recharge orders that have a coupon id and pay
            // mode 0. It is sent as a one-element JSON array holding the coupon id and the
            // deducted price.
            if (payTypeArg != 2 && coupon != null && !TextUtils.isEmpty(coupon.getCouponId()) && activity.orderInfo.getPayMode() == 0) {
                JSONArray jsonArray = new JSONArray();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_coupon_id", coupon.getCouponId());
                    jsonObject.put("coupon_rebate", coupon.getDeductPrice());
                    jsonArray.put(jsonObject);
                } catch (Exception e) {

                }
                payOrder.setData(jsonArray);
            }
            // Set before paying because the SDK callback and the back-press listener below both
            // depend on busy being true.
            activity.orderInfo.busy = true;
            Logger.debug("PAY_QR_CODE ", ": call pay func");
            // The currency sent to the SDK is fixed to CNY, and the product count is always 1.
            PayManager.getInstance().pay(getActivity(), PayChannelUtil.toPaymentType(payChannel),
                    order.orderId,
                    Double.valueOf(order.price),
                    "CNY",
                    order.productId,
                    order.productName,
                    payOrder,
                    new PayCallback() {

                        @Override
                        public void onPayResult(int i, String s, String s1) {
                            Logger.debug("PAY_QR_CODE"," : payCallBack  = "+activity.orderInfo.busy);
                            // Results that arrive once busy is false are dropped.
                            if (activity.orderInfo.busy) {
                                if (i == 4) { // code 4 返回二维码链接
                                    Logger.debug("PAY_QR_CODE"," : "+s1);
                                    callback.onResult(s1);
                                } else {
                                    Logger.log(new Object[]{"other pay code: " + i});
                                    // Every other code, failure and success included, is forwarded
                                    // with s as the message.
                                    ScanPayFragment.this.onPayResult(PayChannelUtil.toPaymentType(payChannel),i,s);

                                }

                            }
                        }
                    }, new BackPressListener() {
                        @Override
                        public boolean onBackPressed() {
                            Logger.log(new Object[]{"canQueryStatus : " + activity.orderInfo.busy});
                            return activity.orderInfo.busy;
                        }
                    });
        } else {
            throw new IllegalArgumentException("pay param is invalid");
        }
    }

    /**
     * Called when the pay state change.
     */
    public void onPayResult(PayChannel paymentType, int code, String message) {
        Logger.log(new Object[]{String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", new Object[]{Integer.valueOf(code), message})});
        PayChannelUtil.PayChannel payType = PayChannelUtil.toPayChannel(paymentType);
        EventTracker.trackPayApiCall(this.activity, code, message);
        switch (code) {
            case 0:
                this.activity.showFragment(PayResultFragment.newInstance(payType, PayChannelUtil.PayResult.FAILED, message));
                this.activity.setPayState(PayChannelUtil.PayState.FAILED);
                break;
            case 1:
                this.activity.setPayState(PayChannelUtil.PayState.SUCCESS);
                // On a successful recharge it reports buy_coin_success, adding the order id when
                // present. It then picks the success screen by whether the profile has a pay
                // password, and a missing profile counts as having none.
                if (payTypeArg==2) {
                    HashMap<String, Object> params = new HashMap();
                    if (this.activity.orderInfo != null && this.activity.orderInfo.getOrderInfo() != null && !TextUtils.isEmpty(this.activity.orderInfo.getOrderInfo().orderId)) {
                        params.put("payment_order_id", this.activity.orderInfo.getOrderInfo().orderId);
                    }

                    AnalyticsEvents.reportEvent("buy_coin_success", params);
                    UserProfile profile = UserManager.getInstance().getUserProfile(UserManager.getInstance().getUserId());
                    if (profile == null || !profile.isSetPayPsw()) {
                        this.activity.showFragmentOptional(RechargeSuccessFragment.newInstance(), true);
                    } else {
                        this.activity.showFragmentOptional(RechargeSuccessFragment2.newInstance(), true);
                    }
                } else {
                    this.activity.showFragment(PayResultFragment.newInstance(payType, PayChannelUtil.PayResult.SUCCESS, message));
                }

                // Reports a channel-specific success event; for a channel other than the two QR
                // channels the method returns here without reporting it.
                HashMap<String, Object> params = new HashMap();
                if (this.activity.orderInfo != null && this.activity.orderInfo.getOrderInfo() != null) {
                    params.put("payment_order_id", this.activity.orderInfo.getOrderInfo().orderId);
                }

                String eventName;
                if (this.payChannel == PayChannelUtil.PayChannel.ALIPAY_QR_CODE) {
                    eventName = "payment_alipay_qrcode";
                } else {
                    if (this.payChannel != PayChannelUtil.PayChannel.WEIXIN_QR_CODE) {
                        return;
                    }

                    eventName = "payment_weixin_qrcode";
                }

                AnalyticsEvents.reportEvent(eventName, params);
                break;
            case 2:
                this.activity.reportAndFinish(PayChannelUtil.PayResult.PAYING);
                break;
            case 3:
                this.activity.reportAndFinish(PayChannelUtil.PayResult.CANCELED);
                break;
            default:
                Logger.error("pay code not supported");
        }

    }

    @Override
    public boolean onBackPressed() {
        new AlertBuilder(getActivity())
                .setTitle(getString(R.string.mumu_sdk_pay_stop_confirm))
                .setNegativeButton(R.string.mumu_sdk_pay_stop_confirm_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelPay();
                            }
                        })
                .setPositiveButton(R.string.mumu_sdk_pay_stop_confirm_cancel, null)
                .show();
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug("PAY_QR_CODE",": enter into pay page");
        View layout = inflater.inflate(R.layout.mumu_sdk_fragment_scan_pay, container, false);

        NewTitleBarView titleBarView = (NewTitleBarView) layout.findViewById(R.id.mumu_sdk_title_bar_view);
        titleBarView.hideConsumeNotice();
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server-side close is fired without waiting. Both callbacks ignore its
                // result, and cancelPay runs at once.
                if (activity != null && activity.orderInfo != null && activity.orderInfo.getOrderInfo() != null&&!TextUtils.isEmpty(activity.orderInfo.getOrderInfo().orderId)) {
                    SdkApiClient.getInstance().closeOrderPayment(activity.orderInfo.getOrderInfo().orderId, new ResponseCallback<BaseResponse>(activity) {
                        @Override
                        public void onFailure(int i, String s) {

                        }

                        @Override
                        public void onData(BaseResponse baseResponse) {

                        }
                    });
                }
                cancelPay();
            }
        });

        TextView textView = (TextView) layout.findViewById(R.id.mumu_sdk_pay_style_name);
        // payChannel must be non-null from here on, since getTitleId and later getNameId are
        // called on it.
        if (payChannel == null && getArguments() != null) {
            payChannel = (PayChannelUtil.PayChannel) getArguments().getSerializable("pay_channel");
        }

        textView.setText(getString(payChannel.getTitleId()));

        qrCodeView = (ImageView) layout.findViewById(R.id.mumu_sdk_pay_qrcode);

        loadingLayout = layout.findViewById(R.id.mumu_sdk_pay_qrcode_loading_layout);
        loadedLayout =  layout.findViewById(R.id.mumu_sdk_pay_qrcode_loaded_layout);
        errorLayout = layout.findViewById(R.id.mumu_sdk_pay_qrcode_load_error_layout);
        messageView =  (TextView) layout.findViewById(R.id.mumu_sdk_pay_qrcode_msg);


        // Starts in the loading state; requestQrCode later switches to the loaded or error layout.
        loadingLayout.setVisibility(View.VISIBLE);
        loadedLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);

        startPay(payChannel, new PayChannelUtil.PayCallback() {
            @Override
            public void onResult(String qrCodeUrl) {
                requestQrCode(qrCodeUrl);
            }
        });
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (qrCodeTask != null) {
            qrCodeTask.cancel(true);
        }
    }
}
