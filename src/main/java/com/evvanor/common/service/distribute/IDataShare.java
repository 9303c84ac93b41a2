/*
 * Channel extension that exposes data for an activity as either a JSON object or a string map.
 */
package com.evvanor.common.service.distribute;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

public interface IDataShare extends IChannel {
    JSONObject getDataJson(Activity activity, String extradata);

    HashMap<String, String> getDataMap(Activity activity, String channelid);
}
