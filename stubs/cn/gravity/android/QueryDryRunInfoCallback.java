// Stand-in for the Gravity Engine analytics SDK (cn.gravity.android): a callback of its requests.
package cn.gravity.android;

import org.json.JSONArray;

public interface QueryDryRunInfoCallback {
    void onSuccess(JSONArray jsonArray);
    void onFailed(String errorMsg);
}
