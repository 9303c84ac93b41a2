/*
 * Keeps the most recent order as static state and uses it to check the payment outcome. saveOrder
 * builds a JSON description from the given order and the SDK's current order, then caches it as a
 * pending pay event. queryOrderResult later sends that same JSON to the order-state endpoint and
 * turns the reply into listener and callback calls plus a payment trace. queryCancel reports an
 * unpaid result without any request. saveOrder must run first, or the query does nothing.
 */
package com.evvanor.common.service.pay;

import android.content.Context;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxOrder;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.advert.impl.BaseAdvert;
import com.evvanor.inner.gravityEngineReport.GravityEngineManager;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.LogReportUtil;
import com.evvanor.utils.callback.Callback1;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderApi {
     /**
      * Shared between saveOrder and the query. Each saveOrder replaces both fields, so only the
      * latest order can be queried.
      */
     static QxOrder qxOrder;
     static JSONObject jsonObject;

     public static void saveOrder(Context context, QxOrder qxOrder) {
          OrderApi.qxOrder = qxOrder;
          jsonObject = new JSONObject();
          try {
               // Id, user and amount come from the argument, while product name and id come from
               // SDKManager's mQxOrder, not from the argument.
               jsonObject.put("order_id", qxOrder.getOrderId());
               jsonObject.put("user_id", qxOrder.getUid());
               jsonObject.put("amount", qxOrder.getAmount());
               jsonObject.put("channel", SDKManager.getInstance().getPlatformName());
               jsonObject.put("content_type", SDKManager.getInstance().mQxOrder.getProductName());
               jsonObject.put("body", SDKManager.getInstance().mQxOrder.getProductName());
               jsonObject.put("content_id", SDKManager.getInstance().mQxOrder.getProductId());
               jsonObject.put("content_num", 1);
               jsonObject.put("is_success", true);
               jsonObject.put("currency", "CNY");
               jsonObject.put("pay_type", "sdk");

          } catch (JSONException e) {
               e.printStackTrace();
          }
          // Cached under the order id with the ready_to_query_ids_pay tag, carrying the JSON built
          // above.
          BaseAdvert.setCacheEvent(context, qxOrder.getOrderId(), jsonObject.toString(), "ready_to_query_ids_pay");
          LogReportUtil.getInstance().addLog("make_order","set_cache_event_ready_to_query_ids_pay",SDKManager.getInstance().mQxOrder.toString());
     }

     //支付结果查询接口
     public static void queryOrderResult(Context context, final Callback1 callback1) {
          LoggerUtil.d("\u7528\u6237\u70b9\u51fb\u4e86\u67e5\u8be2---\u5f00\u59cb\u67e5\u8be2\u652f\u4ed8\u8ba2\u5355\u60c5\u51b5:"+jsonObject);
          LoggerUtil.d("\u5f53\u524d\u6e20\u9053\u662f:"+ConfigJsonCatchUtil.getAdvertDataConversionChannelName(SDKManager.mActivity));
          // Captured so that the trace in the callback uses the order that was queried, even if
          // saveOrder runs again before the reply. With no saved order the method returns and
          // neither callback fires.
          final JSONObject orderData = jsonObject;
          if(orderData==null)return;
          ApiClient.getInstance(context).checkOrderState(jsonObject,new HttpsRequest.ResultInfoCallBack() {
               @Override
               public void onFinish(ResultInfo result) {

                    // A null result hands the callback the int -1, whereas a parsed reply hands it
                    // the status string.
                    if (result == null) {
                         SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "\u652f\u4ed8\u5931\u8d25");
                         callback1.onCallBack(-1);
                    } else {
                         try {
                              // If parsing fails, it is reported as a failure with code -1.
                              JSONObject jsonObject = new JSONObject(result.data);
                              // Only the string 1 counts as paid. A missing status becomes an
                              // empty string and takes the failure branch.
                              String payStateCode = jsonObject.optString("status");
                              LoggerUtil.d("payStateCode\uff1a"+payStateCode);
                              if (payStateCode.equals("1")) {
                                   LoggerUtil.d("\u67e5\u8be2\u56de\u8c03-\u652f\u4ed8\u6210\u529f");
                                   // qxOrder is read when the reply arrives, so it is whichever
                                   // order was saved last.
                                   SDKManager.getInstance().mQxsdkListener.onPaySuccess(qxOrder);
                                   //上报支付事件
                                   if(ConfigJsonCatchUtil.getAdvertDataConversionChannelName(SDKManager.mActivity).equals("baidu")){
                                        //引力引擎
                                        if (ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)) {
                                             LoggerUtil.d("\u5f53\u524d\u6e20\u9053\u662fbaidu\uff0c\u4ed8\u8d39\u4e8b\u4ef6\u4e0a\u62a5\u5f15\u529b\uff0c\u4ed8\u8d39\u7531baidu sdk\u4e0a\u62a5\uff0c\u8d70\u6f14\u7ec3\u6a21\u5f0f");
                                             GravityEngineManager.getInstance(SDKManager.mActivity).payTrace(GravityEngineManager.getInstance(SDKManager.mActivity).CommonProperties(),orderData);
                                        }
                                   }else if(ConfigJsonCatchUtil.getAdvertDataConversionChannelName(SDKManager.mActivity).equals("toutiao")){
                                        if (ConfigJsonCatchUtil.getGravityEngineEnable(SDKManager.mActivity)) {
                                             LoggerUtil.d("\u5f53\u524d\u6e20\u9053\u662ftoutiao\uff0c\u4e0a\u62a5\u5f15\u529b\uff0c\u8d70\u6f14\u7ec3\u6a21\u5f0f");
                                             GravityEngineManager.getInstance(SDKManager.mActivity).payTrace(GravityEngineManager.getInstance(SDKManager.mActivity).CommonProperties(),orderData);
                                        }
                                   }else{
                                        LoggerUtil.d("\u5f53\u524d\u4e3a\u5176\u4ed6\u6e20\u9053");
                                        GravityEngineManager.getInstance(SDKManager.mActivity).payTrace(GravityEngineManager.getInstance(SDKManager.mActivity).CommonProperties(),orderData);
                                   }

                              }else{
                                   LoggerUtil.d("\u67e5\u8be2\u56de\u8c03-\u652f\u4ed8\u5931\u8d25");
                                   SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "\u652f\u4ed8\u5931\u8d25");
                              }

                              // Reached for both paid and unpaid replies, after the listener has
                              // been called.
                              callback1.onCallBack(payStateCode);
                         } catch (JSONException e) {
                              e.printStackTrace();
                              SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "\u652f\u4ed8\u5931\u8d25");
                              callback1.onCallBack(-1);
                         }
                    }
               }
          });
     }

     //用户点击了未支付
     public static void queryCancel(Context context, final Callback1 callback1) {
          LoggerUtil.d("\u7528\u6237\u70b9\u51fb\u4e86\u672a\u652f\u4ed8---\u8d70\u5931\u8d25\u56de\u8c03");
          // The callback gets 0 before the listener hears of the failure, and no request is made.
          callback1.onCallBack(0);
          SDKManager.getInstance().mQxsdkListener.onPayFailed(-1, "\u672a\u652f\u4ed8");
     }

}
