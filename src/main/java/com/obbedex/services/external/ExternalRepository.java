/*
 * Keeps one flag, whether the pre-release test service is on, in a private SharedPreferences file,
 * with static methods to read and write it and a lazily built singleton. The reader falls back to
 * the application context from MuMuApiImpl when given null, logs which branch it took and the
 * result, and turns any exception into false. The writer applies the change in the background and
 * logs a failure instead of throwing.
 */
package com.obbedex.services.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;

public class ExternalRepository {
    /**
     * Volatile, so the double-checked lock in getInstances hands other threads a fully built
     * object.
     */
    private static volatile ExternalRepository repository;
    private final static String SETTING_FILE = "mumu_sdk_setting";
    private final static String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";

    private ExternalRepository() {
    }

    /**
     * The outer null test skips the lock once the instance exists. The inner test stops two
     * threads that both saw null from each building one.
     */
    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    /**
     * 是否启用预发布测试环境
     */

    public static boolean isUsingPreReleaseService(Context context) {
        try {
            Context appContext = null;
            if (context == null) {
                Logger.info("isUsingPreReleaseService :context == null");
                // With a null context the application held by MuMuApiImpl is used. If that is null
                // too, the call below throws and the catch returns false.
                appContext = MuMuApiImpl.getApplication();
            } else {
                Logger.info("isUsingPreReleaseService :context != null");
                appContext = context;
            }
            SharedPreferences sharedPreferences = appContext.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            // A missing key defaults to false, so the test service stays off until it is set.
            boolean flag = sharedPreferences.getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            Logger.info("isUsingPreReleaseService return :" + flag);
            return flag;
        } catch (Exception e) {
            Logger.error("isUsingPreReleaseService:" + e.getMessage());
        }
        return false;
    }

    /**
     * 设置是否启动预发布测试环境
     */
    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        try {
            // Unlike the reader, there is no fallback here. A null context throws, and the error
            // is only logged, so nothing is stored.
            SharedPreferences.Editor editor = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit();
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after sees the new value.
            editor.putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            Logger.info("setPreReleaseServiceEnable:  flag = " + flag);
        } catch (Exception e) {
            Logger.error("setPreReleaseServiceEnable:" + e.getMessage());
        }
    }

}
