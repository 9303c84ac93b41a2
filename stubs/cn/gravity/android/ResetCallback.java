// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): a callback of its requests.
package cn.gravity.android;

public interface ResetCallback {
    void onSuccess();
    void onFailed(String errorMsg);
}
