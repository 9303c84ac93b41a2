/*
 * Loads the hub's start-up config and caches it for the rest of the process. initialize sends a
 * GET to the config URL; on success apply stores the channel id and key in preferences, sets the
 * network sign key and copies the feature flags, and only then does the callback run. prepare
 * answers from the cached result when there is one, and ensureReady turns the outcome into a
 * single pass or fail code. Only a valid result is cached, so a failed or empty fetch is retried
 * on the next call, and calls made before the first reply each send their own request.
 */
package com.netease.yofun.hub;

import android.content.Context;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubCode;
import com.netease.yofun.external.HubFeature;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.data.ClientFeatureResponse;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Get;
import com.netease.yofun.network.request.Success;

import java.util.Map;

/**
 * Fetches the hub's start-up config: the channel app id and key go to the preferences
 * netease_yofun_s_config (read by the channel wrapper's init), the app key signs the hub's
 * requests, and the client features go to Api.clientFeature().
 */
final class SdkInitializer {

    /**
     * Gets errCode 0 with a result that may still be invalid, or the transport's failure code with
     * a result whose id and key are both null.
     */
    interface InitCallback {
        void onResult(int errCode, String errMsg, InitResult result);
    }

    static final class InitResult {
        private final String appId;
        private final String appKey;

        InitResult(String appId, String appKey) {
            this.appId = appId;
            this.appKey = appKey;
        }

        /**
         * The config names the channel app id and key.
         */
        boolean isValid() {
            // Both must be non-empty; TextUtils.isEmpty treats null and "" alike, so the result
            // built on failure from new InitResult(null, null) is never valid.
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }
    }

    // The last valid config fetched, or null until one arrives.
    private static volatile InitResult sResult = null;

    private SdkInitializer() {
    }

    /**
     * Fetches the config; the callback runs on the main thread.
     */
    static void initialize(final InitCallback callback) {
        // The anonymous subclass sets mSuccess and mFail in an instance initializer, so both are
        // in place before send is called on it.
        new Get<ConfigResponse>(ServerUrl.getConfigUrl()) {
            {
                mSuccess = new Success<ConfigResponse>() {
                    @Override
                    public void onSuccess(ConfigResponse response) {
                        // apply writes the preferences and the sign key before validity is
                        // checked, so an empty id or key from the server is stored as well.
                        InitResult result = apply(response);
                        if (result.isValid()) {
                            // An invalid result is not cached, so the next prepare fetches again
                            // instead of reusing it.
                            sResult = result;
                        }
                        // Code 0 is passed even for an invalid result; ensureReady is what turns
                        // that case into EC_FAIL_ARGUMENT.
                        callback.onResult(0, "", result);
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String msg) {
                        // A failure always carries an invalid result, so a caller that ignores
                        // errCode still sees isValid return false.
                        callback.onResult(code, msg, new InitResult(null, null));
                    }
                };
            }
        }.send();
    }

    /**
     * Calls back with the valid config already fetched, or fetches it first.
     */
    static void prepare(InitCallback callback) {
        // The volatile field is read once into a local, so the null check and the callback see the
        // same value.
        InitResult result = sResult;
        if (null != result) {
            callback.onResult(0, "", result);
            return;
        }
        initialize(callback);
    }

    /**
     * OK at once when initialized is true (the delegate runs as a plugin with its own config);
     * otherwise the config must be fetched and valid.
     */
    static void ensureReady(boolean initialized, final UserRegistry.ResultCallback callback) {
        if (initialized) {
            callback.onResult(0, "");
            return;
        }
        prepare(new InitCallback() {
            @Override
            public void onResult(int errCode, String errMsg, InitResult result) {
                // Three outcomes: a transport error passes its own code and message through, a
                // reply with an empty id or key becomes EC_FAIL_ARGUMENT, and anything else gives
                // 0.
                if (errCode != 0) {
                    callback.onResult(errCode, errMsg);
                } else if (!result.isValid()) {
                    callback.onResult(HubCode.EC_FAIL_ARGUMENT, "invalid hub config");
                } else {
                    callback.onResult(0, "");
                }
            }
        });
    }

    private static InitResult apply(ConfigResponse response) {
        String appId = response.getAppId();
        String appKey = response.getAppKey();
        // The editor's apply updates the in-memory preferences at once and writes to disk later;
        // HubIdProvider.appId reads this same file and key.
        Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE)
                .edit()
                .putString("netease_yofun_s_app_id", appId)
                .putString("netease_yofun_s_app_key", appKey)
                .apply();
        // Every later hub request signs with this key, so an empty key in the config leaves
        // requests signed with an empty key.
        NetworkExecutor.getInstance().setSignKey(appKey);

        ClientFeatureResponse feature = response.getClientFeature();
        // Without a client feature section this step is skipped and no flag is written.
        if (null != feature) {
            Map<String, String> features = Api.getInstance().clientFeature();
            features.put(HubFeature.DISABLE_LOGIN_CLOSE, feature.getDisableLoginClose());
            features.put(HubFeature.DISABLE_SWITCH_ACCOUNT, feature.getDisableSwitchAccount());
            features.put(HubFeature.DISABLE_LIFECYCLE_VIEW, feature.getDisableLifecycleView());
            features.put(HubFeature.DISABLE_ID_REGISTRATION, feature.getDisableIdRegistration());
            features.put(HubFeature.DISABLE_WEBVIEW_PRELOAD_V2, feature.getDisableWebviewPreloadV2());
            features.put(HubFeature.DISABLE_GAMEACTIVITY_WEBVIEW_REUSE, feature.getDisableGameWebviewReuse());
        }
        return new InitResult(appId, appKey);
    }
}
