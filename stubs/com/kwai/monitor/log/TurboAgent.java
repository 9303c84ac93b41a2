// Stand-in for the Kuaishou attribution SDK (com.kwai.monitor.log): events are not sent anywhere.
package com.kwai.monitor.log;

public class TurboAgent {
    private static TurboConfig config;

    public static void init(TurboConfig turboConfig) {
        config = turboConfig;
    }

    public static void onAppActive() {
    }

    public static void onRegister() {
    }

    public static void onPageResume() {
    }

    public static void onPagePause() {
    }

    public static void onGameCreateRole(String roleName) {
    }

    public static void onGameUpgradeRole(int level) {
    }

    public static void onPay(int amount) {
    }
}
