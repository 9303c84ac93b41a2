/*
 * Response model for a user profile, with each field bound to the JSON key named in its @JsonField
 * annotation. It extends BaseResponse and nests a list of MessageItem entries and one VipInfo
 * record. Every getter and setter reads or writes its field directly, with no checks or
 * conversion. VipInfo also offers a static helper that flattens a profile VipInfo into a query
 * string.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class UserInfoResponse extends BaseResponse {
    /**
     * Fields without an initializer start at Java defaults, so an instance that was never filled
     * returns 0, false or null from its getters.
     */
    @SerializeOption
    @JsonField("user_id")
    private int uid;
    @SerializeOption
    @JsonField("nickname")
    private String nickName;
    @SerializeOption
    @JsonField("mobile")
    private String mobile;
    @SerializeOption
    @JsonField("is_bind_mobile")
    private boolean bindMobile;
    @SerializeOption
    @JsonField("is_set_psw")
    private boolean setPsw;
    @SerializeOption
    @JsonField("is_set_pay_psw")
    private boolean setPayPsw;
    @SerializeOption
    @JsonField("guide_bind_mobile_after_pay")
    private boolean bindMobileAfterPay;
    @SerializeOption
    @JsonField("vip_info")
    private VipInfo vipInfo;
    @SerializeOption
    @JsonField("check_screen_time")
    private boolean checkScreenTime;
    @SerializeOption
    @JsonField("msg_unread_count")
    private int unreadMsgCount;
    /**
     * Starts as an empty list, so a new instance returns an empty list rather than null until
     * setItems replaces it.
     */
    @SerializeOption
    @JsonField("items")
    private ArrayList<MessageItem> items = new ArrayList<>();

    /**
     * The explicit false equals the Java default, so it changes nothing for a new instance.
     */
    @SerializeOption
    @JsonField("is_bind_weixin")
    private boolean isBindWechat = false;

    /**
     * Returns the stored list itself, so adding to or removing from it changes this response.
     */
    public ArrayList<MessageItem> getItems() {
        return items;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUid() {
        return uid;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public boolean isBindWechat() {
        return isBindWechat;
    }

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
        this.bindMobileAfterPay = bindMobileAfterPay;
    }

    /**
     * The field is named isBindWechat, while its getter and setter drop or keep the is prefix as
     * the JavaBean boolean pattern expects.
     */
    public void setBindWechat(boolean bindWechat) {
        isBindWechat = bindWechat;
    }

    public void setCheckScreenTime(boolean checkScreenTime) {
        this.checkScreenTime = checkScreenTime;
    }

    /**
     * Stores the given reference as-is, so passing null makes getItems return null afterwards.
     */
    public void setItems(ArrayList<MessageItem> items) {
        this.items = items;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    /**
     * Static nested class, so entries hold no reference to an enclosing UserInfoResponse and can
     * be created on their own.
     */
    public static class MessageItem {
        @SerializeOption
        @JsonField("action")
        private String action;
        @SerializeOption
        @JsonField("action_type")
        private int actionType;
        /**
         * count and unread_count are separate keys, and this class does not relate one to the
         * other.
         */
        @SerializeOption
        @JsonField("count")
        private int count;
        @SerializeOption
        @JsonField("display_name")
        private String displayName;
        @SerializeOption
        @JsonField("icon")
        private String icon;
        @SerializeOption
        @JsonField("label")
        private String label;
        @SerializeOption
        @JsonField("unread_count")
        private int unreadCount;
        @SerializeOption
        @JsonField("url")
        private String url;

        public String getAction() {
            return action;
        }

        public int getActionType() {
            return actionType;
        }

        public int getCount() {
            return count;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public String getUrl() {
            return url;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Unlike the int fields, expiredAt and nextLevelDistance are kept as Strings and returned
     * exactly as stored.
     */
    public static class VipInfo {
        @SerializeOption
        @JsonField("current_exp")
        private int currentExp;
        @SerializeOption
        @JsonField("exp_promotion")
        private int expPromotion;
        @SerializeOption
        @JsonField("expired_at")
        private String expiredAt;
        @SerializeOption
        @JsonField("level")
        private int level;
        @SerializeOption
        @JsonField("name")
        private String levelName;
        @SerializeOption
        @JsonField("next_level_distance")
        private String nextLevelDistance;
        @SerializeOption
        @JsonField("promotion_progress")
        private int promotionProgress;
        /**
         * url and nextLevelDistance are not part of the string that toQueryString builds.
         */
        @SerializeOption
        @JsonField("url")
        private String url;

        /**
         * This takes the profile's VipInfo (hex.VipInfo), not this class. The values are joined without URL encoding,
         * so a name that contains & or = would break the query. A null argument throws
         * NullPointerException.
         */
        public static String toQueryString(com.obbedex.services.external.hex.VipInfo vipInfo) {
            // The fully qualified parameter type is required because inside this nested class the
            // simple name VipInfo resolves to the nested class. Fields are appended in a fixed
            // order, and null strings appear as the text "null" through concatenation. For
            // example, name Gold, level 3, current exp 120, exp promotion 200 and progress 60 give
            // "name=Gold&level=3&current_exp=120&exp_promotion=200&promotion_progress=60&expired_at="
            // followed by the stored expiry string.
            return "name=" + vipInfo.getLevelName() + "&level=" + vipInfo.getLevel() + "&current_exp=" + vipInfo.getCurrentExp() + "&exp_promotion=" + vipInfo.getExpPromotion() + "&promotion_progress=" + vipInfo.getPromotionProgress() + "&expired_at=" + vipInfo.getExpiredAt();
        }

        public int getCurrentExp() {
            return currentExp;
        }

        public int getExpPromotion() {
            return expPromotion;
        }

        public String getExpiredAt() {
            return expiredAt;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getNextLevelDistance() {
            return nextLevelDistance;
        }

        public int getPromotionProgress() {
            return promotionProgress;
        }

        public String getUrl() {
            return url;
        }

        public void setCurrentExp(int currentExp) {
            this.currentExp = currentExp;
        }

        public void setExpPromotion(int expPromotion) {
            this.expPromotion = expPromotion;
        }

        public void setExpiredAt(String expiredAt) {
            this.expiredAt = expiredAt;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setNextLevelDistance(String nextLevelDistance) {
            this.nextLevelDistance = nextLevelDistance;
        }

        public void setPromotionProgress(int promotionProgress) {
            this.promotionProgress = promotionProgress;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
