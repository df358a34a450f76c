/*
 * Holds one user's login state and tokens as a serializable bean, and maps part of it onto the
 * external login info object through convert. Setters only store values, except setLogin, which
 * also reports a logout event whenever it is given false. convert reads the stored fields through
 * the getters, so those fields should be filled before it is called.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.analytics.SensorsTracker;

import java.io.Serializable;

/**
 * 用户登录信息
 */
public class LoginInfo implements Serializable {

    /**
     * A fixed version id lets previously serialized LoginInfo objects still be read back after
     * changes that keep the serialized form compatible.
     */
    private static final long serialVersionUID = 5918141838346756699L;

    /**
     * from 服务器
     */
    private int uid;
    private String username;
    private String token;
    /**
     * Public and without accessors, unlike the other fields; convert does not copy it.
     */
    public String matrixToken;

    /**
     * '绑定的手机号'
     */
    private String mobile;
    /**
     * 'Matrix User Token'
     */
    private String gameToken;
    /**
     * '游戏专属User Id'
     */
    private String gameUid;

    /**
     * Stored only; convert does not pass this token on.
     */
    private String platformToken;
    /**
     * 是否为前置流程登录
     */
    private boolean priorLogin = false;

    /**
     * 是否已登录
     */
    private boolean isLogin = false;

    private boolean bindMobile = false;
    private boolean setPsw = false;
    private boolean register = false;
    private boolean lastSignInWithPassword = false;
    private boolean bindWechat = false;

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * The logout event fires on every call with false, even if the state was already false, so
     * repeated logouts report repeated events.
     */
    public void setLogin(boolean login) {
        isLogin = login;
        if (!isLogin()) {
            SensorsTracker.trackGameLogout("");
        }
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

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    /**
     * Builds a new object on each call with result code 0. It maps username to nickname, gameUid
     * to uid, gameToken to the game user token and token to the user token, and copies the
     * register, bindMobile, setPsw and bindWechat flags. The numeric uid, mobile, matrixToken,
     * platformToken, priorLogin, isLogin and lastSignInWithPassword are not carried over.
     */
    public MuMuLoginInfo convert() {
        MuMuLoginInfo mumuLogin = new MuMuLoginInfo();
        mumuLogin.setCode(0);
        mumuLogin.setNickName(getUsername());
        mumuLogin.setUid(getGameUid());
        mumuLogin.setGameUserToken(getGameToken());
        mumuLogin.setUserToken(getToken());
        mumuLogin.setRegister(isRegister());
        mumuLogin.setBindMobile(isBindMobile());
        mumuLogin.setSetPsw(isSetPsw());
        mumuLogin.setBindWechat(isBindWechat());
        return mumuLogin;
    }
}
