// Stand-in for the TalkingData ad tracking SDK (com.tendcloud.appcpa): events are not sent anywhere.
package com.tendcloud.appcpa;

import android.content.Context;

public class TalkingDataAppCpa {

    public static void init(Context context, String appId, String channelId) {
    }

    public static void onRegister(String accountId) {
    }

    public static void onLogin(String accountId) {
    }

    public static void onPay(String accountId, String orderId, int amount, String currencyType, String payType) {
    }

    public static void onCreateRole(String roleName) {
    }
}
