/*
 * Sends SDK event logs to a remote log service through a producer client. initProducer must run
 * first: it stores the context and builds the client only when ConfigJsonCatchUtil returns a
 * non-empty advert data conversion channel name. While client is null, because setup was skipped,
 * threw, or has not run, addLog and sendLog return without doing anything. Game version, game name
 * and package name go on the config once as tags, while each log carries the event fields plus a
 * device_ids object added in sendLog.
 */
package com.evvanor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.evvanor.utils.device.DeviceUtils;
import com.evvanor.utils.device.OaidUtil;
import com.evvanor.utils.futils.FLoggerUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LogReportUtil {
    private static LogReportUtil logReportUtil;
    private LogProducerConfig config = null;
    private LogProducerClient client = null;
    private Context mContext;

    private LogReportUtil() {
    }

    public static LogReportUtil getInstance() {
        if (logReportUtil == null) {
            logReportUtil = new LogReportUtil();
        }
        return logReportUtil;
    }

    /**
     * 初始化日志上报
     */
    public void initProducer(Context context) {
        // Stored before the early return, so sendLog always has the context it needs for device
        // ids.
        mContext = context;
        String result = ConfigJsonCatchUtil.getAdvertDataConversionChannelName(context);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            // The endpoint, project "sdk-client" and logstore "debug-log" are fixed here.
            config = new LogProducerConfig(context, "https://cn-beijing.log.aliyuncs.com", "sdk-client", "debug-log");
            config.setAccessKeyId("YOUR_ACCESS_KEY_ID");
            config.setAccessKeySecret("YOUR_ACCESS_KEY_SECRET");
            config.setTopic("AndroidSDKUserEvent");
            config.addTag("game_version", ManifestUtil.getGameVersion(context));
            config.addTag("game_name", ManifestUtil.getLabelRes(context));
            config.addTag("package_name", ManifestUtil.getPackageName(context));
            config.setDropDelayLog(0);                // 是否丢弃延迟日志,1:开启0:关闭
            config.setDropUnauthorizedLog(0);        // 是否丢弃aksk认证失败的日志,1:开启0:关闭
            LogProducerCallback callback = new LogProducerCallback() {

                @Override
                public void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes) {
                    // Only logs the result code; the two results compared below lead to no further
                    // action.
                    FLoggerUtil.d("LogProducerCallback：" + resultCode);
                    LogProducerResult logProducerResult = LogProducerResult.fromInt(resultCode);
                    if (LogProducerResult.LOG_PRODUCER_SEND_UNAUTHORIZED == logProducerResult) {

                    } else if (LogProducerResult.LOG_PRODUCER_PARAMETERS_INVALID == logProducerResult) {

                    }
                }
            };
            // If building the config or client throws, client stays null and logging remains off.
            client = new LogProducerClient(config, callback);       // 创建client
        } catch (LogProducerException e) {
            e.printStackTrace();
        }
    }

    public void addLog(String eventName, Object eventDesc) {
        if (client == null) return;

        Log log = new Log();
        log.putContent("event_name", eventName);
        // A JSONObject is stored with the JSON overload of putContent; any other value is stored
        // through toString, so eventDesc must not be null.
        if (eventDesc instanceof JSONObject) {
            log.putContent("event_content", (JSONObject) eventDesc);
        } else {
            log.putContent("event_content", eventDesc.toString());
        }
        sendLog(log);
    }

    /**
     * Same as the two-argument form, but it also records an event_des field.
     */
    public void addLog(String eventName, String eventDes, Object eventContent) {
        if (client == null) return;

        Log log = new Log();
        log.putContent("event_name", eventName);
        log.putContent("event_des", eventDes);
        if (eventContent instanceof JSONObject) {
            log.putContent("event_content", (JSONObject) eventContent);
        } else {
            log.putContent("event_content", eventContent.toString());
        }
        sendLog(log);
    }

    public void sendLog(Log log) {
        if (client != null) {
            JSONObject deviceIds = new JSONObject();
            try {
                // The two OAID entries are added only when non-empty, while android_id and
                // qianxi_utma are always added.
                if (!TextUtils.isEmpty(OaidUtil.getInstance().getOaid())) {
                    deviceIds.put("qianxi_oaid", OaidUtil.getInstance().getOaid());
                }
                if (!TextUtils.isEmpty(OaidUtil.getInstance().getTouTiaoOaid())) {
                    deviceIds.put("toutiao_oaid", OaidUtil.getInstance().getTouTiaoOaid());
                }
                deviceIds.put("android_id", DeviceUtils.getAndroidId(mContext));
                deviceIds.put("qianxi_utma", DeviceUtils.getUtma(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Attached even when a JSONException left deviceIds only partly filled.
            log.putContent("device_ids", deviceIds);
            client.addLog(log);
        }
    }
}
