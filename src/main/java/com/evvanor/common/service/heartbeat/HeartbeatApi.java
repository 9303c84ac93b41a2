/*
 * Reports a login session to the anti-addiction service and repeats the report on an interval
 * chosen by the server. Each upload whose reply carries a non-zero interval schedules a one-shot
 * Timer task, which posts message 1000 to mHandler, which uploads the stored map again, so the
 * chain continues reply by reply. All state is static and shared, and a chain counter lets replies
 * from an older cycle be ignored.
 */
package com.evvanor.common.service.heartbeat;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evvanor.common.api.ApiClient;
import com.evvanor.common.model.QxUser;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/*
*  防沉迷登陆登出接口
* */
public class HeartbeatApi {
     public static boolean openHeartbeat = false;//是否开启防沉迷
     private  static HashMap<String, String> mDataMap;
     private  static Activity mActivity;
     public static String realPi="";
     public static String serverId="";//区服
     private static Timer timer;
     /**
      * Bumped for each new cycle; each upload captures it so that stale replies schedule nothing.
      */
     private static int sChainId;

     public static void AddictionHeartBeat(Activity activity){
          if(openHeartbeat){
               // User id and server id are both required; if either is empty the call returns and
               // leaves any running cycle alone.
               if(!TextUtils.isEmpty(QxUser.getInstance().userId)&&!TextUtils.isEmpty(serverId)){
                    HashMap<String, String> datamap = new HashMap<>();
                    datamap.put("user_id", QxUser.getInstance().userId);
                    datamap.put("guid", QxUser.getInstance().guid);
                    datamap.put("server_id", serverId);
                    if(!TextUtils.isEmpty(realPi)){
                         datamap.put("real_pi", realPi);
                    }
                    datamap.put("login_time", QxUser.getInstance().timestamp);
                    // Cancelling the timer does not drop a message it already posted, so message
                    // 1000 is also removed before the counter moves.
                    onDestroy();
                    mHandler.removeMessages(1000);
                    sChainId++;
                    mDataMap = datamap;
                    mActivity = activity;
                    uploadApi(activity, datamap);
               }
          }
     }

     /**
      * Re-uploads with the map and activity from the latest AddictionHeartBeat without bumping the
      * counter, so its reply extends the current chain.
      */
     private static Handler mHandler = new Handler() {
          @Override
          public void handleMessage(Message msg) {
               uploadApi(mActivity, mDataMap);
          }
     };

     /**
      * Runs once, not repeatedly, and the delay is interval minutes, e.g. 5 gives 5*60*1000 =
      * 300000 ms. After onDestroy a new Timer is made, because a cancelled one cannot schedule
      * again.
      */
     private static void startHeartBeat(int interval) {
          if (timer == null) {
               timer = new Timer();
          }
          timer.schedule(new TimerTask() {
               @Override
               public void run() {
                    FLoggerUtil.d("\u6b63\u5728\u4e0a\u4f20\u5fc3\u8df3");
                    mHandler.sendEmptyMessage(1000);
               }
          },interval * 60 * 1000);
     }

     private static void uploadApi(Activity activity, HashMap<String, String> dataMap) {
          final int chainId = sChainId;
          ApiClient.getInstance(activity).httpAddictionLoginOut(dataMap, new HttpsRequest.ResultInfoCallBack() {
               @Override
               public void onFinish(ResultInfo result) {
                    // An empty body, like a missing or zero interval below, ends the chain.
                    if (chainId != sChainId || TextUtils.isEmpty(result.data)) {
                         return;
                    }
                    try {
                         JSONObject object = new JSONObject(result.data);
                         int hour = object.optInt("interval");
                         if(hour != 0){
                              startHeartBeat(hour);
                         }
                    } catch (JSONException e) {
                         e.printStackTrace();
                    }
               }
          });
     }
     public static void onDestroy() {
          if (timer != null) {
               timer.cancel();
               timer = null;
          }
     }
}
