/*
 * Static helpers for reaching a host outside the Android guest. initBaseUrl reads a port system
 * property through getprop and builds baseUrl, and openHostBrowser later posts to that URL. Other
 * paths use broadcasts: feedback goes out as a wrapped JSON command, and browser opening falls
 * back to a broadcast aimed at a fixed package. URL handling accepts only http and https links and
 * passes them to H5Launcher. initBaseUrl must run before openHostBrowser uses baseUrl.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class MumuUtils {

	/**
	 * Null until initBaseUrl runs; the request in openHostBrowser reads it.
	 */
	public static String baseUrl;

	public static void initBaseUrl() {
		try {
			String value;
			Process p;
			BufferedReader bufferedReader;
			// The nebula flag chooses both which property is read and which fallback is used: a
			// loopback URL, or a host bridge URL from SdkEnvironment.
			if ("1".equals(DeviceInfo.getSystemProperty("ro.build.version.nebula", "0"))) {
				p = Runtime.getRuntime().exec(new String[] { "/system/bin/getprop", "nemud.frontend_socket_port" });
				bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				value = bufferedReader.readLine();
				Logger.log("MumuUtils", "init window: port = " + value);

				// readLine returns null when getprop prints nothing, and TextUtils.isEmpty treats
				// null as empty, so a missing property falls back to the fixed port.
				if (TextUtils.isEmpty(value))
					value = "22502";
				baseUrl = "http://127.0.0.1:" + value;
			} else {
				p = Runtime.getRuntime().exec(new String[] { "/system/bin/getprop", "nemud.frontend.port" });
				bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
				value = bufferedReader.readLine();
				Logger.log("MumuUtils", "init emulator: port = " + value);

				if (TextUtils.isEmpty(value))
					value = "22471";
				baseUrl = SdkEnvironment.get(SdkEnvironment.KEY_HOST_BRIDGE_URL, "http://10.0.2.2:" + value);
			}
		} catch (IOException e) {
			// Only IOException from exec or reading is caught; in that case the emulator-side
			// default is used no matter which branch was taken.
			baseUrl = SdkEnvironment.get(SdkEnvironment.KEY_HOST_BRIDGE_URL, "http://10.0.2.2:22471");
		}
	}

	public static void openUrl(Context context, String url) {
		H5Launcher.openRoleHelpCenter(context, url);
	}

	public static void sendFeedback(Context context, String fbEntry, int platformUserId, String mumuToken, int vipLevel) {
		if (context == null)
			return;

		try {
			// The four fields are serialized first, then cleared from the same object, which is
			// reused as the envelope. The envelope's "extra" holds the inner JSON as a string, so
			// it is encoded twice.
			JSONObject extra = new JSONObject();
			extra.put("fb_entry", fbEntry);
			extra.put("platform_user_id", platformUserId);
			extra.put("mumu_token", mumuToken);
			extra.put("vip_level", vipLevel);
			String extraStr = extra.toString();

			extra.remove("fb_entry");
			extra.remove("platform_user_id");
			extra.remove("mumu_token");
			extra.remove("vip_level");
			extra.put("action", "remotecall");
			extra.put("command", "feedback");
			extra.put("extra", extraStr);

			sendCommandToWindows(context, extra);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private static void sendCommandToWindows(Context context, JSONObject arg) {
		if (arg == null)
			return;

		try {
			// Broadcasts through the application context, so no Activity or Fragment is held.
			Context applicationContext = context.getApplicationContext();
			if (applicationContext == null)
				return;
			Intent intent = new Intent();
			intent.setAction("nemu.intent.action.SEND_COMMAND_TO_WINDOWS");
			intent.putExtra("command_content", arg.toString());
			applicationContext.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.logException(e);
		}
	}


	/**
	 * Logs and returns on a null context, an empty argument list or an empty first URL. Only http
	 * and https URLs reach H5Launcher, along with their "mumuweb" query value; any other scheme is
	 * ignored without a log.
	 */
	public static void handleUrl(Context context, String... param) {
		if (context == null || param == null || param.length == 0 || TextUtils.isEmpty(param[0])) {
			Logger.logError(new Object[] { "IllegalArgumentException handleUrlInternal" + context + param });
		} else {
			String url = param[0];
			try {
				Uri uri = Uri.parse(url);
				if (uri == null)
					return;

				if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
					String mumuWeb = uri.getQueryParameter("mumuweb");
					H5Launcher.openLinkByType(context, url, mumuWeb);
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}
	
	public static void sendOpenBrowserBroadcast(String url) {
		Intent intent = new Intent("com.obbedex.sdk.action.OPEN_HOST_BROWSER");
		intent.putExtra("url", url);
		intent.setPackage("com.obbedex.launcher");
		MuMuApiImpl.getApplication().sendBroadcast(intent);
	}

	public static void openHostBrowser(String... param) {
		if (param == null || param.length == 0 || TextUtils.isEmpty(param[0])) {
			Logger.logError(new Object[] { "IllegalArgumentException openHostBrowser" + param });
			return;
		}
		final String url = param[0];

		// When virtual addressing is on, the HTTP route is skipped entirely and only the broadcast
		// is sent.
		if (isVirtualAddressEnabled()) {
			sendOpenBrowserBroadcast(url);
			return;
		}

		// The POST runs on the thread pool with 3000 ms connect and read limits. Any exception,
		// including a bad baseUrl, falls back to the broadcast.
		ThreadPoolHelper.execute(new Runnable() {

			@Override
			public void run() {
				try {
					JSONObject param = new JSONObject();
					param.put("sender", "nemu-android-launcher");
					param.put("type", "open_url");
					param.put("body", url);
					HashMap<String, String> reqProperty = new HashMap<>();
					reqProperty.put("Content-type", "application/json");
					HttpRequester.request(1, baseUrl + "/player/channel", reqProperty, param.toString().getBytes("UTF-8"), 3000, 3000);
				} catch (Exception e) {
					sendOpenBrowserBroadcast(url);
				}
			}
		});
	}

	public static void openInnerBrowser(Context context, String... param) {
		if (context == null || param == null || param.length == 0 || TextUtils.isEmpty(param[0])) {
			Logger.logError(new Object[] { "IllegalArgumentException openInnerBrowser" + context + param });
			return;
		}

		// Starts an ACTION_VIEW intent for the URL; a failure such as no matching activity is
		// caught and printed.
		final String url = param[0];

		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isVirtualAddressEnabled() {
		// Only the exact string "true" enables it; a missing property reads as "false".
		return DeviceInfo.getSystemProperty("persist.tab_manager.use_vaddress", "false").equals("true");
	}

}
