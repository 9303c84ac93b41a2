/*
 * Role snapshot reported by the game: identity, server, level, currency, guild, profession, tasks
 * and honors, mostly held as strings. Nearly every field starts with a placeholder such as "1",
 * "0" or a fixed numeric string, so the object yields filled values even if only some setters are
 * called. getRoleId, getRoleCTime and getRoleLevelMTime replace empty values on read, and
 * getUserMoney returns "0" when the amount holds no digits. power and partyid are accepted as int
 * or String and stored as strings.
 */
package com.evvanor.common.model;

import android.text.TextUtils;

import java.util.List;

public class QxRoleData {
    private String roleId = "1";
    private String roleName = "1";
    private String roleLevel = "1";
    /**
     * The same literal is the fallback in getRoleCTime and getRoleLevelMTime, so those getters
     * never return an empty value.
     */
    private String roleCTime = "1480747870001";
    private String roleLevelMTime = "1480747870001";
    private String servceName = "1";
    private String servceId = "1";
    private String vipLevel = "1";
    private String userMoney = "1";
    /**
     * professionid and partyroleid stay ints, unlike power and partyid, which are held as text.
     */
    private int professionid = 0;
    private String profession = "1";
    private String gender = "1";
    private String power = "0";
    private String partyid = "0";
    private String partyname = "1";
    private int partyroleid = 0;
    private String partyrolename = "1";
    /**
     * Null until setFriendlist is called, and getFriendlist passes null through.
     */
    private List<RoleFriend> friendlist = null;
    private String event_time = "";
    /**
     * No setter exists, so getPlatform always returns "2".
     */
    private String platform = "2";
    /**
     * imei and event_time start empty rather than "1".
     */
    private String imei = "";
    private String pay_total = "1";
    private String coin_1 = "1";
    private String coin_2 = "1";
    private String task_id = "1";
    private String task_name = "1";
    private String status = "1";
    private String task_detail = "1";
    private String honor_id = "1";
    private String honor_name = "1";
    private String honor_detail = "1";

    public int getProfessionid() {
        return professionid;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public String getProfession() {
        return profession;
    }


    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPower() {
        return power;
    }

    /**
     * The int overload stores the decimal text, so 1500 becomes "1500"; the String overload below
     * stores its argument as given.
     */
    public void setPower(int power) {
        this.power = power + "";
    }
    public void setPower(String power) {
        this.power =power;
    }

    public String getPartyid() {
        return partyid;
    }

    /**
     * Same int-to-text conversion as setPower; for example, 42 is stored as "42".
     */
    public void setPartyid(int partyid) {
        this.partyid = partyid+"";
    }
    public void setPartyid(String partyid) {
        this.partyid = partyid;
    }

    public String getPartyname() {
        return partyname;
    }

    public void setPartyname(String partyname) {
        this.partyname = partyname;
    }

    public int getPartyroleid() {
        return partyroleid;
    }

    public void setPartyroleid(int partyroleid) {
        this.partyroleid = partyroleid;
    }

    public String getPartyrolename() {
        return partyrolename;
    }

    public void setPartyrolename(String partyrolename) {
        this.partyrolename = partyrolename;
    }

    public List<RoleFriend> getFriendlist() {
        return friendlist;
    }

    public void setFriendlist(List<RoleFriend> friendlist) {
        this.friendlist = friendlist;
    }

    public String getRoleLevelMTime() {
        // Substitutes the default only in the return value; the field keeps its empty value,
        // unlike in getRoleId.
        return TextUtils.isEmpty(roleLevelMTime) ? "1480747870001" : roleLevelMTime;
    }

    public void setRoleLevelMTime(String roleLevelMTime) {
        this.roleLevelMTime = roleLevelMTime;
    }

    public String getRoleCTime() {
        return TextUtils.isEmpty(roleCTime) ? "1480747870001" : roleCTime;
    }

    public void setRoleCTime(String roleCTime) {
        this.roleCTime = roleCTime;
    }

    public String getRoleId() {
        // Writes "1" back into the field, so toString shows "1" after the first call.
        if (TextUtils.isEmpty(roleId)) {
            roleId = "1";
        }
        return roleId;
    }

    public void setRoleId(String roleId) {

        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServceName() {
        return servceName;
    }

    public void setServceName(String servceName) {
        this.servceName = servceName;
    }

    public String getServceId() {
        return servceId;
    }

    public void setServceId(String servceId) {
        this.servceId = servceId;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getUserMoney() {
        // Removes every character except digits and '-' to test whether any number is present. For
        // example, "1,200" leaves "1200", so the original "1,200" is returned unchanged, while
        // "abc" leaves "" and "-" stays "-", both giving "0". A null value set through
        // setUserMoney makes replaceAll throw NullPointerException.
        String ssGiftMoney = userMoney.replaceAll("[^\\d-]", "");
        if (ssGiftMoney.isEmpty() || ssGiftMoney.equals("-")) {
            return  "0";
        }else {
            return  userMoney;
        }
    }

    public void setUserMoney(String userMoney) {
        this.userMoney = userMoney;
    }

    public String getEvent_time() {
        return event_time;
    }

    public void setEvent_time(String event_time) {
        this.event_time = event_time;
    }

    public String getPlatform() {
        return platform;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPay_total() {
        return pay_total;
    }

    public void setPay_total(String pay_total) {
        this.pay_total = pay_total;
    }

    public String getCoin_1() {
        return coin_1;
    }

    public void setCoin_1(String coin_1) {
        this.coin_1 = coin_1;
    }

    public String getCoin_2() {
        return coin_2;
    }

    public void setCoin_2(String coin_2) {
        this.coin_2 = coin_2;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTask_detail() {
        return task_detail;
    }

    public void setTask_detail(String task_detail) {
        this.task_detail = task_detail;
    }

    public String getHonor_id() {
        return honor_id;
    }

    public void setHonor_id(String honor_id) {
        this.honor_id = honor_id;
    }

    public String getHonor_name() {
        return honor_name;
    }

    public void setHonor_name(String honor_name) {
        this.honor_name = honor_name;
    }

    public String getHonor_detail() {
        return honor_detail;
    }

    public void setHonor_detail(String honor_detail) {
        this.honor_detail = honor_detail;
    }

    /**
     * Prints fields raw and stops at friendlist; event_time and the fields after it are not
     * included, and an empty roleId shows as empty unless getRoleId has run.
     */
    @Override
    public String toString() {
        return "CommonSdkExtendData [roleId=" + roleId + ", roleName="
                + roleName + ", roleLevel=" + roleLevel + ", roleCTime="
                + roleCTime + ", roleLevelMTime=" + roleLevelMTime
                + ", servceName=" + servceName + ", servceId=" + servceId
                + ", vipLevel=" + vipLevel + ", userMoney=" + userMoney
                + ", professionid=" + professionid + ", profession="
                + profession + ", gender=" + gender + ", power=" + power
                + ", partyid=" + partyid + ", partyname=" + partyname
                + ", partyroleid=" + partyroleid + ", partyrolename="
                + partyrolename + ", friendlist=" + friendlist + "]";
    }

}
