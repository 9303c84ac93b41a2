/*
 * Collects a real name and an ID number, submits them through ApiClient.realNameApply, and reports
 * the outcome to a callback supplied by the caller. RealNameRequest stores that callback in a
 * static field and starts the activity. The submit button validates both fields, sets submitting
 * and posts message 0 to handler, which runs the request on a new thread. A response with code 0
 * calls onSuccess and closes the page; any other code clears submitting on the UI thread and
 * toasts the server message. The back button calls onFailed, and resultSent lets only the first of
 * success or cancel reach the callback.
 */
package com.evvanor.common.service.realname.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evvanor.common.QxExtend;
import com.evvanor.common.api.ApiClient;
import com.evvanor.utils.futils.FLoggerUtil;
import com.evvanor.utils.httpdns.HttpsRequest;
import com.evvanor.utils.httpdns.ResultInfo;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class GowanRealNameActivity extends Activity {

    private EditText idnumEdit;
    private EditText realnameEdit;

    private Button submitBtn;

    /**
     * Stops repeat submissions while a request is outstanding. It is set by the click handler and
     * cleared only in the failure branch, because success finishes the page.
     */
    private boolean submitting;

    /**
     * Success and back both compareAndSet this from false to true. Whichever runs first delivers
     * its result, and the other returns without touching the callback.
     */
    private final AtomicBoolean resultSent = new AtomicBoolean(false);

    /**
     * Static, so it outlives any one activity instance and is replaced by each RealNameRequest
     * call. It must be set before the page is used, since both result paths call it without a null
     * check.
     */
    private static QxExtend.ExtendCallBack commonSdkRealNameCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved by name at runtime. An unknown name makes
        // getIdentifier return 0, and the findViewById calls in initView would then return null.
        setContentView(getResources().getIdentifier("gowan_real_name_add", "layout", getPackageName()));
        initView();
    }

    private void initView() {
        submitBtn = (Button) findViewById(getResources().getIdentifier("gowan_real_name_add_commit", "id", getPackageName()));
        idnumEdit = (EditText) findViewById(getResources().getIdentifier("gowan_real_name_add_id_number", "id", getPackageName()));
        realnameEdit = (EditText) findViewById(getResources().getIdentifier("gowan_real_name_add_name", "id", getPackageName()));

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name is checked before ID number, and only for emptiness, so text made only of
                // spaces passes and is sent as is.
                if(TextUtils.isEmpty(realnameEdit.getText().toString())) {
                    ToastMessage("姓名不能为空");
                    return;
                }
                if(TextUtils.isEmpty(idnumEdit.getText().toString())) {
                    ToastMessage("身份证号不能为空");
                    return;
                }
                // Checked after validation, so an invalid form shows its toast every time and
                // never sets the flag.
                if (submitting) {
                    return;
                }
                submitting = true;
                // 0 is the only what value the handler acts on; the request itself runs off the UI
                // thread.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Entry point for callers: the callback must be stored before startActivity, because the new
     * instance reads the static field when a result arrives.
     */
    public static void RealNameRequest(Activity context,QxExtend.ExtendCallBack callback) {
        commonSdkRealNameCallBack = callback;
        context.startActivity(new Intent(context,GowanRealNameActivity.class));
    }

    public void ToastMessage(final String msg) {
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    private void GetRealNameFormGowan() {
        // mode is always "1", and the name and ID are sent as the raw field text.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("mode","1");
        params.put("real_name",realnameEdit.getText().toString());
        params.put("id_number",idnumEdit.getText().toString());
        ApiClient.getInstance(GowanRealNameActivity.this).realNameApply(params, new HttpsRequest.ResultInfoCallBack() {
            @Override
            public void onFinish(ResultInfo resultInfo) {
                FLoggerUtil.d(resultInfo.toString());
                final String msg = resultInfo.msg;
                // Server code 0 is success; it is mapped to callback code 1 below.
                if(resultInfo.code == 0) {
                    // If back already delivered a cancel, the late success is dropped and the
                    // callback is not called twice.
                    if (!resultSent.compareAndSet(false, true)) {
                        return;
                    }
                    // 回调返回成功结果
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code",1);
                        jsonObject.put("msg","已实名认证");
                        commonSdkRealNameCallBack.onSuccess(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    finish();
                } else {
                    // Posted to the UI thread before touching the flag and showing a Toast; this
                    // clears submitting so the user can correct the fields and submit again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            submitting = false;
                            Toast.makeText(GowanRealNameActivity.this, msg,Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Delivers the cancel result once with code -1; if a success was already sent, the press
        // is ignored and the page is left to finish on its own.
        if (!resultSent.compareAndSet(false, true)) {
            return;
        }
        // 回调返回错误结果
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code",-1);
            jsonObject.put("msg","取消实名认证");
            commonSdkRealNameCallBack.onFailed(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so messages
     * are handled there; it only turns message 0 into a new worker thread for the network call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                            GetRealNameFormGowan();
                    }
                }).start();
            }
        }
    };
}
