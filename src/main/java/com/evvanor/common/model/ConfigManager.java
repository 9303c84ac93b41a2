/*
 * Lazily created singleton holding the game name, the game type and its string form, and a
 * platform-app flag. The name and the type string are filled from the manifest or the config JSON
 * on first request, unless they were set beforehand.
 */
package com.evvanor.common.model;

import android.content.Context;

import com.evvanor.utils.ConfigJsonCatchUtil;
import com.evvanor.utils.ManifestUtil;
import com.evvanor.utils.futils.LoggerUtil;

public class ConfigManager {
	private static ConfigManager sdkConfig;

	private QxGameType gameType;
	private String gameTypeStr;
	private String gameName;
	// 是否为平台 App
	private boolean platformApp = false;

	public static ConfigManager getInstance() {
		if (sdkConfig == null) {
			sdkConfig = new ConfigManager();
		}
		return sdkConfig;
	}

	private ConfigManager() {

	}


	/**
	 * Cached once non-null; if ManifestUtil returns null, the lookup repeats on the next call.
	 */
	public String getGameName(Context context) {
		if (gameName == null) {
			this.gameName = ManifestUtil.getLabelRes(context);
		}
		return gameName;
	}

	public QxGameType getGameType() {
		LoggerUtil.d("本地游戏类型是："+gameType);
		return gameType;
	}

	public void setGameType(QxGameType gameType) {
		this.gameType = gameType;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public boolean isPlatformApp() {
		return platformApp;
	}

	public void setPlatformApp(boolean platformApp) {
		this.platformApp = platformApp;
	}

	/**
	 * The config read happens only while no string is set, so calling setGameTypeStr first skips
	 * it.
	 */
	public String getGameTypeStr(Context context) {
		if (gameTypeStr == null) {
			this.gameTypeStr= ConfigJsonCatchUtil.getClientTypeString(context);
		}
		return gameTypeStr;
	}
	/**
	 * Sets the enum and its string together, and H5Game and PlatformGame share "weiduan". A null
	 * argument makes the switch throw NullPointerException.
	 */
	public void setGameTypeStr(QxGameType gameType) {
		this.gameType = gameType;
		switch (gameType) {
			case AppGame:
				this.gameTypeStr = "appGame";
				break;
			case H5Game:
			case PlatformGame:
				this.gameTypeStr = "weiduan";
				break;
			case SyGame:
				this.gameTypeStr = "sy";
				break;
		}
	}

	public enum QxGameType {
		SyGame,
		H5Game,
		AppGame,
		PlatformGame
	}
}
