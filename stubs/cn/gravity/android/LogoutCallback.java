// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): a callback of its requests.
package cn.gravity.android;

public interface LogoutCallback {
    void onFinish();
}
