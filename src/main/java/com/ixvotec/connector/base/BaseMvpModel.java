/*
 * Base model that holds an Android Context between onCreate and onDestroy; subclasses read it
 * through getContext, which returns null before onCreate and again after onDestroy.
 */
package com.ixvotec.connector.base;

import android.content.Context;

/**
 * 该类封装MVP模式中的M层
 */
public class BaseMvpModel {
    private Context context = null;

    /**
     * 获取当前Model持有的Context
     * @return
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 持有Context初始化
     * @param context
     */
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * 销毁Model
     * 释放持有的Context引用,防止内存泄漏
     */
    public void onDestroy() {
        this.context = null;
    }
}
