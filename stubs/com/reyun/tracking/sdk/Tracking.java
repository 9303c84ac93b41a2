// Stand-in for the ReYun tracking SDK (com.reyun.tracking.sdk): events are not sent anywhere.
package com.reyun.tracking.sdk;

import android.content.Context;

public class Tracking {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
    }

    public static void setRegisterWithAccountID(String accountId) {
    }

    public static void setLoginSuccessBusiness(String accountId) {
    }

    public static void setOrder(String orderId, String currencyType, float amount) {
    }

    public static void setPayment(String orderId, String paymentType, String currencyType, float amount) {
    }

    public static void setEvent(String eventName) {
    }

    public static void exitSdk() {
    }
}
