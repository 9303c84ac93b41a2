/*
 * Singleton facade over MuMuApiInterface: every interface call is forwarded unchanged to the
 * MuMuApiImpl instance captured in the private constructor, so callers depend only on the
 * interface. Both init overloads first call R.prepare with the activity and ignore
 * NoClassDefFoundError, so init goes on when that class cannot be loaded. A separate static helper
 * stores a channel string in its own preferences file, outside the delegate.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.activity.R;
import com.obbedex.services.external.hex.CallbackManager;
import com.obbedex.services.external.hex.MuMuApiImpl;

import java.util.HashMap;
import java.util.Map;

public class MuMuApi implements MuMuApiInterface {
    public static final String VERSION = "3.2.36.2025030407(741) #7943e45e";

    /**
     * Fixed at construction, and all interface methods go through it. If MuMuApiImpl.getInstance
     * gave null, every forwarded call would throw NullPointerException.
     */
    private MuMuApiInterface mMuMuApi;

    private static MuMuApi sMuMuApi;

    private MuMuApi() {
        mMuMuApi = MuMuApiImpl.getInstance();
    }

    /**
     * 获取单例
     */
    public static MuMuApi getInstance() {
        // Every call takes the class lock, so the first caller builds the instance and all later
        // callers get the same one.
        synchronized (MuMuApi.class) {
            if (sMuMuApi == null) {
                synchronized (MuMuApi.class) {
                    if (sMuMuApi == null) {
                        sMuMuApi = new MuMuApi();
                    }
                }
            }
        }
        return sMuMuApi;
    }

    /**
     * Writes the channel under key yofun_mumu_channel in the yofun_sp preferences with apply(), so
     * the disk write happens in the background. Nothing catches here, so a null context throws to
     * the caller.
     */
    public static void setYofunChannel(Context context,String channel) {
        SharedPreferences sp = context.getSharedPreferences("yofun_sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor read = sp.edit();
        read.putString("yofun_mumu_channel",channel).apply();
    }

    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        mMuMuApi.setDebugMode(debugMode);
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        mMuMuApi.setAllowWebViewPreload(allow);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        mMuMuApi.setMuMuGlobalEventCallback(callback);
    }

    @Override
    public CallbackManager getHandler() {
        return mMuMuApi.getHandler();
    }

    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        try {
            // Runs before the delegate's init. If R cannot be loaded, the error is swallowed and
            // init still proceeds.
            R.prepare(activity);
        } catch (NoClassDefFoundError e) {
        }
        mMuMuApi.init(activity, callback);
    }

    @Override
    public void init(Activity activity, String appId, String channel, boolean isLandscape, MuMuInitCallback callback) {
        try {
            // Same guard as the two-argument init, so both paths prepare R before the delegate
            // runs.
            R.prepare(activity);
        } catch (NoClassDefFoundError e) {
        }
        mMuMuApi.init(activity, appId, channel, isLandscape, callback);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, long roleLevel, String roleName, String vipLevel, String guildName, String extraInfo, long regTimestamp, long lastGameTimestamp, long levelUpTimestamp) {
        // All values pass straight through, with no checks and no unit changes to the three
        // timestamps.
        mMuMuApi.uploadGameEvent(activity, eventType, serverId, roleId, roleLevel, roleName, vipLevel, guildName, extraInfo, regTimestamp, lastGameTimestamp, levelUpTimestamp);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String serverId, String roleId, String roleName, String roleLevelUpTime, String extraInfo) {
        mMuMuApi.uploadGameEvent(activity, eventType, serverId, roleId, roleName, roleLevelUpTime, extraInfo);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> params) {
        mMuMuApi.uploadGameEvent(activity, params);
    }

    @Override
    public void splash(Activity activity) {
        mMuMuApi.splash(activity);
    }

    @Override
    public void login(Activity activity, MuMuLoginCallback callback) {
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }

    @Override
    public Map<String, String> clientFeature() {
        return mMuMuApi.clientFeature();
    }

    @Override
    public void pay(Activity activity, String orderId, String productId, String productName, String productPrice, String serverNum, String serverId, String roleId, String roleName, MuMuPayCallback callback) {
        // Passes all ten arguments in the order received. The outcome comes back through the
        // MuMuPayCallback codes.
        mMuMuApi.pay(activity, orderId, productId, productName, productPrice, serverNum, serverId, roleId, roleName, callback);
    }

    @Override
    public void quit(Activity activity, MuMuQuitCallback callback) {
        // The callback lets the caller confirm or cancel leaving. exit below takes no callback.
        mMuMuApi.quit(activity, callback);
    }

    @Override
    public void exit() {
        mMuMuApi.exit();
    }
}
