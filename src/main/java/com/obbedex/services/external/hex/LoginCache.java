/*
 * Persists small SDK flags, counters, timestamps and web URLs as key-value pairs in one private
 * SharedPreferences file, reached through the application object returned by getApplication().
 * Every public method maps its arguments to a fixed or prefixed key and delegates to a private
 * typed get or put helper, so all values share one key namespace. The URL savers copy non-empty
 * fields from a login response, and the matching getters fall back to a built-in address when
 * nothing is stored. Missing keys read as false, 0 or null, and the flag and one-time-tip logic
 * rely on those defaults.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginCache {

    /**
     * Writing true makes needShareLogin return false from then on.
     */
    public static void markShareLogin() {
        putBoolean2("share_login", true);
    }

    /**
     * The read is inverted. With the key absent, getBoolean2 yields false, so this returns true
     * until markShareLogin has run.
     */
    public static boolean needShareLogin() {
        return !getBoolean2("share_login");
    }

    public static void setIgnoreFloatingHideGuide(boolean ignore) {
        putBoolean2("ignore_floating_hide_guide", ignore);
    }

    public static boolean isIgnoreFloatingHideGuide() {
        return getBoolean2("ignore_floating_hide_guide");
    }

    /**
     * Stored as a raw long. Reads return 0 before the first save.
     */
    public static void setLastShowPrivacyDialogTime(long time) {
        putLong2("last_show_privacy_dialog_time", time);
    }

    public static long getLastShowPrivacyDialogTime() {
        return getLong2("last_show_privacy_dialog_time");
    }

    /**
     * Each tag gets its own key through uploadIntervalKey, so different tags never share a value.
     * A tag that was never saved reads as 0.
     */
    public static void saveUploadOnlineTimeInterval(String tag, long d) {
        putLong2(uploadIntervalKey(tag), d);
    }

    public static long getUploadOnlineTimeInterval(String tag) {
        return getLong2(uploadIntervalKey(tag));
    }

    /**
     * Keyed by both tag and in, so the same tag with a different second part is a separate entry.
     * Pairs that were never saved read as 0.
     */
    public static void saveOnlineTime(String tag, String in, long onlineTime) {
        putLong2(onlineTimeKey(tag, in), onlineTime);
    }

    public static long getOnlineTime(String tag, String in) {
        return getLong2(onlineTimeKey(tag, in));
    }

    /**
     * The prefix keys keep footer and customer-service entries apart even for the same key
     * argument. A missing entry reads as null.
     */
    public static void saveFooterHelpInfo(String key, String url) {
        putString2(footerHelpKey(key), url);
    }

    public static String getFooterHelpInfo(String key) {
        return getString2(footerHelpKey(key));
    }

    public static void saveCustomerServiceInfo(String key, String url) {
        putString2(customerServiceKey(key), url);
    }

    public static String getCustomerServiceInfo(String key) {
        return getString2(customerServiceKey(key));
    }

    /**
     * Accepts the token-info shape of a login response. A null argument or a missing URL map
     * stores nothing. Each URL is written only when non-empty, so an earlier stored value survives
     * an empty field.
     */
    public static void saveEntryUrl(LoginEnvelope.LoginTokenInfo loginTokenInfo) {
        if (null != loginTokenInfo && null != loginTokenInfo.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(loginTokenInfo.webUrlMapEnvelope.entryUrl)) {
                putString2("web_entry_url", loginTokenInfo.webUrlMapEnvelope.entryUrl);
            }
        }
        saveWalletUrl(loginTokenInfo);
        saveWalletUrl(loginTokenInfo);
        saveVipUrl(loginTokenInfo);
        saveCouponUrl(loginTokenInfo);
        saveGiftUrl(loginTokenInfo);
    }

    /**
     * Same flow for the full login envelope, which carries its own URL map.
     */
    public static void saveEntryUrl(LoginEnvelope envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.entryUrl)) {
                putString2("web_entry_url", envelope.webUrlMapEnvelope.entryUrl);
            }
        }
        saveWalletUrl(envelope);
        saveVipUrl(envelope);
        saveCouponUrl(envelope);
        saveGiftUrl(envelope);
    }

    /**
     * A stored entry URL wins. Only when it is null or empty does this call SdkEnvironment.check()
     * and return the built-in default, so the result is never empty.
     */
    public static String getEntryUrl() {
        String v = getString2("web_entry_url");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        SdkEnvironment.check();
        return "https://sdk.webapp.example/";
    }

    /**
     * Each save overload pair reads the same field from either response shape and writes the same
     * key. Whichever response last arrives with a non-empty value decides the stored URL.
     */
    public static void saveWalletUrl(LoginEnvelope.LoginTokenInfo envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.walletUrl)) {
                putString2("web_wallet_url", envelope.webUrlMapEnvelope.walletUrl);
            }
        }
    }

    public static void saveWalletUrl(LoginEnvelope envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.walletUrl)) {
                putString2("web_wallet_url", envelope.webUrlMapEnvelope.walletUrl);
            }
        }
    }

    /**
     * Same stored-or-default rule as getEntryUrl.
     */
    public static String getWalletUrl() {
        String v = getString2("web_wallet_url");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        SdkEnvironment.check();
        return "https://sdk.webapp.example/#/sdk/wallet";
    }

    public static void saveVipUrl(LoginEnvelope.LoginTokenInfo envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.vipUrl)) {
                putString2("web_vip_url", envelope.webUrlMapEnvelope.vipUrl);
            }
        }
    }

    public static void saveVipUrl(LoginEnvelope envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.vipUrl)) {
                putString2("web_vip_url", envelope.webUrlMapEnvelope.vipUrl);
            }
        }
    }

    public static void saveCouponUrl(LoginEnvelope.LoginTokenInfo envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.couponUrl)) {
                putString2("web_coupon_url", envelope.webUrlMapEnvelope.couponUrl);
            }
        }
    }

    public static void saveCouponUrl(LoginEnvelope envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.couponUrl)) {
                putString2("web_coupon_url", envelope.webUrlMapEnvelope.couponUrl);
            }
        }
    }

    /**
     * Same stored-or-default rule as getEntryUrl.
     */
    public static String getCouponUrl() {
        String v = getString2("web_coupon_url");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        SdkEnvironment.check();
        return "https://sdktest.webapp.example/#/sdk/coupon";
    }

    public static void saveGiftUrl(LoginEnvelope.LoginTokenInfo envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.giftUrl)) {
                putString2("web_gift_url", envelope.webUrlMapEnvelope.giftUrl);
            }
        }
    }

    public static void saveGiftUrl(LoginEnvelope envelope) {
        if (null != envelope && null != envelope.webUrlMapEnvelope) {
            if (!TextUtils.isEmpty(envelope.webUrlMapEnvelope.giftUrl)) {
                putString2("web_gift_url", envelope.webUrlMapEnvelope.giftUrl);
            }
        }
    }

    /**
     * Same stored-or-default rule as getEntryUrl.
     */
    public static String getGiftUrl() {
        String v = getString2("web_gift_url");
        if (!TextUtils.isEmpty(v)) {
            return v;
        }
        SdkEnvironment.check();
        return "https://sdktest.webapp.example/#/sdk/gift";
    }

    /**
     * Serializes the list with List.toString under a key that embeds the type number; for example,
     * a list of a and b becomes "[a, b]". A null list writes null, which removes the key. The
     * context is only checked for null, since storage comes from the application object. Any
     * exception is logged and swallowed.
     */
    public static void saveLoginShareAccounts(Context context, int type, List<String> result) {
        if (context == null) {
            return;
        }
        try {
            String key = "login_share_account_" + type;
            String value = result != null ? result.toString() : null;
            putString2(key, value);
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
    }

    /**
     * Reverses saveLoginShareAccounts. "[a, b]" loses its brackets to become "a, b", splits on
     * commas into "a" and " b", and each piece is trimmed. A missing value, or one of two
     * characters or fewer such as "[]" for an empty list, yields null rather than an empty list. A
     * null context or any thrown exception also yields null.
     */
    public static List<String> getLoginShareAccounts(Context context, int type) {
        if (context == null) {
            return null;
        }
        try {
            String key = "login_share_account_" + type;
            String val = getString2(key);
            if (val != null && val.length() > 2) {
                if (val.startsWith("[")) {
                    val = val.substring(1);
                }
                if (val.endsWith("]")) {
                    val = val.substring(0, val.length() - 1);
                }
                String[] vals = val.split(",");
                List<String> result = null;
                if (vals.length > 0) {
                    result = new ArrayList<>(vals.length);
                    for (String s : vals) {
                        result.add(s.trim());
                    }
                }
                return result;
            }
        } catch (Throwable throwable) {
            Logger.error(throwable);
        }
        return null;
    }

    private static String uploadIntervalKey(String tag) {
        return "upload_online_time_interval_long__" + tag;
    }

    /**
     * Double underscores join the parts; for example, tag "a" and in "b" give
     * "online_time_long__a__b".
     */
    private static String onlineTimeKey(String tag, String in) {
        return "online_time_long__" + tag + "__" + in;
    }

    private static String footerHelpKey(String key) {
        return "footer_help_info_" + key;
    }

    private static String customerServiceKey(String key) {
        return "customer_service_info_" + key;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * following read already sees the new value. Passing a null value removes the key.
     */
    private static void putString2(String key, String value) {
        //noinspection ConstantConditions
        MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Returns null when the key is absent. The boolean and long readers below default to false and
     * 0 the same way.
     */
    private static String getString2(String key) {
        //noinspection ConstantConditions
        return MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    private static void putBoolean2(String key, boolean value) {
        //noinspection ConstantConditions
        MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(key, value)
                .apply();

    }

    private static boolean getBoolean2(String key) {
        //noinspection ConstantConditions
        return MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    private static void putLong2(String key, long value) {
        //noinspection ConstantConditions
        MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .edit()
                .putLong(key, value)
                .apply();

    }

    private static long getLong2(String key) {
        //noinspection ConstantConditions
        return MuMuApiImpl.getApplication()
                .getSharedPreferences("netease_mumu_sdk__shared_preference_storage", Context.MODE_PRIVATE)
                .getLong(key, 0);
    }

    /**
     * Adds one to the stored count, starting from 0 when the key is absent.
     */
    private static void incrementBallLockTips() {
        long n = getLong2("ball_lock_tips");
        putLong2("ball_lock_tips", n + 1);
    }

    private static void incrementBallUnlockTips() {
        long n = getLong2("ball_unlock_tips");
        putLong2("ball_unlock_tips", n + 1);
    }

    /**
     * Returns true only while the counter is below 1, and returning true bumps the counter. The
     * first call returns true and stores 1, and every later call sees 1 and returns false.
     */
    public static boolean shouldShowBallLockTips() {
        long n = getLong2("ball_lock_tips");
        if (n < 1) {
            incrementBallLockTips();
            return true;
        }
        return false;
    }

    /**
     * Same one-time rule for the unlock tip, with its own counter, so the two tips are tracked
     * independently.
     */
    public static boolean shouldShowBallUnlockTips() {
        long n = getLong2("ball_unlock_tips");
        if (n < 1) {
            incrementBallUnlockTips();
            return true;
        }
        return false;
    }

}
