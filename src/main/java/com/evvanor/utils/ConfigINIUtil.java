/*
 * Reads SDK settings from the properties asset "qxsdkconf.ini" and, separately, parses a JSON
 * asset under Constants.ASSETS_RES_PATH into one shared JSONObject. Each string getter goes
 * through readConfigFromFile, which opens and parses the whole asset on every call and returns the
 * trimmed value or the caller's default. Most getters then keep the result in a static field and
 * read the asset again only while that field is empty, whereas getAppId, getQxFromId, getQxGameId
 * and getTTAppId read it on every call. Because the cache test is emptiness, a key that resolves
 * to "" is looked up again each time, while a non-empty default such as "app" or "0" is cached for
 * the life of the process.
 */
package com.evvanor.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvanor.utils.futils.FLoggerUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ini文件解析工具
 */
public class ConfigINIUtil {
    public final static String TAG = ConfigJsonCatchUtil.class.getSimpleName();


    public static String advertName; // 广告联盟标识
    public static String isDebugStr;// 调试模式
    public static String subjectName;// 主体简称
    public static String mOneQuickLoginKey;// 一键登录key
    public static String mYinLiAppId;// 盈力APPID
    public static String mYinLiToken;// 盈力token

    public static String sdkType; // 包类型
    public static String MODE = ""; // 版本类型 子包还是分包
    /**
     * -1 means not read yet; getPrivacyTypeId replaces it with 0 or the parsed value.
     */
    public static int privacyTypeId = -1; // 分包隐私协议 id
    public static String apiUrl; // 接口地址
    public static String payUrl; // 支付地址

    public static String mainClass; // 游戏启动类


    public static String toutiaoAppId; // 头条appid

    public static String mTopOnAppId; // TopOnAppId
    public static String mTopOnAppKey; // TopOnAppKey
    public static String mTopOnGdtAppId; // TopOnGdtAppId
    public static String mTopOnRewardVideoId; // TopOnRewardVideoId
    public static String isBanEmulator; // 是否禁用模拟器

    private static String advertDataConversionChannelName = "";// 广告归因渠道名称


    private static String oneClickLoginKey;
    private static String qxGameId;
    private static String qxFromId;
    private static String appKey;
    private static boolean saleEnable;
    private static String GravityEngineAppid;
    private static String GravityEngineToken;
    private static boolean GravityEngineEnable;
    private static boolean changeUserFloatEnable;
    private static boolean oneClickLoginEnable;

    /**
     * Path relative to the assets root, opened through AssetManager.
     */
    private static String configFileName = "qxsdkconf.ini";
    // The JSON config read by ConfigJsonCatchUtil
    private static String jsonConfigFileName = Constants.ASSETS_RES_PATH + "qxsdkconf.json";
    /**
     * Null until getJsonConfig runs with a non-null context, and never replaced after that.
     */
    private static JSONObject jsonConfig;


    /**
     * @Description 读取本地config文件中的配置信息
     */
    public static String readConfigFromFile(Context context, String key, String defValue) {
        // With a null context the default is returned, and getters that cache store it, so a
        // non-empty default like "0" or "app" then sticks.
        if (context == null) {
            FLoggerUtil.e("readConfigFromFile context is null");
            return defValue;
        }
        String strFromKey = null;
        try {
            Properties properties = loadProperties(context, configFileName);
            // A missing key gives "", and an IOException leaves null; both fall through to the
            // default below.
            strFromKey = properties.getProperty(key, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (strFromKey == null || strFromKey.length() == 0) {
            FLoggerUtil.d("no key: " + key);
        } else {
            // Only found values are trimmed; Properties already drops leading spaces, so
            // "SDK_TYPE=game  " yields "game".
            defValue = strFromKey.trim();
        }
        return defValue;
    }


    /**
     * @throws IOException
     * @Description 加载本地config文件
     */
    private static Properties loadProperties(Context context, String configFileName) throws IOException {
        // Logs and rethrows an open or read failure, and the finally block closes the stream on
        // both paths.
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(configFileName);
            properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return properties;
    }


    /**
     * @Description 获取游戏 appid
     */
    public static String getAppId(Context context) {

        String gameAppid = (String) ConfigINIUtil.readConfigFromFile(context, "GAME_APPID", "");
        return gameAppid;
    }

    /**
     * @Description 获取api url地址
     */
    public static String getApiUrl(Context context) {

        if (TextUtils.isEmpty(apiUrl)) {
            apiUrl = (String) ConfigINIUtil.readConfigFromFile(context, "SDK_COMMON_URL", "");
        }
        return apiUrl;
    }

    /**
     * @Description 获取支付地址
     */
    public static String getPayUrl(Context context) {

        if (TextUtils.isEmpty(payUrl)) {
            payUrl = (String) ConfigINIUtil.readConfigFromFile(context, "SDK_URL_PAY", "");
        }
        return payUrl;
    }

    /**
     * @Description 获取log日志的启动状态 如果为1或者true则启动日志记录
     */
    public static boolean getLogDebug(Context context) {

        if (TextUtils.isEmpty(isDebugStr)) {
            isDebugStr = (String) ConfigINIUtil.readConfigFromFile(context, "SDK_LOG_SWITCH", "0");
        }
        // Matches only "1" or "true" exactly, so "TRUE" or "yes" count as off.
        return isDebugStr.equals("1") || isDebugStr.equals("true");

    }

    /**
     * @Description 获取SDK启动渠道id
     */
    public static String getQxFromId(Context context) {

        // GAME_CHANNELID wins; GAME_FROMID is read only when the first is missing or empty, so a
        // file with only GAME_FROMID=7 returns "7".
        String qxGameId = (String) ConfigINIUtil.readConfigFromFile(context, "GAME_CHANNELID", "");
        if (TextUtils.isEmpty(qxGameId)) {
            qxGameId = (String) ConfigINIUtil.readConfigFromFile(context, "GAME_FROMID", "");
        }
        return qxGameId;
    }

    public static String getQxGameId(Context context) {

        String qxGameId = (String) ConfigINIUtil.readConfigFromFile(context, "GAME_GAMEID", "");
        return qxGameId;
    }

    public static String getTTAppId(Context context) {

        String ttAppid = (String) ConfigINIUtil.readConfigFromFile(context, "TT_APPID", "");
        return ttAppid;
    }


    /**
     * @Description 获取配置的sdk运行模式，默认app
     */
    public static String getSDKType(Context context) {

        if (TextUtils.isEmpty(sdkType)) {
            // "app" is the default when SDK_TYPE is absent.
            sdkType = (String) ConfigINIUtil.readConfigFromFile(context, "SDK_TYPE", "app");
        }
        return sdkType;
    }

    /**
     * @Description 获取游戏启动页
     */
    public static String getGameMainClass(Context context) {

        if (TextUtils.isEmpty(mainClass)) {
            mainClass = (String) ConfigINIUtil.readConfigFromFile(context, "GAME_MAIN_CLASS", "");
        }
        return mainClass;
    }


    /**
     * @Description 获取广告标识
     */
    public static String getAdvertName(Context context) {

        if (TextUtils.isEmpty(advertName)) {
            advertName = (String) ConfigINIUtil.readConfigFromFile(context, "ADVERT_NAME", "");
        }
        return advertName;
    }

    /**
     * @Description 获取头条广告appid
     */
    public static String getToutiaoAppId(Context context) {

        if (TextUtils.isEmpty(toutiaoAppId)) {
            toutiaoAppId = (String) ConfigINIUtil.readConfigFromFile(context, "TOUTIAO_APPID", "");
        }
        return toutiaoAppId;
    }

    /**
     * @Description 获取topOn广告appid
     */
    public static String getTopOnAppId(Context context) {

        if (TextUtils.isEmpty(mTopOnAppId)) {
            mTopOnAppId = (String) ConfigINIUtil.readConfigFromFile(context, "TOPON_APPID", "");
        }
        return mTopOnAppId;
    }

    /**
     * @Description 获取topOn广告appKey
     */
    public static String getTopOnAppKey(Context context) {

        if (TextUtils.isEmpty(mTopOnAppKey)) {
            mTopOnAppKey = (String) ConfigINIUtil.readConfigFromFile(context, "TOPON_APPKEY", "");
        }
        return mTopOnAppKey;
    }

    // 获取topOn广点通appid
    public static String getTopOnGdtAppId(Context context) {

        if (TextUtils.isEmpty(mTopOnGdtAppId)) {
            mTopOnGdtAppId = (String) ConfigINIUtil.readConfigFromFile(context, "TOPON_GDT_APPID", "");
        }
        return mTopOnGdtAppId;
    }

    // 获取topOn广点通RewardVideoId
    public static String getTopOnRewardVideoId(Context context) {

        if (TextUtils.isEmpty(mTopOnRewardVideoId)) {
            mTopOnRewardVideoId = (String) ConfigINIUtil.readConfigFromFile(context, "TOPON_REWARD_VIDEOID", "");
        }
        return mTopOnRewardVideoId;
    }

    // 获取主体名称
    public static String getCompanySubjectName(Context context) {

        if (TextUtils.isEmpty(subjectName)) {
            // The default "zhijin" is used when COMPANY_SUBJECT_NAME is absent, and then cached.
            subjectName = (String) ConfigINIUtil.readConfigFromFile(context, "COMPANY_SUBJECT_NAME", "zhijin");
        }
        return subjectName;
    }

    // 获取一键登录
    public static String getOneQuickLoginKey(Context context) {

        if (TextUtils.isEmpty(mOneQuickLoginKey)) {
            mOneQuickLoginKey = (String) ConfigINIUtil.readConfigFromFile(context, "QUICK_LOGIN_KEY", "");
        }
        return mOneQuickLoginKey;
    }

    // 获取盈力appid
    public static String getYinLiAppId(Context context) {

        if (TextUtils.isEmpty(mYinLiAppId)) {
            mYinLiAppId = (String) ConfigINIUtil.readConfigFromFile(context, "YINLI_APPID", "");
        }
        return mYinLiAppId;
    }

    // 获取token
    public static String getYinLiToken(Context context) {

        if (TextUtils.isEmpty(mYinLiToken)) {
            mYinLiToken = (String) ConfigINIUtil.readConfigFromFile(context, "YINLI_TOKEN", "");
        }
        return mYinLiToken;
    }


    // 获取隐私协议id
    public static int getPrivacyTypeId(Context context) {
        // A non-numeric value such as "abc" makes parseInt throw NumberFormatException, leaving
        // the field at -1 so the next call reads and parses again.
        if (privacyTypeId == -1) {
            String privacyTypeIdStr = (String) ConfigINIUtil.readConfigFromFile(context, "PRIVACY_TYPE_ID", "");
            if (TextUtils.isEmpty(privacyTypeIdStr)) {
                // An absent key becomes 0, which ends the re-reading because 0 is not -1.
                privacyTypeId = 0;
            } else {
                privacyTypeId = Integer.parseInt(privacyTypeIdStr);
            }
        }
        return privacyTypeId;
    }

    // 获取是否禁用模拟器
    public static boolean getBanEmulator(Context context) {
        if (TextUtils.isEmpty(isBanEmulator)) {
            isBanEmulator = (String) ConfigINIUtil.readConfigFromFile(context, "BAN_EMULATOR", "");
        }
        // Same "1" or "true" rule as getLogDebug; an absent key returns false and is looked up
        // again next call.
        return isBanEmulator.equals("1") || isBanEmulator.equals("true");
    }

    /**
     * The JSON config asset, parsed once; an empty object when the asset is missing or unreadable.
     */
    static synchronized JSONObject getJsonConfig(Context context) {
        // Synchronized so concurrent first callers parse the asset only once and all get the same
        // object.
        if (jsonConfig == null) {
            if (context == null) {
                FLoggerUtil.e("getJsonConfig context is null");
                // A fresh empty object is returned without caching, so a later call with a real
                // context can still load the file.
                return new JSONObject();
            }
            String text = getFromAssets(context, jsonConfigFileName);
            try {
                // A missing asset comes back as null and is parsed as "{}"; malformed text becomes
                // an empty object that stays cached.
                jsonConfig = new JSONObject(text == null ? "{}" : text);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonConfig = new JSONObject();
            }
        }
        return jsonConfig;
    }

    private static String getFromAssets(Context context, String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            StringBuilder Result = new StringBuilder();
            // readLine strips line breaks and the lines are joined with no separator.
            while ((line = bufReader.readLine()) != null) {
                Result.append(line);
            }
            return Result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on any read failure, such as a missing asset.
        return null;
    }

}
