/*
 * Ad placement configuration: a name defaulting to "默认", a placement id, a single or multiple
 * style ids, and a free-form extra map.
 */
package com.evvanor.common.feature;

import java.util.HashMap;

/**
 * 广告配置项
 */
public class QxAdInfo {
    public String display_position_name = "默认"; //广告位配置名称
    public String display_position_id; //广告位ID
    public String display_type_id; //广告样式ID
    public String[] display_type_ids; //多广告样式请求
    public HashMap<String,Object> extra_map;
}
