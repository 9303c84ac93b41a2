package com.ixvotec.connector.base;

import android.app.Activity;

/**
 * @Title: BaseActivity
 * @Description:
 * Activity基类
 */

public abstract class BaseActivity extends Activity {
    /**
     * 如果需要Activity的基类统一处理一些逻辑请在此实现
     * 例如统计上报、Activity栈等和生命周期统一的数据操作
     */

}
