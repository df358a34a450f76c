/*
 * Immutable record of a game event and the role, server and account figures reported with it.
 * Instances are created only through the nested builder, whose setters chain by returning the
 * builder. build copies every builder field into a new instance through the private constructor,
 * so later builder changes do not touch events already built. Getters expose the values, and
 * toString lays them out one per line for logging.
 */
package com.netease.yofun.external;

public class GameEventInfo {

    private GameEventType eventType;
    private String roleId;
    private String roleName;
    private long roleLevel;
    private String serverId;
    private String serverName;
    private String roleType;
    private String partyName;
    private long powerNum;
    private long gameVipLevel;
    private long gameMoney;


    /**
     * Private, so instances come only from GameEventInfoBuilder.build; values are copied once here
     * and no setters exist on the record, so it cannot change after construction.
     */
    private GameEventInfo(GameEventInfoBuilder gameEventInfoBuilder) {
        this.eventType = gameEventInfoBuilder.eventType;
        this.roleId = gameEventInfoBuilder.roleId;
        this.roleName = gameEventInfoBuilder.roleName;
        this.roleLevel = gameEventInfoBuilder.roleLevel;
        this.serverId = gameEventInfoBuilder.serverId;
        this.serverName = gameEventInfoBuilder.serverName;
        this.roleType = gameEventInfoBuilder.roleType;
        this.partyName = gameEventInfoBuilder.partyName;
        this.powerNum = gameEventInfoBuilder.powerNum;
        this.gameVipLevel = gameEventInfoBuilder.gameVipLevel;
        this.gameMoney = gameEventInfoBuilder.gameMoney;
    }

    public GameEventType getEventType() {
        return this.eventType;
    }

    public long getGameMoney() {
        return this.gameMoney;
    }

    public long getGameVipLevel() {
        return this.gameVipLevel;
    }

    public String getPartyName() {
        return this.partyName;
    }

    public long getPowerNum() {
        return this.powerNum;
    }

    public String getRoleId() {
        return this.roleId;
    }

    public long getRoleLevel() {
        return this.roleLevel;
    }

    public String getRoleName() {
        return this.roleName;
    }

    public String getRoleType() {
        return this.roleType;
    }

    public String getServerId() {
        return this.serverId;
    }

    public String getServerName() {
        return this.serverName;
    }



    /**
     * Fluent builder where each setter stores its argument and returns this, so calls chain, e.g.
     * new
     * GameEventInfoBuilder().eventType(GameEventType.ROLE_UPGRADE).roleId("r1").roleLevel(12).build().
     */
    public static class GameEventInfoBuilder {
        /**
         * eventType has no default and stays null unless set; string fields default to "" and long
         * fields to 0, so an unset roleName reads as "" rather than null.
         */
        private GameEventType eventType;        //登陆，创角，升级
        private String roleId = "";             //角色id
        private String roleName = "";           //角色昵称
        private long roleLevel;                 //等级
        private String serverId = "";           //服务器Id
        private String serverName = "";         //服务器名称
        private String roleType = "";           //角色类型
        private String partyName = "";          //公会名称
        private long powerNum;                  //战力值
        private long gameVipLevel;              //vip等级
        private long gameMoney;                 //金额


        /**
         * All defaults come from the field initialisers, so this constructor has nothing to do.
         */
        public GameEventInfoBuilder() {

        }

        /**
         * Each call returns a new instance holding the current values, so one builder can produce
         * several events, e.g. reusing role data while only eventType changes.
         */
        public GameEventInfo build() {
            return new GameEventInfo(this);
        }

        /**
         * Setters do no checking: passing null for a string replaces its "" default, and toString
         * then prints null for it.
         */
        public GameEventInfoBuilder eventType(GameEventType eventType) {
            this.eventType = eventType;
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

    /**
     * Each field goes on its own tab-indented line and strings are printed without quotes, so an
     * empty value shows as nothing after the equals sign.
     */
    @Override
    public String toString() {
        return "GameEventInfo{" +
                "\n\t eventType=" + eventType +
                ", \n\t roleId=" + roleId +
                ", \n\t roleName=" + roleName +
                ", \n\t roleLevel=" + roleLevel +
                ", \n\t serverId=" + serverId +
                ", \n\t serverName=" + serverName +
                ", \n\t roleType=" + roleType +
                ", \n\t partyName=" + partyName +
                ", \n\t powerNum=" + powerNum +
                ", \n\t gameVipLevel=" + gameVipLevel +
                ", \n\t gameMoney=" + gameMoney +
                '}';
    }
}
