/*
 * Plays a game that talks to the hub through Api.getInstance(). onCreate registers one HubAction
 * and starts the splash, and onDestroy unregisters it. The public methods send login, pay, role
 * reports and quit. Results return only through that HubAction, whose handlers append lines to
 * received. ExampleHubRun waits on those lines with has, and counts "onPay" lines to know how many
 * payments have ended.
 */
package com.obbedex.example;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub example game's activity: it registers a HubAction and calls splashCreate when created;
 * login, pay and quit are its buttons. Every result it receives is printed and kept in order.
 */
public class ExampleHubActivity extends Activity {

    public final List<String> received = new ArrayList<>();

    /**
     * The same instance is passed to register and unregister, so unregister refers to exactly the
     * listener that was added.
     */
    private final HubAction action = new HubAction() {
        @Override
        public void onInit(int resultCode, String info) {
            print("onInit " + resultCode + " " + info);
        }

        // Records nothing, so UI visibility changes never show up in received.
        @Override
        public void onIsShowingSdkUi(boolean isShowing) {
        }

        @Override
        public void onLogin(int resultCode, String info, UserInfo userInfo) {
            print("onLogin " + resultCode + " " + info + " " + userInfo);
        }

        @Override
        public void onLogout() {
            print("onLogout");
        }

        @Override
        public void onPay(int resultCode, String info, PayInfo payInfo) {
            print("onPay " + resultCode + " " + info + " " + payInfo);
        }

        @Override
        public void onQuit(boolean isQuit) {
            print("onQuit " + isQuit);
        }

        @Override
        public void onSplash() {
            print("onSplash");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before splashCreate, so the onInit and onSplash results that the splash
        // triggers can reach this activity.
        Api.getInstance().register(action);
        Api.getInstance().splashCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so results arriving after destruction are no longer
        // delivered to this activity.
        Api.getInstance().unregister(action);
        super.onDestroy();
    }

    public void login() {
        Api.getInstance().login(this);
    }

    /** Buys one item of the given price in cents. */
    public void pay(String orderId, String goodsId, String goodsName, int cents) {
        // One item, so goods, order and actual price all take the same cents value; for example,
        // 600 means 6 yuan for 60 gems. Currency is fixed to CNY and reserved is empty.
        PayInfo info = new PayInfo();
        info.setGameOrderId(orderId);
        info.setGoodsId(goodsId);
        info.setGoodsName(goodsName);
        info.setGoodsCount(1);
        info.setGoodsPrice(cents);
        info.setOrderPrice(cents);
        info.setActualPrice(cents);
        info.setCurrency("CNY");
        info.setNotifyUrl("https://game.example/notify");
        info.setReserved("");
        Api.getInstance().pay(this, info);
    }

    /** Reports the role that the player entered the server with, as the game does. */
    public void reportRole(String roleId, String serverId) {
        // Only the role and server ids vary; the event type is LOGIN_SUCCESS, with a fixed name,
        // level 1 and server name. ExampleHubRun waits for a GameEventInfo analytics event after
        // this call before paying as that role.
        Api.getInstance().uploadGameEventInfo(this, new GameEventInfo.GameEventInfoBuilder()
                .eventType(GameEventType.LOGIN_SUCCESS).roleId(roleId).roleName("Hero").roleLevel(1)
                .serverId(serverId).serverName("Server One").build());
    }

    public void quit() {
        Api.getInstance().quit(this);
    }

    /**
     * Prefix match over all lines so far: has("onLogin 0") matches only a login with result code
     * 0, while has("onLogin") matches any login result.
     */
    public boolean has(String prefix) {
        return received.stream().anyMatch(s -> s.startsWith(prefix));
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been received yet.
     */
    public String last() {
        return received.get(received.size() - 1);
    }

    private void print(String line) {
        System.out.println("[hub game] " + line);
        received.add(line);
    }
}
