/*
 * Lazily created singleton that resolves the test-environment flag, game id and channel id from
 * several sources in priority order, and persists overrides through SpUtils under the key_* names.
 * Every lookup passes SDKManager.mApplication, so that reference must be set before any method
 * here is called. Setters write both the in-memory field and storage, and the getters read storage
 * back, so later calls see a value once it is set.
 */
package com.evvanor.common.model;

import android.text.TextUtils;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.api.module.fromid.ReadFromIdApi;
import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.futils.LoggerUtil;
import com.evvanor.utils.storage.SpUtils;

import java.io.IOException;
import java.util.Properties;

public class CommonSdkClientConfigInfo {

	private String gameId;
	private String channelId;
	private boolean testEnvironment;
	private static CommonSdkClientConfigInfo commonSdkClientConfigInfo;
	private String mKeyGameId = "key_gameid";
	private String mKeyAppId = "key_appid";
	private String mKeyChannelId = "key_channelid";
	private String mKeyAppKey = "key_appkey";
	private String mKeyTestEnvironment = "key_testenvironment";

	private CommonSdkClientConfigInfo() {
	}

	public static CommonSdkClientConfigInfo getInstance() {
		if (commonSdkClientConfigInfo == null) {
			commonSdkClientConfigInfo = new CommonSdkClientConfigInfo();
		}
		return commonSdkClientConfigInfo;
	}

	/**
	 * Recomputed on each call. A stored "true"/"false" string wins, and only when nothing is
	 * stored does the ConfigJsonCatchUtil flag decide, so setTestEnvironment overrides the config
	 * from then on.
	 */
	public boolean isTestEnvironment() {
		String saveTestEnvironment = SpUtils.getStringValue(SDKManager.mApplication, mKeyTestEnvironment);
		if (TextUtils.isEmpty(saveTestEnvironment)) {
			boolean allNetTestEnable = ConfigJsonCatchUtil.getAllNetTestEnable(SDKManager.mApplication);
			if (allNetTestEnable) {
				testEnvironment = true;
			} else {
				testEnvironment = false;
			}
		} else {
			testEnvironment = Boolean.parseBoolean(saveTestEnvironment);
		}
		return testEnvironment;
	}

	/**
	 * Stores the flag as text so that isTestEnvironment can parse it back with
	 * Boolean.parseBoolean, and mirrors it into Constants.BASIC_URL_ENVIR_TEST.
	 */
	public void setTestEnvironment(boolean testEnvironment) {
		this.testEnvironment = testEnvironment;
		SpUtils.setStringValue(SDKManager.mApplication, mKeyTestEnvironment, testEnvironment + "");
		Constants.BASIC_URL_ENVIR_TEST = testEnvironment ? true : false;

	}



	/**
	 * A non-empty game_id on the QxUser singleton takes precedence over the manifest value, and
	 * the result is resolved again on every call.
	 */
	public String getGameId() {

		String gameid;
		if (TextUtils.isEmpty(QxUser.getInstance().game_id)) {
			gameid = ManifestUtil.getGameId(SDKManager.mApplication);
		} else {
			gameid = QxUser.getInstance().game_id;
		}
		this.gameId = gameid;
		return gameId;
	}



	/**
	 * Checks the cached field first, then the stored value, which is copied into the field, then
	 * ReadFromIdApi. The ReadFromIdApi result is returned without being cached.
	 */
	public String getChannelId() {
		if (!TextUtils.isEmpty(channelId)) {
			return channelId;
		}
		String channelIdValue = SpUtils.getStringValue(SDKManager.mApplication, mKeyChannelId);
		if (!TextUtils.isEmpty(channelIdValue)) {
			this.channelId = SpUtils.getStringValue(SDKManager.mApplication, mKeyChannelId);
			return channelId;
		}
		return ReadFromIdApi.getRealFromId(SDKManager.mApplication);
	}

	/*
	* 广告包锁定的渠道号
	* */
	public String getAdvertPackageChannelId(){


		Properties p =new Properties();
		try {
			// Checking for the resource first returns "" when the file is absent, instead of
			// passing a null stream to Properties.load. A file without gowan_package_id yields
			// null.
			if (SDKManager.mApplication.getClass().getResource("/META-INF/gowanConfig.properties")==null) {
				return "";
			}
			p.load(SDKManager.mApplication.getClass().getResourceAsStream("/META-INF/gowanConfig.properties"));
			String info = p.getProperty("gowan_package_id");
			return info;
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

	}

	/**
	 * Writes both the field and storage, so getChannelId returns this value before it would try
	 * ReadFromIdApi.
	 */
	public void setChannelId(String channelId) {
		this.channelId = channelId;
		LoggerUtil.d("临时是设置多少"+channelId);
		SpUtils.setStringValue(SDKManager.mApplication,mKeyChannelId,channelId);
	}

}
