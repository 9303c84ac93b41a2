// Stand-in for the Sensors analytics SDK's dynamic super-properties provider.
package com.universal.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface UniversalSensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
