/*
 * Holds the static steps behind PlatformCallbackImpl. It maps a payment status to the listener's
 * success or failure call, and resets the QxUser singleton when reporting a login failure. It
 * fills QxUser and the request map from channel login data, then verifies the login with the
 * backend. After a successful check, it copies the server's user fields into QxUser and feeds the
 * analytics reporters. It also triggers the registration, real-name and data-share extensions,
 * notifies the game, and posts message 200 to the channel's handler. The login path calls
 * putUserLoginInfo before userLoginVerify, because that call builds the map verification sends.
 */
package com.evvanor.common.service.distribute.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evvanor.common.QxSDK;
import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.CommonBackChargeInfo;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.model.QxUser;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.distribute.IAdvert;
import com.evvanor.common.service.distribute.IChannel;
import com.evvanor.common.service.distribute.IDataShare;
import com.evvanor.common.service.distribute.IRealNameInterface;
import com.evvanor.common.service.heartbeat.HeartbeatApi;
import com.evvanor.inner.Comsdk;
import com.evvanor.inner.gravityEngineReport.GravityEngineManager;
import com.evvanor.inner.tracklog.ApiLogReport;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;
import com.evvanor.utils.ui.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformCallbackImplUtil {
    /**
     * Only status 0 counts as success; any other value, such as 1 or -1, is reported as failure
     * with code -2. A null listener drops the result.
     */
    public static void showPayResult(int state, QxOrder info, QxSDK.QxSDKListener callback) {
        if (callback == null) {
            return;
        }
        CommonBackChargeInfo commonBackChargeInfo = new CommonBackChargeInfo();
        if (state == 0) {
            commonBackChargeInfo.statusCode = 0;
            commonBackChargeInfo.desc = "充值流程完成";
            callback.onPaySuccess(info);
        } else {
            commonBackChargeInfo.statusCode = -2;
            commonBackChargeInfo.desc = "充值流程未完成";
            callback.onPayFailed(commonBackChargeInfo.statusCode, commonBackChargeInfo.desc);
        }
    }


    /*
    登录成功通知给开发者
     */
    private static void noticeLoginSucess(QxUser qxUser, QxSDK.QxSDKListener callBack) {
        LoggerUtil.d(qxUser.toString());
        FLoggerUtil.i("回调登录验证成功:"+qxUser.toString());
        callBack.onLoginSuccess(qxUser);
    }

    /**
     * Clears the identity fields of the shared QxUser and stamps the current time. It then reports
     * resultCode to the listener, with the user's string form as the message.
     */
    public static void ShowLoginFail(final Activity activity, QxSDK.QxSDKListener callBack,int resultCode) {
        QxUser userinfo = QxUser.getInstance();
        userinfo.userId = "";
        userinfo.timestamp = System.currentTimeMillis() + "";
        userinfo.statusCode = resultCode;
        userinfo.guid = "";
        userinfo.cp_ext = "";
        userinfo.new_sign = "";
        LoggerUtil.d("ShowLoginFail="+userinfo.toString());
        FLoggerUtil.w("回调登录验证失败:"+userinfo.toString());
        callBack.onLoginFailed(userinfo.statusCode,userinfo.toString());
    }


    /**
     * Records the channel user in QxUser and builds the request. With session JSON, the whole
     * object goes under "data" and hasCheck becomes true; without it, only "uid" is sent. A
     * missing token is stored as an empty userName.
     */
    public static void putUserLoginInfo(final Activity activity, String sdkChannelId, String sdkChannalToken, JSONObject jsonObject, HashMap<String, String> dataMap) {
        if (TextUtils.isEmpty(sdkChannalToken)) {
            sdkChannalToken = "";
        }
        QxUser.getInstance().platformUserId = sdkChannelId;
        QxUser.getInstance().userName = sdkChannalToken;
        QxUser.getInstance().statusCode = 0;
        QxUser.getInstance().hasCheck = false;
        FLoggerUtil.d(QxUser.getInstance());
        if (null != jsonObject) {
            // The channel's "time" value takes priority. With no time, a timestamp left from an
            // earlier login is kept, and the current milliseconds are used only when the field is
            // empty.
            if (jsonObject.has("time")) {
                QxUser.getInstance().timestamp = jsonObject.opt("time").toString();
            }
        }
        if (TextUtils.isEmpty(QxUser.getInstance().timestamp)) {
            QxUser.getInstance().timestamp = System.currentTimeMillis() + "";
        }
        QxUser.getInstance().platformChanleId = 0;
        if (jsonObject != null) {
            QxUser.getInstance().setSessionData(jsonObject);
            QxUser.getInstance().hasCheck = true;
            dataMap.put("data", jsonObject.toString());
        } else {
            dataMap.put("uid", sdkChannelId);
        }
    }


    /**
     * The backend callback treats code 0 with non-empty data as success. Any other result is
     * handled as a failure in the else branch.
     */
    public static void userLoginVerify(final Activity activity, final HashMap<String, String> dataMap, final Handler handler, final QxSDK.QxSDKListener mBack, final IChannel mImpl) {
        FLoggerUtil.v("登录验证的数据为:"+dataMap.toString());
        ApiClient.getInstance(activity).userLoginVerify(dataMap, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                if (resultInfo.code==0 && !TextUtils.isEmpty(resultInfo.data)) {
                    String gravityEngineJsonExt=null;
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.data);
                        if (jsonObject.has("from_id")) {
                            QxUser.getInstance().from_id =jsonObject.optString("from_id");
                        }
                        if (jsonObject.has("reg_game_id")) {
                            QxUser.getInstance().game_id =  jsonObject.optString("reg_game_id");
                        }
                        // getString throws when user_id, guid, cp_ext, new_sign or timestamp is
                        // missing, which skips every later step inside the try.
                        QxUser.getInstance().userId = jsonObject.getString("user_id");
                        QxUser.getInstance().guid = jsonObject.getString("guid");
                        QxUser.getInstance().userUuid = jsonObject.optString("user_uuid");
                        QxUser.getInstance().cp_ext = jsonObject.getString("cp_ext");
                        QxUser.getInstance().new_sign = jsonObject.getString("new_sign");
                        QxUser.getInstance().timestamp = jsonObject.getString("timestamp");
                        // A missing is_register becomes the string "null", because opt returns
                        // null before the concatenation.
                        QxUser.getInstance().isRegister = jsonObject.opt("is_register") + "";
                        QxUser.getInstance().sdkChannel = jsonObject.optString("sdk_channel");
                        QxUser.getInstance().ext = jsonObject.optString("ext");
                        LoggerUtil.d("登录后----------jsonObject："+jsonObject);
                        ApiLogReport.getInstance().setUserId(jsonObject.optString("user_id"));
                        ApiLogReport.getInstance().setUserUuid(jsonObject.optString("user_uuid"));
                        ApiLogReport.getInstance().pingEventLog("game_start");
                        // Gravity engine reporting runs only when the config read from
                        // SDKManager.mActivity enables it. The identity setters run before the
                        // client reset and the login event.
                        if (ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)) {
                            GravityEngineManager.getInstance(activity).setUserUuid(jsonObject.optString("user_uuid"));
                            // optInt turns a missing or non-numeric from_id into 0, so "0" is
                            // sent.
                            GravityEngineManager.getInstance(activity).setFormId(String.valueOf(jsonObject.optInt("from_id")));
                            GravityEngineManager.getInstance(activity).setUserId(jsonObject.optString("user_id"));
                            GravityEngineManager.getInstance(activity).setChannel(jsonObject.optString("sdk_channel"));
                            LoggerUtil.d("登录后，引力引擎获取到稳定的device_uuid----------:" +jsonObject.optString("device_uuid"));
                            GravityEngineManager.getInstance(activity).setDeviceUuid(jsonObject.optString("device_uuid"));
                            //重置ClientId 方法应该在 设置UserUuid、u1Id 与 dUid 之后，发送登录事件之前使用
                            GravityEngineManager.getInstance(activity).trackResetClient(jsonObject.optString("device_uuid"));
                            GravityEngineManager.getInstance(activity).trackLogin(jsonObject.optString("device_uuid"));
                        }
                        //是否有设备id  直接设置就可以了
                        ApiLogReport.getInstance().setDeviceUuid(jsonObject.optString("device_uuid"));
                        // A missing is_register defaults to 1, so the registration hook fires
                        // unless the server sends some other value. It fires only for channels
                        // implementing IAdvert.
                        if (jsonObject.optInt("is_register", 1) == 1) {
                            if (mImpl instanceof IAdvert) {
                                IAdvert advertCommi = (IAdvert) mImpl;
                                advertCommi.setRegister();
                            }
                        }
                        // An ext of "[]" means no extra data and is skipped. Any other ext is kept
                        // for the handler message and parsed as an object to read access_token,
                        // is_realname and real_pi.
                        if (jsonObject.has("ext")) {
                            if (!jsonObject.getString("ext").equals("[]")) {
                                String ext = jsonObject.optString("ext");
                                gravityEngineJsonExt = ext;
                                JSONObject eJson = new JSONObject(ext);
                                if (eJson.has("access_token")) {
                                    QxUser.getInstance().channelToken = eJson.optString("access_token");
                                }
                                JSONObject extJson = new JSONObject(ext);
                                // An is_realname of 1 opens the real-name flow, but only for
                                // channels implementing IRealNameInterface.
                                if(extJson.optInt("is_realname", 0) ==1){
                                    if(mImpl instanceof IRealNameInterface){
                                        ((IRealNameInterface)mImpl).openRealName();
                                    }
                                }
                                String real_pi = jsonObject.optJSONObject("ext").optString("real_pi");
                                if (!TextUtils.isEmpty(real_pi)) {
                                    // A non-empty real_pi is kept in HeartbeatApi's static field.
                                    HeartbeatApi.realPi = real_pi;
                                }
                            }
                        }
                        if (jsonObject.has("vip")) {
                            LoggerUtil.d("登录后----------jsonObject-vip" + jsonObject.optString("vip"));
                            // vip is read as a string and reparsed, and its label and image URL
                            // are stored on Comsdk.
                            JSONObject vip = new JSONObject(jsonObject.optString("vip"));
                            Comsdk.getInstance().vipLabel = vip.optInt("vip_label");
                            Comsdk.getInstance().vipImageUrl = vip.optString("vip_image_url");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached even after a JSONException, so the game receives whatever fields
                    // were set before the parse stopped.
                    noticeLoginSucess(QxUser.getInstance(), mBack);
                    // Message 200 tells the channel's handler that login is verified. It carries
                    // the raw ext string under "data" when ext was read; otherwise the message is
                    // empty.
                    if(handler!=null){
                        if(gravityEngineJsonExt!=null){
                            FLoggerUtil.d("发送渠道登录数据ext:" + gravityEngineJsonExt);
                            Message extMsg = new Message();
                            extMsg.what = 200;
                            Bundle bundle = new Bundle();
                            bundle.putString("data",gravityEngineJsonExt);
                            extMsg.setData(bundle);
                            handler.sendMessage(extMsg);
                        }else {
                            handler.sendEmptyMessage(200);
                        }
                    }

                    // Data-share channels are asked for their JSON with null extra data.
                    if (mImpl instanceof IDataShare) {
                        ((IDataShare) mImpl).getDataJson(activity,null);
                    }


                } else {
                    // On failure, QxUser is cleared through ShowLoginFail with code -1, and a
                    // non-empty server message is also shown as a toast.
                    Log.e("commonsdk", "login err " + resultInfo.msg);
                    ShowLoginFail(activity, mBack,-1);
                    if(!TextUtils.isEmpty(resultInfo.msg)){
                        ToastUtil.getToastUtil().showToast(resultInfo.msg);
                    }
                }
            }
        });
    }

}
