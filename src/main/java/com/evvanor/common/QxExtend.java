/*
 * Dispatches optional, channel-specific feature requests by integer id through a lazily created
 * singleton. callFunctionWithParamsCallBack routes ids 1, 2, 3 and 201 to SDKManager and answers
 * any other id with onFailed. For the privacy and user-agreement cases it turns SDKManager's
 * Callback1 into ExtendCallBack.onSuccess. The ids are instance fields, not static ones, so
 * callers read them through getInstance().
 */
package com.evvanor.common;

import android.app.Activity;

import com.evvanor.common.service.SDKManager;
import com.evvanor.utils.callback.Callback1;

public class QxExtend {

    private static QxExtend qxExtend;

    private QxExtend() {
    }

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static QxExtend getInstance() {
        if (qxExtend == null) {
            qxExtend = new QxExtend();
        }
        return qxExtend;
    }

    /**
     * Receives the results of callFunctionWithParamsCallBack; in the dispatch below, onSuccess is
     * sent with no arguments and onFailed with a single message string.
     */
    public interface ExtendCallBack {
        void onSuccess(Object... infos);

        void onFailed(Object... infos);
    }

    /**
     * 此处定义功能ID
     */
    public final int UNDEFIEND = 0;
    /**
     * 切换参数 DEBUG 环境
     */

    public final int SWITCH_PARAMS_DEBUG = 1;

    /**
     * 弹出隐私协议
     */
    public final int SHOW_PRIVACY = 2;

    /**
     * 弹出用户协议
     */
    public final int USER_AGREEMENT = 3;

    /**
     * 此处定义功能自增ID
     */
    public final int ENTER_BBS = 101; //进入论坛
    public final int ENTER_PLATFORM = 102; //进入平台
    public final int SHOW_TOOLBAR = 103; //显示工具栏
    public final int HIDE_TOOLBAR = 104; //隐藏工具栏
    public final int REAL_NAME_REGISTER = 105; //实名注册
    public final int ANTI_ADDICTION_QUERY = 106; //防沉迷时长查询
    public final int SWITCH_ACCOUNT = 107; //切换账户
    public final int SHARE = 108; //分享
    public final int CUSTOM = 109; //自定义
    public final int SPLASH = 120; //类似启动

    /**
     * 以下自定义功能实例
     */
    //恢复Webview的JS执行
    public final int WEBJS_ONRESUME_TIMERS = 200;
    public final int OpenCustomerServiceMiniProgram = 201;//打开客服小程序

    /**
     * 功能支持的渠道请参考此处实现
     */
    public boolean isFunctionSupported(int functionId) {
        // Returns false for every functionId.
        return false;
    }

    /**
     * 带异步回调的扩展功能调用
     */
    public void callFunctionWithParamsCallBack(Activity activity, int functionId, ExtendCallBack callBack, Object... infos) {
        // Example: ENTER_BBS (101) matches no branch, so a non-null callBack gets onFailed; ids 1
        // and 201 never invoke callBack, and a null callBack is skipped in every branch.
        if (functionId == SWITCH_PARAMS_DEBUG) {
            SDKManager.getInstance().go2SwitchEnvironment(activity);
        } else if (functionId == SHOW_PRIVACY) {
            SDKManager.getInstance().showPrivacy(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        } else if (functionId == USER_AGREEMENT) {
            SDKManager.getInstance().userAgreement(activity, new Callback1() {
                @Override
                public void onCallBack(Object o) {
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                }
            });
        } else if (functionId == OpenCustomerServiceMiniProgram) {
            SDKManager.getInstance().openCustomerServiceMiniProgram(activity);
        } else if (callBack != null) {
            callBack.onFailed("此渠道不支持功能");
        }
    }
}
