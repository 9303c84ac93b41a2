/*
 * Reports client feature switches held in the clientFeature map of the MuMuApiImpl singleton: each
 * method looks up one key on every call and returns true only when the value is exactly the string
 * "1".
 */
package com.obbedex.services.external.hex;

public class ClientFeatureFlags {

    public static boolean isGameWebviewReuseDisabled() {
        // equals is called on the literal, so a missing key or null value gives false instead of
        // throwing, and values such as "true" or "0" also give false.
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_game_webview_reuse"));
    }

    public static boolean isIdRegistrationDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_id_registration"));
    }

    public static boolean isLifecycleViewDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_lifecycle_view"));
    }

    public static boolean isLoginCloseDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_login_close"));
    }

    public static boolean isSwitchAccountDisabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_switch_account"));
    }

    public static boolean isWebviewPreloadV2Disabled() {
        return "1".equals(MuMuApiImpl.getInstance().clientFeature().get("disable_webview_preload_v2"));
    }
}
