/*
 * Wraps one private SharedPreferences file for ad event data, with string get and put, maps stored
 * as JSON strings, key removal, clearing and key listing, plus a lazily created fixed thread pool
 * for background work. Every preferences access in this class takes the same static lock, so its
 * reads and edits from different threads run one at a time, while writes use apply() and reach
 * disk asynchronously. A map is kept as one JSON object string under a key chosen by the caller
 * and rebuilt by loadMap through toMap. The pool exists only after initThreadPool, and submitTask
 * does nothing before that.
 */
package com.evvanor.common.service.advert.impl;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdvertEventUtil 是一个工具类，用于在 Android 应用程序中管理 SharedPreferences。
 * 它提供了一组静态方法来方便地存储和检索数据。
 *
 * 使用 AdvertEventUtil 可以在 deleteKey 方法中删除一个键，在 clearSharedPreferences 方法中清除所有键值对，
 * 并在 getAllKeys 方法中获取所有键的列表。
 */
public class AdvertEventUtil {

    // SharedPreferences 文件的名称
    private static final String PREF_NAME = "qx_advert_event_shared_preferences";

    // 用于加锁的锁对象
    private static final Object mLock = new Object();

    // 用于异步执行任务的线程池
    private static ExecutorService mExecutorService;

    // 名称键常量
    private static final String KEY_NAME = "name";


    // 存储一个字符串值到 SharedPreferences 中
    public static void putStringValue(Context context, String key, String value) {
        //  获取应用程序的SharedPreferences文件,并使用context.getSharedPreferences()方法获取指定名称的SharedPreferences文件。
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // 获取锁对象，以确保在同一时间只有一个线程可以访问 SharedPreferences 文件。
        synchronized (mLock) {
            // 使用 sharedPreferences.edit() 方法获取 Editor 对象，通过 putString 方法存储键值对。
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, value);
            // 最后通过 editor.apply() 方法将数据保存到 SharedPreferences 中。
            editor.apply();
        }
    }


    // 获取存储在 SharedPreferences 中的字符串值
    public static String getStringValue(Context context, String key, String defaultValue) {
        //获取应用程序的SharedPreferences文件,并使用context.getSharedPreferences()方法获取指定名称的SharedPreferences文件。
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // 通过 sharedPreferences.getString(key, defaultValue) 方法获取存储的字符串值，
            // 如果不存在，则返回指定的默认值。
            return sharedPreferences.getString(key, defaultValue);
        }
    }


    /**
     * Stores the whole map as one JSON object string under keyName, replacing any earlier value
     * there; for example {a=1} is saved as {"a":"1"}.
     */
    public static void saveMap(Context context, String keyName, Map<String, String> map) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            JSONObject jsonMap = new JSONObject(map);
            String jsonString = jsonMap.toString();
            editor.putString(keyName, jsonString);
            editor.apply();
        }
    }

    /**
     * Returns a new, modifiable HashMap that stays empty when the key is missing, holds an empty
     * string, or holds text that is not a JSON object; parse errors are only printed.
     */
    public static Map<String, String> loadMap(Context context, String keyName) {
        Map<String, String> map = new HashMap<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            String jsonString = sharedPreferences.getString(keyName, "");
            // The empty default passed to getString makes a missing key skip parsing.
            if (!jsonString.isEmpty()) {
                try {
                    JSONObject jsonMap = new JSONObject(jsonString);
                    map = toMap(jsonMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return map;
        }
    }

    /**
     * Copies every top-level name and its value into a HashMap; getString yields the string form
     * of non-string values such as numbers, and names() is null for an empty object, which gives
     * an empty map.
     */
    private static Map<String, String> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, String> map = new HashMap<>();
        JSONArray keys = jsonObject.names();
        if (keys != null) {
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        }
        return map;
    }


    // 删除存储在 SharedPreferences 中的某个键值对
    public static void deleteKey(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // 通过 editor.remove(key) 方法删除指定的键值对。
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    // 清除 SharedPreferences 文件中的所有数据
    public static void clearSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();
        }
    }


    // 获取 SharedPreferences 文件中的所有键
    public static List<String> getAllKeys(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        synchronized (mLock) {
            // getAll returns every entry of the file; only the keys are copied into a new list, so
            // changing the list does not change the preferences.
            Map<String, ?> all = sharedPreferences.getAll();
            List<String> keys = new ArrayList<>();
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                keys.add(entry.getKey());
            }
            return keys;
        }
    }


    /**
     * 初始化自定义线程池
     */
    public synchronized static void initThreadPool() {
        // Creates the five-thread pool once; later calls keep the existing pool, and because this
        // method and submitTask are both synchronized on the class they cannot interleave.
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
    }

    /**
     * 接受一个 Runnable 对象作为参数，并将该 Runnable 提交给线程池进行异步执行。
     *
     * @param runnable 要执行的任务
     */
    public synchronized static void submitTask(Runnable runnable) {
        // A task submitted before initThreadPool is neither run nor queued.
        if (mExecutorService != null) {
            mExecutorService.submit(runnable);
        }
    }

}
