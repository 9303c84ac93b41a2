/*
 * Collects game analytics events on one background HandlerThread, saves each through
 * GameEventCache under the configured game id, and asks WorkService to schedule an upload for that
 * id. A single GameEventRecorder is held in a static field and handed out as the GameEventTracker.
 * start2 must run first: it creates the thread and handler, and without a handler every posted
 * task is silently dropped. Common parameters are written and read only inside posted tasks, so
 * every access to that map happens on the worker thread, where each event is merged with them.
 */
package com.obbedex.services.external.hex;

import android.os.Handler;
import android.os.HandlerThread;

import com.obbedex.services.activity.WorkService;

import java.util.HashMap;

import org.json.JSONObject;

public class GameEventHub {

    /**
     * Created once when the class loads; every caller of getTracker shares this instance and its
     * state.
     */
    private static final GameEventTracker tracker = new GameEventRecorder();

    public static GameEventTracker getTracker() {
        return tracker;
    }

    /**
     * 游戏事件接口
     */
    public interface GameEventTracker {

        /**
         * 设置游戏初始化信息
         */
        void start2(GameEventConfig config);

        void stop();

        /**
         * 记录事件
         *
         * @param eventName 事件名称
         */
        void trackEvent(String eventName);

        /**
         * 设置全局参数
         *
         * @param key   参数名称
         * @param value 参数值
         */
        void putParam(String key, String value);

        /**
         * 带参数记录事件
         *
         * @param eventName 事件名称
         * @param params    参数
         */
        void trackEventWithParams(String eventName, HashMap<String, Object> params);

        /**
         * 按照固定格式记录自定义数据
         */
        void trackEventWithExtras(HashMap<String, Object> extras);

        /**
         * 开启关闭测试环境
         *
         * @param debug 是否开启测试环境
         */
        void setDebugMode(boolean debug);
    }

    /**
     * 游戏事件初始化配置
     */
    public static final class GameEventConfig {
        public boolean debug;
        /**
         * Passed to GameEventCache.save and to the upload scheduling for every tracked event.
         */
        public String gameId;
        public String project;
        public String appId;
        public String udid;
        public String channel;
        public String sdkVersion;
        /**
         * When true, setConfig leaves out app_ver, os_name, os_ver and device_model; keys added by
         * an earlier config stay in the map.
         */
        public boolean skipDeviceInfo;
    }

    public static class GameEventRecorder implements GameEventTracker {
        private volatile boolean running = false;
        private volatile boolean debug = false;
        private HandlerThread thread;
        private Handler handler;
        private GameEventConfig config;

        /**
         * Parameters merged into every event; touched only by tasks running on the worker thread.
         */
        private HashMap<String, Object> commonParams = new HashMap<>(11);

        /**
         * Reads the handler once into a local so a concurrent stop cannot null it between the
         * check and the post; with no handler the task is discarded.
         */
        private void post(Runnable r) {
            Handler current = this.handler;
            if (current != null) {
                current.post(r);
            }
        }

        @Override
        public void stop() {
            running = false;
            if (thread != null) {
                // quit() ends the looper without running messages still queued, so events posted
                // but not yet saved are lost.
                thread.quit();
                thread = null;
            }
            if (handler != null) {
                handler = null;
            }
        }

        @Override
        public void start2(GameEventConfig config) {
            // A running recorder keeps its thread and only takes the new config; otherwise a fresh
            // thread is built, so start2 also restarts after stop.
            if (running && thread != null) {
                setConfig(config);
                return;
            }
            thread = new HandlerThread("mumu_sdk_game_event");
            thread.start();
            running = true;
            handler = new Handler(thread.getLooper());
            setConfig(config);
        }

        @Override
        public void trackEvent(final String eventName) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Copies the common parameters so the per-event type and logtime never end up
                    // in the shared map; they also overwrite any common key of the same name.
                    HashMap<String, Object> data = new HashMap<>(commonParams);

                    data.put("type", eventName);
                    // Seconds since the epoch, truncated: 12345678 ms becomes 12345.
                    data.put("logtime", System.currentTimeMillis() / 1000);
                    if (debug) {
                        Logger.debug(new Object[]{"game event:" + eventName + ">>" + new JSONObject(data).toString()});
                    }
                    new GameEventCache()
                            .fromData(data)
                            .save(config.gameId);
                }
            });
            // Upload is scheduled right away, possibly before the posted save has run; nothing is
            // scheduled if start2 was never called, because config is null.
            if (config != null) {
                WorkService.scheduleGameEventUpload(MuMuApiImpl.getApplication(), config.gameId);
            }
        }

        @Override
        public void putParam(final String key, final String value) {
            post(new Runnable() {
                @Override
                public void run() {
                    commonParams.put(key, value);
                }
            });
        }

        @Override
        public void trackEventWithParams(final String eventName, final HashMap<String, Object> params) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Writes into the caller's map, so it should not be reused after the call;
                    // common values replace caller values under the same key, then type and
                    // logtime replace both.
                    params.putAll(commonParams);
                    params.put("type", eventName);
                    params.put("logtime", System.currentTimeMillis() / 1000);
                    Logger.info("game-event:" + eventName + ">>" + new JSONObject(params));
                    new GameEventCache()
                            .fromData(params)
                            .save(config.gameId);
                }
            });
            if (config != null) {
                WorkService.scheduleGameEventUpload(MuMuApiImpl.getApplication(), config.gameId);
            }
        }

        @Override
        public void trackEventWithExtras(final HashMap<String, Object> extras) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Same merge as trackEventWithParams, but no type key is added here; the event
                    // holds only what extras and the common parameters supply, plus logtime.
                    extras.putAll(commonParams);
                    extras.put("logtime", System.currentTimeMillis() / 1000);
                    Logger.info("game-event:" + new JSONObject(extras));
                    new GameEventCache()
                            .fromData(extras)
                            .save(config.gameId);
                }
            });
            if (config != null) {
                WorkService.scheduleGameEventUpload(MuMuApiImpl.getApplication(), config.gameId);
            }
        }

        @Override
        public void setDebugMode(final boolean debug) {
            // Set on the calling thread so trackEvent's logging switches at once; the source
            // parameter changes only when the posted task runs, and not at all once stopped.
            this.debug = debug;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!running) {
                        return;
                    }
                    commonParams.put("source", GameEventRecorder.this.debug ? "debug" : "release");
                }
            });
        }

        public void setConfig(final GameEventConfig config) {
            // Both fields are set immediately, but the map is filled later on the worker; that
            // task reads this.config at run time, so after two quick calls both tasks use the
            // newer config's values.
            this.config = config;
            this.debug = config.debug;
            post(new Runnable() {
                @Override
                public void run() {
                    commonParams.put("project", GameEventRecorder.this.config.project);
                    commonParams.put("app_id", GameEventRecorder.this.config.appId);
                    commonParams.put("source", GameEventRecorder.this.debug ? "debug" : "release");
                    commonParams.put("udid", GameEventRecorder.this.config.udid);
                    commonParams.put("sdk_channel", GameEventRecorder.this.config.channel);
                    commonParams.put("sdk_ver", GameEventRecorder.this.config.sdkVersion);
                    // Player info is merged after the SDK keys and may replace them; the device
                    // keys below then replace any same-named player info keys.
                    HashMap<String, Object> playerinfo = DeviceInfo.getPlayerInfoMap();
                    if (playerinfo != null && playerinfo.size() > 0) {
                        commonParams.putAll(playerinfo);
                    }

                    // Uses the config passed to this call, not the field, so each queued task
                    // applies its own skip flag.
                    if (!config.skipDeviceInfo) {
                        commonParams.put("app_ver", DeviceInfo.getAppVersion());
                        commonParams.put("os_name", DeviceInfo.getPlatform());
                        commonParams.put("os_ver", DeviceInfo.getOsVersion());
                        commonParams.put("device_model", DeviceInfo.getDeviceModel());
                    }
                }
            });
        }
    }
}
