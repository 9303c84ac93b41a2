package com.evvanor.common.feature;

/**
 * banner样式配置项
 */
public class QxBannerStyle {
    /**
     * 广告宽度
     */
    public int width;
    /**
     * 广告高度
     */
    public int height;
}
