package com.evvanor.channel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Activity生命周期接口（封装所有需要被Activity核心的类回调的接口：解决一些平台（比如创建、开关、销毁等生命周期回调）
 */
public interface IActivityAdapter {
    /**
     * Called with the base Context while the application starts, before any Activity exists.
     */
    void onApplicationInit(Context base);

    /**
     * onCreate()方法
     * 可用于平台初始化，比如有些平台需要在onCreate时调用初始化方法；
     *
     * @param activity 主activity
     */
    void onCreate(Activity activity);


    /**
     * onStart()方法
     * 可用于平台初始化，比如有些平台需要在onStart时调用初始化方法；
     *
     * @param activity 主activity
     */
    void onStart(Activity activity);

    /**
     * onResume()方法
     * 可用于平台初始化，比如有些平台需要在onResume时调用初始化方法；
     *
     * @param activity 主activity
     */
    void onResume(Activity activity);

    /**
     * onDestroy()方法
     *
     * @param activity 主activity
     */
    void onDestroy(Activity activity);

    /**
     * onStop()方法
     *
     * @param activity 主activity
     */
    void onStop(Activity activity);

    /**
     * onRestart()方法
     *
     * @param activity 主activity
     */
    @SuppressWarnings("unused")
    void onRestart(Activity activity);

    /**
     * onPause()方法
     * 可用于平台初始化，比如有些平台需要在onPause时调用初始化方法；
     *
     * @param activity 主activity
     */
    void onPause(Activity activity);

    /**
     * onActivityResult()方法
     * 回调（比如相关的结果检查）
     *
     * @param activity   主activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        返回的intent对象
     */
    void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data);


    /**
     * Lets the implementation supply its own class loader in place of the Activity's.
     */
    ClassLoader getClassLoader();

    /**
     * onNewIntent()方法
     * 可用于平台初始化，比如有些平台需要在onNewIntent时调用初始化方法；
     *
     * @param intent 传递的intent
     */
    void onNewIntent(Intent intent);

    /**
     * 配置文件改变
     *
     * @param newConfig 新的配置
     */
    void onConfigurationChanged(Configuration newConfig);


    /**
     * Lets the implementation supply the Resources object the Activity uses.
     */
    Resources getResources();

    /**
     * 窗口焦点变化
     *
     * @param hasFocus 是否有焦点
     */
    void onWindowFocusChanged(boolean hasFocus);


    /**
     * 权限验证
     *
     * @param requestCode  权限验证码
     * @param permissions  权限
     * @param grantResults 结果
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Activity launches go through the adapter, so an implementation can intercept or redirect
     * them.
     */
    void startActivity(Intent intent);

    /**
     * The second argument is the request code that later comes back through onActivityResult.
     */
    void startActivityForResult(Intent intent, int no);

}
