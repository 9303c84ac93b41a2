/*
 * Holds a user's profile, built from a UserInfoResponse by convert: id, name, mobile, binding
 * flags, VIP data and menu items. It also offers a red-dot check over the unread counts. Because
 * it is Serializable, serializing it also needs its NavigationItem and VipInfo members to be
 * serializable.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

public class UserProfile implements Serializable {

    /**
     * May stay null; getItems substitutes an empty list, so callers of getItems never see null.
     */
    private ArrayList<NavigationItem> items;

    private String mobile; //手机号
    private String nickName; //用户名
    private int uid; //用户ID

    private boolean bindMobile;

    private boolean bindMobileAfterPay;

    private boolean bindWechat;

    private boolean setPsw;

    private boolean setPayPsw;

    private int unreadMsgCount;
    private VipInfo vipInfo;

    /**
     * Private, so nickName is set only through convert.
     */
    private void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * 转换
     */
    public static UserProfile convert(UserInfoResponse from) {
        // Null input gives a null result. Otherwise the scalar fields and flags are copied as they
        // are, and the nested data is rebuilt into new objects.
        if (from == null) {
            return null;
        }

        UserProfile target = new UserProfile();
        target.setUid(from.getUid());
        target.setNickName(from.getNickName());
        target.setMobile(from.getMobile());
        target.setUnreadMsgCount(from.getUnreadMsgCount());

        // VIP data is copied field by field into a fresh VipInfo instead of sharing the response's
        // object.
        VipInfo vipInfo = new VipInfo();
        UserInfoResponse.VipInfo fromVipInfo = from.getVipInfo();
        vipInfo.setLevel(fromVipInfo.getLevel());
        vipInfo.setLevelName(fromVipInfo.getLevelName());
        vipInfo.setExpiredAt(fromVipInfo.getExpiredAt());
        vipInfo.setNextLevelDistance(fromVipInfo.getNextLevelDistance());
        vipInfo.setCurrentExp(fromVipInfo.getCurrentExp());
        vipInfo.setExpPromotion(fromVipInfo.getExpPromotion());
        vipInfo.setPromotionProgress(fromVipInfo.getPromotionProgress());
        vipInfo.setUrl(fromVipInfo.getUrl());
        target.setVipInfo(vipInfo);

        target.setBindMobile(from.isBindMobile());
        target.setBindWechat(from.isBindWechat());
        target.setBindMobileAfterPay(from.isBindMobileAfterPay());
        target.setSetPsw(from.isSetPsw());
        target.setSetPayPsw(from.isSetPayPsw());

        // A null item list returns early and leaves items null, which getItems reads back as
        // empty.
        ArrayList<UserInfoResponse.MessageItem> list = from.getItems();
        if (list == null) {
            return target;
        }

        ArrayList<NavigationItem> targetList = new ArrayList<NavigationItem>();

        // Entries whose action is set_psw or change_psw are dropped, and all others are copied in
        // order. Example: actions [set_psw, coupon, change_psw, msg] produce two items, coupon
        // then msg.
        for (UserInfoResponse.MessageItem item : list) {
            if ("set_psw".equals(item.getAction())) {
                continue;
            }
            if ("change_psw".equals(item.getAction())) {
                continue;
            }
            NavigationItem menuItem = new NavigationItem();
            menuItem.setIcon(item.getIcon());
            menuItem.setAction(item.getAction());
            menuItem.setActionType(item.getActionType());
            menuItem.setUrl(item.getUrl());
            menuItem.setDisplayName(item.getDisplayName());
            menuItem.setCount(item.getCount());
            menuItem.setUnreadCount(item.getUnreadCount());
            // The response's label field is stored as the item's label URL.
            menuItem.setLabelUrl(item.getLabel());

            targetList.add(menuItem);
        }

        target.setItems(targetList);

        return target;
    }

    /**
     * True when the profile has unread messages or any menu item has an unread count above zero. A
     * null profile gives false, and so does one with unreadMsgCount 0 and no items. Example:
     * unreadMsgCount 0 with item counts [0, 3] returns true at the second item.
     */
    public static boolean isRedDot(UserProfile profile) {
        if (profile == null) {
            return false;
        }
        if (profile.unreadMsgCount > 0) {
            return true;
        }

        ArrayList<NavigationItem> items = profile.getItems();
        for (NavigationItem item : items) {
            if (item.getUnreadCount() > 0) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<NavigationItem> getItems() {
        // When items is null, a new empty list is returned each time, so changes made to it are
        // not kept in the profile.
        return items == null ? new ArrayList<NavigationItem>(0) : items;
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
        return bindWechat;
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

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public void setItems(ArrayList<NavigationItem> items) {
        this.items = items;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

}
