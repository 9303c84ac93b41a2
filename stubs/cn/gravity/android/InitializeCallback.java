// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): a callback of its requests.
package cn.gravity.android;

import org.json.JSONObject;

public interface InitializeCallback {
    void onSuccess(JSONObject responseJson, JSONObject initializeBody);
    void onFailed(String errorMsg, JSONObject initializeBody);
}
