/*
 * Static helpers for channel id lookup, manifest flags, time-window checks, date parsing and
 * map-to-JSON conversion. getDemoShowFromId checks three sources in order: a stored id, which is
 * used only when getIsChangeChanleId allows it; then a properties file bundled under META-INF;
 * then ConfigJsonCatchUtil. checkDownTime relies on parseDate and returns false for any value it
 * cannot parse.
 */
package com.evvanor.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.storage.SpUtils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	/**
	 * 获取fromid
	 * 
	 * @param ctx
	 * @return
	 */
	public static String getDemoShowFromId(Context ctx) {
		// 允许更换渠道id时，优先使用sp存储的渠道id
		if (CommonUtil.getIsChangeChanleId(ctx)) {
			// The stored id is used only when it is non-empty; an empty or missing value falls
			// through to the next source.
			String sp_ChannelId = SpUtils.getStringValue(ctx, "key_channelid");
			if (!TextUtils.isEmpty(sp_ChannelId)) {
				return sp_ChannelId;
			}
		}
		// 其次读取META-INF中的配置文件
		if (ctx.getClass().getResource("/META-INF/gowanConfig.properties") != null) {
			Properties properties = new Properties();
			try {
				properties.load(ctx.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
				// The property value is returned even when the key is absent, in which case it is
				// null. The final fallback is reached only if the file is missing or loading it
				// throws an IOException.
				return properties.getProperty("gowan_package_id");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ConfigJsonCatchUtil.getQxFromId(ctx);
	}

	/**
	 * 读取AndroidManifest中meta-data的GOWAN_IsChange_ChanleId标记，是否允许更换渠道id
	 * 
	 * @param ctx
	 * @return
	 */
	public static boolean getIsChangeChanleId(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		boolean result = false;
		ApplicationInfo ai = null;
		try {
			// If the package lookup fails, or the manifest has no meta-data, the result stays
			// false.
			ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				result = ai.metaData.getBoolean("GOWAN_IsChange_ChanleId", false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * @param start
	 * @param end
	 * @return 当前时间是否在start和end之间
	 */
	public static boolean checkDownTime(String start, String end) {
		long now = new Date().getTime();
		Date startDate = parseDate(start);
		Date endDate = parseDate(end);
		if (startDate == null || endDate == null) {
			return false;
		}
		long starts = startDate.getTime();
		long ends = endDate.getTime();
		// Both bounds are exclusive, so a current time exactly equal to start or end gives false.
		if (starts < now && now < ends) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 日期格式:"yyyy-MM-dd HH:mm:ss"
	 */
	public static Date parseDate(String date) {
		// A new format is created on each call. Text that does not match the pattern, or null
		// input, makes parse throw, and the method then returns null.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date result = null;
		try {
			result = format.parse(date);
		} catch (Exception ex) {
			// 解析失败时返回null
		}
		return result;
	}

	// map转JSONObject
	public static JSONObject map2Json(Map<String, Object> map) {
		JSONObject json = new JSONObject();
		if (map != null) {
			try {
				for (Map.Entry<String, Object> m : map.entrySet()) {

					// Each value is stored as given. If put throws, the loop stops, but the
					// entries already added stay in the returned object.
					json.put(m.getKey(), m.getValue());

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;

	}

}
