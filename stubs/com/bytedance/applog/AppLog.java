// Stand-in for the Toutiao AppLog attribution SDK (com.bytedance.applog): nothing is sent and no
// OAID is known. It keeps the user id, gives the device an id at init, and hands every event that
// the game report helper records to the added event observers.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    private static final List<IEventObserver> observers = new CopyOnWriteArrayList<>();
    private static IOaidObserver oaidObserver;
    private static InitConfig config;
    private static String did = "";
    private static String userUniqueId;
    private static boolean encryptAndCompress = true;

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        if (did.isEmpty()) {
            did = UUID.randomUUID().toString();
        }
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel);
    }

    /**
     * A random UUID made at the first init and held only in memory: "" before init and new in each
     * process, whereas the AppLog SDK's device id comes from its server registration.
     */
    public static String getDid() {
        return did;
    }

    public static void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void addEventObserver(IEventObserver observer) {
        observers.add(observer);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Records an event: every added observer receives it.
     */
    public static void onEventV3(String event, JSONObject params) {
        log("event " + event + " " + params);
        for (IEventObserver observer : observers) {
            observer.onEventV3(event, params);
        }
    }

    private static void log(String msg) {
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
