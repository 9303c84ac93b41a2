// Stand-in for the Toutiao AppLog attribution SDK (com.bytedance.applog): event listener.
package com.bytedance.applog;

import org.json.JSONObject;

public interface IEventObserver {
    void onEvent(String category, String tag, String label, long value, long extValue, String extJson);

    void onEventV3(String event, JSONObject params);
}
