/*
 * Drives QxExtend.callFunctionWithParamsCallBack through a started game and checks each call's
 * visible effect. Depending on the call, that is a callback result, a toast, the
 * environment-switch dialog, or the privacy screen being started and then left.
 */
package com.evvanor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvanor.common.api.config.Constants;
import com.evvanor.common.model.CommonSdkClientConfigInfo;
import com.evvanor.common.service.secret.SecretActivity;
import com.ixvotec.connector.AppDriver;
import com.ixvotec.connector.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's extended calls, QxExtend.callFunctionWithParamsCallBack, as far as their code goes. */
@RunWith(AppDriver.FreshProcess.class)
public class QxExtendTest {

    @Test
    public void theGamesExtendedCalls() {
        AppDriver app = AppDriver.startGame();
        GameActivity game = app.game();
        QxExtend extend = QxExtend.getInstance();
        List<String> got = new ArrayList<>();
        // Records each result as a string in call order, so one list check covers both calls.
        QxExtend.ExtendCallBack callBack = new QxExtend.ExtendCallBack() {
            @Override
            public void onSuccess(Object... infos) {
                got.add("ok");
            }

            @Override
            public void onFailed(Object... infos) {
                // infos[0] carries the failure message; this callback assumes at least one
                // argument.
                got.add("failed " + infos[0]);
            }
        };
        extend.callFunctionWithParamsCallBack(game, extend.USER_AGREEMENT, callBack); // agreed at the start
        extend.callFunctionWithParamsCallBack(game, extend.REAL_NAME_REGISTER, callBack); // not offered here
        assertEquals(Arrays.asList("ok", "failed 此渠道不支持功能"), got);

        extend.callFunctionWithParamsCallBack(game, extend.OpenCustomerServiceMiniProgram, callBack);
        assertEquals("请先上报角色登录信息", ShadowToast.getTextOfLatestToast()); // no role reported yet

        extend.callFunctionWithParamsCallBack(game, extend.SWITCH_PARAMS_DEBUG, callBack);
        // Polls for the dialog's title text, up to the 5000 bound, before tapping.
        assertTrue(app.runUntil(() -> app.texts().contains("切换环境"), 5000));
        assertTrue(app.tap("测试环境") && app.tap("确定"));
        app.run(300);
        assertEquals("已更改参数，重新打开程序生效", ShadowToast.getTextOfLatestToast());
        // Choosing the test environment must set both the config instance and the static Constants
        // flag.
        assertTrue(CommonSdkClientConfigInfo.getInstance().isTestEnvironment() && Constants.BASIC_URL_ENVIR_TEST);

        // The start count before the call. At least two more starts are expected, and the first
        // must be SecretActivity.
        int before = app.started.size();
        extend.callFunctionWithParamsCallBack(game, extend.SHOW_PRIVACY, callBack); // agreed already: back to the game
        assertTrue(app.runUntil(() -> app.started.size() >= before + 2 && app.top() == game, 5000));
        assertEquals(SecretActivity.class.getName(), app.started.get(before).getComponent().getClassName());
    }
}
