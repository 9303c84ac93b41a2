/*
 * Turns asynchronous API results into UI-thread handling tied to an Activity. Both callbacks do
 * nothing while the activity is null or finishing, and otherwise post their work with
 * runOnUiThread. Errors and results that are not a BaseResponse show a generic load-failure toast.
 * A BaseResponse with code 0 goes to the overridable handleResult hook, and any other code shows
 * the server's message as a toast.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.view.ToastUtils;

public class ActivityCallback<T> implements ApiCallback<T> {

    private Activity activity;

    public ActivityCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(final Exception e) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.warn(e);
                showToast(activity.getString(R.string.mumu_sdk_user_center_webview_load_fail_tips));
            }
        });
    }

    @Override
    public final void onResponse(final T result) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Anything that is not a BaseResponse is treated as a failure, and that includes
                // null, because instanceof is false for null.
                if (result instanceof BaseResponse) {
                    if (((BaseResponse) result).getCode() == 0) {
                        try {
                            handleResult(result);
                        } catch (Exception e) {
                            Logger.warn("TAG", "run: " + e.fillInStackTrace());
                        }
                    } else {
                        showToast(((BaseResponse) result).getMsg());
                    }
                } else {
                    showToast(activity.getString(R.string.mumu_sdk_user_center_webview_load_fail_tips));
                }
            }
        });
    }

    /**
     * Called on the UI thread only for a BaseResponse whose code is 0. The base does nothing, and
     * onResponse logs and swallows any exception thrown here.
     */
    public void handleResult(T result) {

    }

    public void showToast(String message) {
        ToastUtils.showWarningWithDuration(activity, message, Toast.LENGTH_SHORT);
    }
}
