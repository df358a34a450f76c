/*
 * Result object handed to the game after login, with plain getters and setters and no validation.
 * Fields never set stay 0, null or false. Unlike the data beans, it is not Serializable.
 */
package com.obbedex.services.external;

/**
 * 返回给游戏的登录结果。code 0 成功，1 取消；uid 为游戏用户id
 */
public class MuMuLoginInfo {
    private int code;
    /**
     * Free text, and nothing in this class ties it to code.
     */
    private String msg;
    private String uid;
    private String nickName;
    /**
     * Two distinct tokens, and this class never copies one into the other.
     */
    private String gameUserToken;
    private String userToken;
    /**
     * The four flags follow the is-getter convention, and setSetPsw is the setter for setPsw.
     */
    private boolean register;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean bindWechat;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
