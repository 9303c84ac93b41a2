/*
 * Exercises SDKManager.showRealNameActivity end to end: the verification query decides whether
 * GowanRealNameActivity opens, the form checks its fields itself, then submits to StandInServer,
 * and the outcome reaches the caller's ExtendCallBack. The callback helper flattens each call into
 * a "success " or "failed " prefix plus the first info, which the tests cut off and parse as JSON
 * to read its code. An account that is already verified is answered without the form.
 */
package com.evvanor.common.service.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.evvanor.common.QxExtend;
import com.evvanor.common.service.SDKManager;
import com.evvanor.common.service.realname.impl.GowanRealNameActivity;
import com.ixvotec.connector.AppDriver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-name verification from SDKManager.showRealNameActivity, against the stand-in server: the
 * query, the form and its submission, with what the caller's callback gets.
 */
@RunWith(AppDriver.FreshProcess.class)
public class GowanRealNameActivityTest {

    @Test
    public void aLoggedInUserIsVerifiedOnceAfterTheServerRefusesAWrongIdNumber() throws Exception {
        AppDriver app = AppDriver.loginBySms("13800000021");
        List<String> results = new ArrayList<>();
        SDKManager.getInstance().showRealNameActivity(app.top(), callback(results));
        GowanRealNameActivity form = app.await(GowanRealNameActivity.class); // the query: not verified yet
        // The 17-digit number is one digit short, so the server refuses it and the form stays open
        // for another try.
        assertTrue(app.type("请输入真实姓名", "张三") && app.type("请输入身份证号", "11010119900307123")); // a digit short
        assertTrue(app.tap("提交"));
        // The refusal comes as a toast after the network round trip, so it is polled rather than
        // read at once.
        assertTrue(app.runUntil(() -> "姓名或身份证号有误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(form.isFinishing()); // the user may try again
        assertTrue(results.isEmpty());

        assertTrue(app.type("请输入身份证号", "110101199003071234"));
        // The second tap must send no second request; results staying at one below shows that.
        assertTrue(app.tap("提交") && app.tap("提交")); // a double tap sends one request
        assertTrue(app.runUntil(() -> form.isFinishing() && results.size() == 1, 10000));
        // An extra second, so that a late second callback would show up in the size check.
        app.run(1000);
        assertEquals(1, results.size());
        // Code 1 marks a fresh verification; code 0 further down means the account was already
        // verified.
        assertEquals(1, new JSONObject(results.get(0).substring("success ".length())).getInt("code"));

        SDKManager.getInstance().showRealNameActivity(app.top(), callback(results)); // asked again: verified
        assertTrue(app.runUntil(() -> results.size() == 2, 10000));
        assertEquals(0, new JSONObject(results.get(1).substring("success ".length())).getInt("code"));
        // Counts starts of the form over the whole test: only the first call opened it.
        assertEquals(1, app.started.stream().filter(i -> i.getComponent().getClassName()
                .equals(GowanRealNameActivity.class.getName())).count());
    }

    @Test
    public void theFormRefusesEmptyFieldsAndBackCancels() throws Exception {
        AppDriver app = AppDriver.launchGame();
        List<String> results = new ArrayList<>();
        SDKManager.getInstance().showRealNameActivity(app.top(), callback(results));
        GowanRealNameActivity form = app.await(GowanRealNameActivity.class); // the query: no user, not verified
        // An empty name is refused before any request, so the toast is already there without
        // waiting.
        assertTrue(app.tap("提交"));
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(app.type("请输入真实姓名", "张三") && app.tap("提交"));
        assertEquals("身份证号不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        // Back on the form is the cancel path: it finishes the form and reports through onFailed
        // with code -1.
        form.onBackPressed();
        assertTrue(form.isFinishing());
        assertEquals(1, results.size());
        JSONObject cancelled = new JSONObject(results.get(0).substring("failed ".length()));
        assertEquals(-1, cancelled.getInt("code"));
    }

    /**
     * Each callback appends one string, so results.size() counts the calls in order; only infos[0]
     * is recorded.
     */
    private static QxExtend.ExtendCallBack callback(List<String> results) {
        return new QxExtend.ExtendCallBack() {
            @Override
            public void onSuccess(Object... infos) {
                results.add("success " + infos[0]);
            }

            @Override
            public void onFailed(Object... infos) {
                results.add("failed " + infos[0]);
            }
        };
    }
}
