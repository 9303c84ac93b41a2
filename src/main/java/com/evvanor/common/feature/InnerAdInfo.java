/*
 * Adds playback and platform fields to QxAdInfo. The constructor copies four placement fields,
 * sharing the display_type_ids array reference, and does not copy extra_map.
 */
package com.evvanor.common.feature;

public class InnerAdInfo extends QxAdInfo {
    public InnerAdInfo(QxAdInfo adInfo){
        this.display_position_name = adInfo.display_position_name;
        this.display_type_id = adInfo.display_type_id;
        this.display_type_ids = adInfo.display_type_ids;
        this.display_position_id = adInfo.display_position_id;
    }
    public int play_duration=0;
    public int play_count=1;
    public String platform_app_id;
    public String display_type;
}
