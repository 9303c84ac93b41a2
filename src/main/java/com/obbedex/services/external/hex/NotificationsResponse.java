/*
 * Server response model holding a red-dot flag, a popup URL and a list of bubble items, with each
 * field bound to the JSON key named in its JsonField annotation.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class NotificationsResponse extends BaseResponse {
    /**
     * 是否显示小红点
     */
    @SerializeOption
    @JsonField("show_reddot")
    public int showRedDot;

    /**
     * 弹窗url
     */
    @SerializeOption
    @JsonField("popup_url")
    public String popupUrl;

    /**
     * Starts as an empty list before any data is bound.
     */
    @SerializeOption
    @JsonField("bubbles_info")
    public ArrayList<BubbleItem> items = new ArrayList<>();

    /**
     * One bubble entry; the BUBBLES_TYPE constants name the values of bubbleType, from 1 to 7.
     */
    public static class BubbleItem {

        public static final int BUBBLES_TYPE_COUPON_GET = 1;
        public static final int BUBBLES_TYPE_GIFT = 2;
        public static final int BUBBLES_TYPE_COUPON_TO_GET = 3;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_UP = 4;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY = 5;
        public static final int BUBBLES_TYPE_COUPON_EXPIRE = 6;
        public static final int BUBBLES_TYPE_NOTIFY = 7;

        /**
         * 气泡类型
         */
        @SerializeOption
        @JsonField("bubble_type")
        public int bubbleType;

        /**
         * 气泡提示信息
         */
        @SerializeOption
        @JsonField("text")
        public String tips;

        /**
         * 跳转地址
         */
        @SerializeOption
        @JsonField("url")
        public String url;
    }

}
