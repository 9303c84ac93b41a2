/*
 * Reports analytics events through the shared UniversalSensorsDataAPI instance. Each static method
 * builds a JSONObject of properties and sends it under a fixed event name. All the payment-flow
 * methods first check the activity: when it is a BaseActivity whose orderInfo holds order params,
 * that goodsType is added as goods_type. Order details otherwise come from the TitleConfig
 * argument, and user details come from UserManager. A failure while building properties is logged
 * through Logger and the event is dropped; no state is kept between calls.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.obbedex.services.activity.BaseActivity;
import com.universal.sensorsdata.analytics.android.sdk.UniversalSensorsDataAPI;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    /**
     * Stops the SDK event timer named ScreenTimeLogout and sends no extra properties.
     */
    public static void trackScreenTimeEnd() {
        UniversalSensorsDataAPI.sharedInstance().trackTimerEnd("ScreenTimeLogout");
    }

    /**
     * Forwards the caller's interval unchanged as trigger_interval; no unit conversion happens
     * here.
     */
    public static void trackHeartbeat(int triggerInterval) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("trigger_interval", triggerInterval);
            UniversalSensorsDataAPI.sharedInstance().track("heartbeat", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Both durations are sent exactly as passed, so their unit is whatever the caller uses.
     */
    public static void trackScreenTimeUpdate(long screenTime, long remainTime) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("screen_time", screenTime);
            properties.put("remain_time", remainTime);
            UniversalSensorsDataAPI.sharedInstance().track("ScreenTimeUpdate", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Turns the pay result code into a success flag and a reason. Code 1 is success with a fixed
     * success label. Code 0 keeps the caller's message. Codes 2 and 3 replace the message with
     * fixed labels. For example, result 3 with message "x" sends false plus the cancel label, and
     * "x" is dropped.
     */
    public static void trackPayApiCall(Activity activity, int result, String message) {
        boolean isCallSuccessful = false;
        // Starts as the raw message so that an unsupported code still reports it, together with
        // is_call_successful false.
        String callFailReason = message;
        switch (result) {
            case 0: {
                callFailReason = message;
                isCallSuccessful = false;
                break;
            }
            case 1: {
                callFailReason = "支付成功";
                isCallSuccessful = true;
                break;
            }
            case 3: {
                callFailReason = "用户取消支付";
                isCallSuccessful = false;
                break;
            }
            case 2: {
                callFailReason = "用户没有点击确认支付按钮";
                isCallSuccessful = false;
                break;
            }
            // Unknown codes only log a warning; the event is still sent below with the defaults.
            default:
                Logger.warn("pay code not supported");
                break;
        }

        try {
            JSONObject properties = new JSONObject();
            // goods_type is omitted entirely unless the activity is a BaseActivity carrying order
            // params.
            if (activity instanceof BaseActivity) {
                TitleConfig config = ((BaseActivity) activity).orderInfo;
                if (config != null && config.getOrderInfo() != null) {
                    properties.put("goods_type", config.getOrderInfo().goodsType);
                }
            }
            properties.put("is_call_successful", isCallSuccessful);
            properties.put("call_fail_reason", callFailReason);
            UniversalSensorsDataAPI.sharedInstance().track("PayApiCall", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * With a null config or null order params nothing is sent. goods_type is read from the
     * activity's orderInfo, while every other value comes from the config argument, so the two can
     * describe different objects.
     */
    public static void trackMuCoinRecharge(Activity activity, TitleConfig config) {
        if (config == null || config.getOrderInfo() == null) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config1 = ((BaseActivity) activity).orderInfo;
                if (config1 != null && config1.getOrderInfo() != null) {
                    properties.put("goods_type", config1.getOrderInfo().goodsType);
                }
            }
            properties.put("recharge_order_id", config.getOrderInfo().orderId);
            // Built by concatenation, so payCoin 100 and freeCoin 20 give a name embedding 100 and
            // 20, and total_coin below becomes 120.
            properties.put("activity_name", "充值" + config.getOrderInfo().payCoin + "Mu币送"
                    + config.getOrderInfo().freeCoin + "Mu币");
            properties.put("total_coin", config.getOrderInfo().payCoin + config.getOrderInfo().freeCoin);
            properties.put("free_coin", config.getOrderInfo().freeCoin);
            properties.put("recharge_choice_id", config.getOrderInfo().productId);
            properties.put("coin_balance", config.getOrderInfo().coinBalance);
            properties.put("custom_recharge_amount", config.getOrderInfo().customRechargeAmount);
            // price is a String; a null or non-numeric price makes Double.valueOf throw, which the
            // JSONException handler does not catch, so the error reaches the caller.
            properties.put("sum_recharge_amount", Double.valueOf(config.getOrderInfo().price));
            UniversalSensorsDataAPI.sharedInstance().track("MuCoinRecharge", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends nothing for a null config or order params, or for payMode 2. pay_sum_money and
     * pay_money are both the full price, and is_coupon is fixed to false. payChannel must be
     * non-null because its name is read.
     */
    public static void trackMixPayment(FragmentActivity activity, TitleConfig config, PayChannel payChannel, int payMode) {
        if (config == null || config.getOrderInfo() == null) {
            return;
        }

        if (payMode == 2) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config1 = ((BaseActivity) activity).orderInfo;
                if (config1 != null && config1.getOrderInfo() != null) {
                    properties.put("goods_type", config1.getOrderInfo().goodsType);
                }
            }

            properties.put("order_id", config.getOrderInfo().orderId);
            properties.put("product_type", "混合支付现金支付");
            properties.put("pay_sum_money", Double.valueOf(config.getOrderInfo().price));
            properties.put("pay_money", Double.valueOf(config.getOrderInfo().price));
            properties.put("is_coupon", false);
            properties.put("payment_method", payChannel.getName());
            UniversalSensorsDataAPI.sharedInstance().track("InGameMixPaymentOrder", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns early for a null config, null order params or payMode 2. The coupon branch depends
     * on the config's own pay mode, not on the payMode argument.
     */
    public static void trackPayment(FragmentActivity activity, TitleConfig config, PayChannel payChannel, int payMode, String currentPayModeState, boolean isChecked, String currentSdkCoinState) {
        if (config == null || config.getOrderInfo() == null) {
            return;
        }

        if (payMode == 2) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config1 = ((BaseActivity) activity).orderInfo;
                if (config1 != null && config1.getOrderInfo() != null) {
                    properties.put("goods_type", config1.getOrderInfo().goodsType);
                }
            }

            properties.put("order_id", config.getOrderInfo().orderId);
            if (payMode == 2) {
                properties.put("product_type", "平台币充值");
            } else {
                // use_pay_mode carries the caller's current pay-mode state string as given.
                properties.put("product_type", "新版本消费默认值,包含平台币消费");
                properties.put("use_pay_mode", currentPayModeState);
            }

            properties.put("pay_sum_money", Double.valueOf(config.getOrderInfo().price));
            // The coupon branch runs only when the config's pay mode is 0, the channel is not
            // SDKCOINPAY, and the coupon has a non-zero par value. All three coupon amounts are
            // divided by 100 and rounded half-up to two decimals, so 1999 becomes 19.99.
            if (config.getPayMode() == 0 && PayChannel.SDKCOINPAY != payChannel &&
                    config.getCoupon() != null && config.getCoupon().getCouponPar() != 0) {
                properties.put("pay_free_money", new BigDecimal(config.getCoupon().getDeductPrice()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                properties.put("pay_money", new BigDecimal(config.getCoupon().getShouldPay()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
                properties.put("is_coupon", true);
                properties.put("coupon_name", config.getCoupon().getCouponName());
                properties.put("coupon_id", config.getCoupon().getCouponId());
                properties.put("par_value", new BigDecimal(config.getCoupon().getCouponPar()).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP));
            } else {
                // Without a coupon discount, pay_money equals the full price and is_coupon just
                // mirrors isChecked.
                properties.put("pay_money", Double.valueOf(config.getOrderInfo().price));
                properties.put("is_coupon", isChecked);
            }

            // has_valid_coupon is written on every path. When the coupon branch already set
            // coupon_id, the put below rewrites the same value from the same coupon.
            properties.put("has_valid_coupon", isChecked);
            if (isChecked && config.getCoupon() != null) {
                properties.put("coupon_id", config.getCoupon().getCouponId());
            }

            properties.put("current_sdk_coin_state", currentSdkCoinState);
            properties.put("payment_method", payChannel.getName());
            UniversalSensorsDataAPI.sharedInstance().track("InGamePaymentOrder", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackPayPageView(FragmentActivity activity, String productId, String productName) {
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config = ((BaseActivity) activity).orderInfo;
                if (config != null && config.getOrderInfo() != null) {
                    properties.put("goods_type", config.getOrderInfo().goodsType);
                }
            }
            properties.put("product_id", productId);
            properties.put("product_name", productName);
            UniversalSensorsDataAPI.sharedInstance().track("PayPageView", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackCoinPasswordEntry(FragmentActivity activity, boolean isInputPassword) {
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config = ((BaseActivity) activity).orderInfo;
                if (config != null && config.getOrderInfo() != null) {
                    properties.put("goods_type", config.getOrderInfo().goodsType);
                }
            }
            properties.put("is_input_password", isInputPassword);
            UniversalSensorsDataAPI.sharedInstance().track("EnterMuCoinPayPassword", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackQrCodeLoading(FragmentActivity activity, boolean success, String qrType) {
        try {
            JSONObject properties = new JSONObject();
            if (activity instanceof BaseActivity) {
                TitleConfig config = ((BaseActivity) activity).orderInfo;
                if (config != null && config.getOrderInfo() != null) {
                    properties.put("goods_type", config.getOrderInfo().goodsType);
                }
            }
            properties.put("is_load_qr_success", success);
            properties.put("qr_type", qrType);
            UniversalSensorsDataAPI.sharedInstance().track("QRCodeLoading", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * load_failure_reason is added only on failure and only when the reason is non-empty; on
     * success any reason is ignored.
     */
    public static void trackWechatCodeObtained(Boolean success, String reason) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("is_load_success", success);
            if (!success && !TextUtils.isEmpty(reason)) {
                properties.put("load_failure_reason", reason);
            }
            UniversalSensorsDataAPI.sharedInstance().track("ObtainWechatVerificationCode", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Ends the GameLogout timer with properties attached. The current user is looked up by the
     * current uid. vip_level and current_user_id appear only if that lookup succeeds, and
     * game_user_id only if the login account has a non-empty game uid.
     */
    public static void trackGameLogout(String logoutType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("logout_type", logoutType);
            // Each UserManager.getInstance() call is made separately, so the values are read at
            // the moment each line runs.
            UserProfile currentUser = UserManager.getInstance().findUserProfile(UserManager.getInstance().getCurrentUid());
            if (currentUser != null && currentUser.getVipInfo() != null) {
                properties.put("vip_level", currentUser.getVipInfo().getLevel());
            }
            if (currentUser != null) {
                properties.put("current_user_id", currentUser.getUid());
            }
            if (UserManager.getInstance().getLoginAccount() != null && !TextUtils.isEmpty(UserManager.getInstance().getLoginAccount().getGameUid())) {
                properties.put("game_user_id", UserManager.getInstance().getLoginAccount().getGameUid());
            }
            UniversalSensorsDataAPI.sharedInstance().trackTimerEnd("GameLogout", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackPasswordInput(String passwordType, int passwordLength) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("password_type", passwordType);
            properties.put("password_length", passwordLength);
            UniversalSensorsDataAPI.sharedInstance().track("PasswordInput", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackFunctionButtonClick(String pageType, String buttonType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("button_page_type", pageType);
            properties.put("button_type", buttonType);
            UniversalSensorsDataAPI.sharedInstance().track("FunctionButtonClick", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackGameEventInfo(String eventType, String accountId, String roleId, String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName, long powerNum, long gameVipLevel, long gameMoney) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("event_type", eventType);
            properties.put("account_id", accountId);
            properties.put("role_id", roleId);
            properties.put("role_name", roleName);
            properties.put("role_level", roleLevel);
            properties.put("server_id", serverId);
            properties.put("server_name", serverName);
            properties.put("role_type", roleType);
            properties.put("party_name", partyName);
            properties.put("power_num", powerNum);
            properties.put("game_vip_level", gameVipLevel);
            properties.put("game_money", gameMoney);
            UniversalSensorsDataAPI.sharedInstance().track("GameEventInfo", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Sends the caller's properties unchanged under the same GameEventInfo name that
     * trackGameEventInfo uses. It catches Throwable, so runtime errors from the SDK are logged
     * instead of propagated.
     */
    public static void trackGameEvent(JSONObject properties) {
        try {
            UniversalSensorsDataAPI.sharedInstance().track("GameEventInfo", properties);
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    public static void trackHistoryAccountClick(int switchUserId) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("switch_user_id", switchUserId);
            UniversalSensorsDataAPI.sharedInstance().track("HistoryAccountClick", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * Maps the five known action types to themselves and any other value to "unknown", so the
     * event never carries an arbitrary type.
     */
    public static void trackVerificationFlush(String userCenterActionType) {
        try {
            JSONObject properties = new JSONObject();
            switch (userCenterActionType) {
                case "login":
                    properties.put("verification_code_type", "login");
                    break;
                case "psw_change":
                    properties.put("verification_code_type", "psw_change");
                    break;
                case "mobi_change":
                    properties.put("verification_code_type", "mobi_change");
                    break;
                case "pay_psw_change":
                    properties.put("verification_code_type", "pay_psw_change");
                    break;
                case "weixin_bind":
                    properties.put("verification_code_type", "weixin_bind");
                    break;
                default:
                    properties.put("verification_code_type", "unknown");
                    break;
            }
            // The validity is a fixed string here, not derived from any input.
            properties.put("verification_code_validity", "120");
            UniversalSensorsDataAPI.sharedInstance().track("VerificationFlush", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackFeedbackEntryClick(String entryType, int vipLevel) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("fb_entry", entryType);
            properties.put("vip_level", vipLevel);
            UniversalSensorsDataAPI.sharedInstance().track("FeedBackEntryClick", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    /**
     * The number passed in is sent as-is under original_mobile, with no formatting.
     */
    public static void trackUnbindPhoneNumber(String phoneNumber) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("original_mobile", phoneNumber);
            UniversalSensorsDataAPI.sharedInstance().track("UnbindPhoneNumber", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public static void trackFunctionPageView(String pageType) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("function_page_type", pageType);
            UniversalSensorsDataAPI.sharedInstance().track("FunctionPageView", properties);
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }
}
