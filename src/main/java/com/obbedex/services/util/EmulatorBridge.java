/*
 * Talks to the emulator host from inside the guest Android system. initBaseUrl reads a port with
 * getprop and stores the host URL in emulatorBaseUrl. openUrl then posts an open_url message to
 * that URL on a pool thread; when the vaddress property is set, or the post throws, it broadcasts
 * to the launcher package to open a host browser instead. Feedback requests are wrapped as a
 * remotecall command and broadcast to the window side.
 */
package com.obbedex.services.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obbedex.services.core.MuMuApiImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

public class EmulatorBridge {
    /**
     * Null until initBaseUrl runs; openUrl's channel post concatenates it, so initBaseUrl must
     * come first or the URL begins with the text null.
     */
    public static String emulatorBaseUrl;
    public static String storePackageName = "com.obbedex.store";

    public static void initBaseUrl() {
        try {
            // The nebula property selects one of two layouts: a loopback URL with the frontend
            // socket port, or a fixed address with the frontend port. Each layout falls back to
            // its own default port when getprop prints nothing.
            if ("1".equals(SystemProperties.get("ro.build.version.nebula", "0"))) {
                Process exec = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend_socket_port"});
                // Only the first line of getprop's output is read; readLine gives null on empty
                // output, and TextUtils.isEmpty also treats that as missing.
                String port = new BufferedReader(new InputStreamReader(exec.getInputStream())).readLine();
                Log.d("MumuUtils", "init window: port = " + port);
                if (TextUtils.isEmpty(port)) {
                    port = "22502";
                }
                emulatorBaseUrl = "http://127.0.0.1:" + port;
                return;
            }
            Process exec = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
            String port = new BufferedReader(new InputStreamReader(exec.getInputStream())).readLine();
            Log.d("MumuUtils", "init emulator: port = " + port);
            if (TextUtils.isEmpty(port)) {
                port = "22471";
            }
            emulatorBaseUrl = "http://10.0.2.2:" + port;
        } catch (IOException e) {
            // Only an IOException from exec or reading is caught, and it selects the second
            // layout's default URL even on a nebula build.
            emulatorBaseUrl = "http://10.0.2.2:22471";
        }
    }

    public static boolean isVaddressEnabled() {
        return SystemProperties.get("persist.tab_manager.use_vaddress", "false").equals("true");
    }

    public static void openUrl(final String url) {
        if (isVaddressEnabled()) {
            openHostBrowser(url);
        } else {
            // The post runs on a pool thread, so openUrl returns before the host answers; any
            // exception while building or sending it falls back to openHostBrowser.
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject message = new JSONObject();
                        message.put("sender", "nemu-android-launcher");
                        message.put("type", "open_url");
                        message.put("body", url);
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("Content-type", "application/json");
                        FetchUrl.request(1, EmulatorBridge.emulatorBaseUrl + "/player/channel", headers, message.toString().getBytes("UTF-8"), 3000, 3000);
                    } catch (Exception e) {
                        EmulatorBridge.openHostBrowser(url);
                    }
                }
            });
        }
    }

    public static void openHostBrowser(String url) {
        Intent intent = new Intent("com.obbedex.sdk.action.OPEN_HOST_BROWSER");
        intent.putExtra("url", url);
        intent.setPackage("com.obbedex.launcher");
        MuMuApiImpl.getApplication().sendBroadcast(intent);
    }

    public static void openInBrowser(Context context, String url) {
        // Failures to start the view activity, such as no handler for the URL, are only printed.
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFeedbackCommand(Context context, String entry, int userId, String token, int vipLevel) {
        if (context == null) {
            return;
        }
        try {
            JSONObject command = new JSONObject();
            command.put("fb_entry", entry);
            command.put("platform_user_id", userId);
            command.put("mumu_token", token);
            command.put("vip_level", vipLevel);
            // The four feedback fields are serialized first and then removed, so the same object
            // is reused as the outer command and extra carries them as a JSON string, e.g. extra =
            // {"fb_entry":"x","platform_user_id":7,...}. A null token is dropped by put rather
            // than stored.
            String extra = command.toString();
            command.remove("fb_entry");
            command.remove("platform_user_id");
            command.remove("mumu_token");
            command.remove("vip_level");
            command.put("action", "remotecall");
            command.put("command", "feedback");
            command.put("extra", extra);
            sendWindowCommand(context, command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendWindowCommand(Context context, JSONObject command) {
        if (command == null) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            // A null application context ends the call without sending; the action is implicit, so
            // no target package is set.
            if (applicationContext == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("nemu.intent.action.SEND_COMMAND_TO_WINDOWS");
            intent.putExtra("command_content", command.toString());
            applicationContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
