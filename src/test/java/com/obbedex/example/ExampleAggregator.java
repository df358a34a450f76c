/*
 * Builds the channel container reflectively from a class name, creates and initialises it with the
 * game activity, then passes it login, pay, role-data, logout and exit requests. Every answer from
 * the container goes through print. That includes answers sent to the two shared listener fields
 * and to the lambdas passed for init, logout and exit. print echoes each line and appends it to
 * received in the order it arrived. Callers poll received through has and last to learn when an
 * asynchronous answer has come.
 */
package com.obbedex.example;

import android.app.Activity;

import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.IContainer;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the aggregator host: it loads the channel container by name through its
 * IContainer type, as the aggregator does, and drives it for the game; every callback the
 * container gives is printed and kept in order.
 */
public class ExampleAggregator {

    /**
     * Lines are stored without the [aggregator] prefix, in arrival order, so prefixes such as
     * "login." or "pay.onPaySuccess" identify both the listener and the outcome.
     */
    public final List<String> received = new ArrayList<>();
    /**
     * Public and set once, in the constructor, so a run can call onDestroy on the same instance
     * after its flow ends.
     */
    public final IContainer container;

    /**
     * One listener instance is reused by every login call. Its onLogoutSuccess lines start with
     * "login.", unlike the "logout." lines that logout() records.
     */
    private final OnChannelLoginCallback login = new OnChannelLoginCallback() {
        @Override
        public void onLoginSuccess(ChannelUserInfo info) {
            print("login.onLoginSuccess " + info);
        }

        @Override
        public void onLoginFailed(String code, String msg, String channelCode) {
            print("login.onLoginFailed " + code + " " + msg + " " + channelCode);
        }

        @Override
        public void onLogoutSuccess(String msg) {
            print("login.onLogoutSuccess " + msg);
        }
    };

    /**
     * Shared by every pay call, so a caller counts "pay." lines to know how many orders have
     * ended; for example, three pay calls should yield three such lines.
     */
    private final OnPayCallBack pay = new OnPayCallBack() {
        @Override
        public void onPaySuccess(String info) {
            print("pay.onPaySuccess " + info);
        }

        @Override
        public void onPayFailed(String code, String msg, String channelCode) {
            print("pay.onPayFailed " + code + " " + msg + " " + channelCode);
        }
    };

    /**
     * The order of steps matters: the container must exist before onCreate, and onCreate runs
     * before doChannelInit. A missing class or a missing no-arg constructor surfaces as
     * ReflectiveOperationException, and a class that is not an IContainer surfaces as
     * ClassCastException.
     */
    public ExampleAggregator(Activity game) throws ReflectiveOperationException {
        container = (IContainer) Class.forName("com.gartavia.container.JuHeSdkContainer_WangYiMuMu")
                .getDeclaredConstructor().newInstance();
        System.out.println("[aggregator] loaded container " + container.getChannelSdkVersion());
        container.onCreate(game);
        // Init reports only through this lambda, as "init.onInitSuccess", so a caller waits for
        // the "init." prefix before calling login.
        container.doChannelInit(game, msg -> print("init.onInitSuccess " + msg));
    }

    public void login() {
        container.doChannelLogin(login);
    }

    /** Pays for one item; the aggregator gives the price in yuan. */
    public void pay(String orderId, String productId, String productName, String yuan) {
        // The price string is passed unchanged, so "6" means six yuan here; nothing converts it to
        // cents, unlike the hub game's pay.
        JuHePayInfo info = new JuHePayInfo();
        info.setJuHeOrderId(orderId);
        info.setProductId(productId);
        info.setProductName(productName);
        info.setProductPrice(yuan);
        container.doChannelPay(info, pay);
    }

    public void submitRole(String dataType, String roleId, String roleName, String level, String serverId,
            String serverName) {
        // dataType goes beside the data object rather than onto it; callers pass a constant such
        // as JuHeConstants.JUHE_DATA_CREATE_ROLE.
        JuHeGameData data = new JuHeGameData();
        data.setRoleId(roleId);
        data.setRoleName(roleName);
        data.setRoleLevel(level);
        data.setServerId(serverId);
        data.setServerName(serverName);
        container.doChannelSubmitGameData(data, dataType);
    }

    public void logout() {
        container.doChannelLogout(msg -> print("logout.onLogoutSuccess " + msg));
    }

    public void exit() {
        container.doChannelAppExit(() -> print("exit.ChannelSDKExit"));
    }

    /**
     * Matches against everything received so far, so an earlier line can satisfy a later wait.
     * Callers need prefixes precise enough to tell outcomes apart.
     */
    public boolean has(String prefix) {
        return received.stream().anyMatch(s -> s.startsWith(prefix));
    }

    /**
     * Throws IndexOutOfBoundsException while received is still empty.
     */
    public String last() {
        return received.get(received.size() - 1);
    }

    private void print(String line) {
        System.out.println("[aggregator] " + line);
        received.add(line);
    }
}
