/*
 * Base contract for a channel integration: identity getters, and initialization with the game's
 * listener plus an IPlatformCallback for reporting back. It also covers login, logout, payment and
 * order-ID requests, role data submission, exit-view handling and teardown. Several other
 * interfaces in this package extend it. PlatformCallbackImpl reads an implementation's platform
 * name through it and checks which of those extensions it also implements.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import com.evvanor.common.QxSDK;
import com.evvanor.common.model.QxInitParams;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxRoleData;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.httpdns.HttpsRequest;

public interface IChannel {
    String getPlatformName();

    String getPlatformVersion();

    String getUserId();

    void init(Activity activity, QxInitParams params, QxSDK.QxSDKListener callback, IPlatformCallback platformCallback);

    void login(Activity activity);

    void logout(Activity activity);

    void pay(Activity activity, QxOrder info);

    void getOrderId(QxOrder info, Activity context, HttpsRequest.ResultInfoCallBack resultInfoCallBack);

    void setDebug(boolean isDebug);

    void submitGameData(Activity activity, QxRoleData data);

    void onDestroy(Activity activity);

    boolean showExitView(Activity activity);

    boolean isNeedChargeSign();

    boolean hasExitView();

    void initBeforeSDKAPI(Activity activity, Callback1 callback);
}
