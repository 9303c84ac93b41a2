/*
 * GameEventInfo is a value object for uploadGameEventInfo, carrying role, server and currency
 * data. Its constructor is private, so instances come only from GameEventInfoBuilder.build, which
 * copies the builder's current fields into a new object. String fields default to empty strings,
 * numbers to 0, and the extra map to null. A missing event type becomes ROLE_REPORT. toString
 * prints one field per line for logging.
 */
package com.netease.yofun.external;

import java.util.Map;

/**
 * 角色信息数据模型，角色信息上传相关数据打包
 */
public class GameEventInfo {

    /**
     * 上报事件类型，未设置时为ROLE_REPORT
     */
    private GameEventType eventType;

    /**
     * 游戏角色ID
     */
    private String roleId;

    /**
     * 游戏角色名称
     */
    private String roleName;

    /**
     * 游戏角色等级
     */
    private long roleLevel;

    /**
     * 游戏服务器ID
     */
    private String serverId;

    /**
     * 游戏服务器名称
     */
    private String serverName;

    /**
     * 角色的职业
     */
    private String roleType;

    /**
     * 角色工会
     */
    private String partyName;

    /**
     * 角色战力参数(默认为0)
     */
    private long powerNum;

    /**
     * 游戏角色VIP等级
     */
    private long gameVipLevel;

    /**
     * 游戏角色拥有的游戏货币
     */
    private long gameMoney;

    /**
     * Holds the caller's map reference as passed, not a copy, so later changes to that map show
     * through here and through getExtraData. It is null unless extra was called with a map.
     */
    private Map<String, String> extraData;


    /**
     * Each build call copies the builder's fields at that moment, so one builder can produce
     * several objects. All of them share the same extra map.
     */
    private GameEventInfo(GameEventInfoBuilder builder) {
        // A builder that never called eventType, or was passed null, yields ROLE_REPORT. Event
        // type is therefore never null after construction.
        this.eventType = builder.eventType == null ? GameEventType.ROLE_REPORT : builder.eventType;
        this.roleId = builder.roleId;
        this.roleName = builder.roleName;
        this.roleLevel = builder.roleLevel;
        this.serverId = builder.serverId;
        this.serverName = builder.serverName;
        this.roleType = builder.roleType;
        this.partyName = builder.partyName;
        this.powerNum = builder.powerNum;
        this.gameVipLevel = builder.gameVipLevel;
        this.gameMoney = builder.gameMoney;
        this.extraData = builder.extraData;
    }

    public GameEventType getEventType() {
        return eventType;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public long getGameMoney() {
        return gameMoney;
    }

    public long getGameVipLevel() {
        return gameVipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public long getPowerNum() {
        return powerNum;
    }

    public String getRoleId() {
        return roleId;
    }

    public long getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    /**
     * GameEventInfo的构造器
     */
    public static class GameEventInfoBuilder {
        private GameEventType eventType;
        /**
         * The empty-string defaults apply only when a setter is never called. Passing null to a
         * setter stores null.
         */
        private String roleId = "";
        private String roleName = "";
        private long roleLevel;
        private String serverId = "";
        private String serverName = "";
        private String roleType = "";
        private String partyName = "";
        private long powerNum;
        private long gameVipLevel;
        private long gameMoney;
        /**
         * Left null, toString prints extra=null instead of listing entries.
         */
        private Map<String, String> extraData = null;

        public GameEventInfoBuilder() {
        }

        public GameEventInfo build() {
            return new GameEventInfo(this);
        }

        public GameEventInfoBuilder eventType(GameEventType eventType) {
            this.eventType = eventType;
            return this;
        }

        /**
         * Stores the reference itself. Passing null resets extras to none.
         */
        public GameEventInfoBuilder extra(Map<String, String> extra) {
            this.extraData = extra;
            return this;
        }

        public GameEventInfoBuilder gameMoney(long gameMoney) {
            this.gameMoney = gameMoney;
            return this;
        }

        public GameEventInfoBuilder gameVipLevel(long gameVipLevel) {
            this.gameVipLevel = gameVipLevel;
            return this;
        }

        public GameEventInfoBuilder partyName(String partyName) {
            this.partyName = partyName;
            return this;
        }

        public GameEventInfoBuilder powerNum(long powerNum) {
            this.powerNum = powerNum;
            return this;
        }

        public GameEventInfoBuilder roleId(String roleId) {
            this.roleId = roleId;
            return this;
        }

        public GameEventInfoBuilder roleLevel(long roleLevel) {
            this.roleLevel = roleLevel;
            return this;
        }

        public GameEventInfoBuilder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public GameEventInfoBuilder roleType(String roleType) {
            this.roleType = roleType;
            return this;
        }

        public GameEventInfoBuilder serverId(String serverId) {
            this.serverId = serverId;
            return this;
        }

        public GameEventInfoBuilder serverName(String serverName) {
            this.serverName = serverName;
            return this;
        }
    }

    @Override
    public String toString() {
        // Output order puts eventType through gameVipLevel first, then the extras, then gameMoney
        // last with no trailing comma. With extras {a=1}, the extras part reads "extra_a=1, " on
        // its own line.
        StringBuilder sb = new StringBuilder();
        sb.append("GameEventInfo{");
        sb.append("\n\t eventType=");
        sb.append(this.eventType);
        sb.append(", ");
        sb.append("\n\t roleId=");
        sb.append(this.roleId);
        sb.append(", ");
        sb.append("\n\t roleName=");
        sb.append(this.roleName);
        sb.append(", ");
        sb.append("\n\t roleLevel=");
        sb.append(this.roleLevel);
        sb.append(", ");
        sb.append("\n\t serverId=");
        sb.append(this.serverId);
        sb.append(", ");
        sb.append("\n\t serverName=");
        sb.append(this.serverName);
        sb.append(", ");
        sb.append("\n\t roleType=");
        sb.append(this.roleType);
        sb.append(", ");
        sb.append("\n\t partyName=");
        sb.append(this.partyName);
        sb.append(", ");
        sb.append("\n\t powerNum=");
        sb.append(this.powerNum);
        sb.append(", ");
        sb.append("\n\t gameVipLevel=");
        sb.append(this.gameVipLevel);
        sb.append(", ");
        // A null map prints extra=null, while an empty map prints nothing at all. Entries are
        // printed in the map's iteration order, each with an "extra_" prefix.
        if (this.extraData != null) {
            for (String key : this.extraData.keySet()) {
                sb.append("\n\t extra_");
                sb.append(key);
                sb.append("=");
                sb.append(extraData.get(key));
                sb.append(", ");
            }
        } else {
            sb.append("\n\t extra=null");
            sb.append(", ");
        }
        sb.append("\n\t gameMoney=");
        sb.append(this.gameMoney);
        sb.append("}");
        return sb.toString();
    }
}
