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
    public static String emulatorBaseUrl;
    public static String storePackageName = "com.obbedex.store";

    public static void initBaseUrl() {
        try {
            if ("1".equals(SystemProperties.get("ro.build.version.nebula", "0"))) {
                Process exec = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend_socket_port"});
                String readLine = new BufferedReader(new InputStreamReader(exec.getInputStream())).readLine();
                Log.d("MumuUtils", "init window: port = " + readLine);
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("http://127.0.0.1:");
                if (TextUtils.isEmpty(readLine)) {
                    readLine = "22502";
                }
                stringBuilder.append(readLine);
                emulatorBaseUrl = stringBuilder.toString();
                return;
            }
            Process exec = Runtime.getRuntime().exec(new String[]{"/system/bin/getprop", "nemud.frontend.port"});
            String readLine2 = new BufferedReader(new InputStreamReader(exec.getInputStream())).readLine();
            Log.d("MumuUtils", "init emulator: port = " + readLine2);
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append("http://10.0.2.2:");
            if (TextUtils.isEmpty(readLine2)) {
                readLine2 = "22471";
            }
            stringBuilder2.append(readLine2);
            emulatorBaseUrl = stringBuilder2.toString();
        } catch (IOException e) {
            emulatorBaseUrl = "http://10.0.2.2:22471";
        }
    }

    public static boolean isVaddressEnabled() {
        return SystemProperties.get("persist.tab_manager.use_vaddress", "false").equals("true");
    }

    public static void openUrl(final String str) {
        if (isVaddressEnabled()) {
            openHostBrowser(str);
        } else {
            ThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("sender", "nemu-android-launcher");
                        jSONObject.put("type", "open_url");
                        jSONObject.put("body", str);
                        HashMap hashMap = new HashMap();
                        hashMap.put("Content-type", "application/json");
                        FetchUrl.request(1, EmulatorBridge.emulatorBaseUrl + "/player/channel", hashMap, jSONObject.toString().getBytes("UTF-8"), 3000, 3000);
                    } catch (Exception e) {
                        EmulatorBridge.openHostBrowser(str);
                    }
                }
            });
        }
    }

    public static void openHostBrowser(String str) {
        Intent intent = new Intent("com.obbedex.sdk.action.OPEN_HOST_BROWSER");
        intent.putExtra("url", str);
        intent.setPackage("com.obbedex.launcher");
        MuMuApiImpl.getApplication().sendBroadcast(intent);
    }

    public static void openInBrowser(Context context, String str) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(str)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendFeedbackCommand(Context context, String str, int i, String str2, int i2) {
        if (context == null) {
            return;
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("fb_entry", str);
            jSONObject.put("platform_user_id", i);
            jSONObject.put("mumu_token", str2);
            jSONObject.put("vip_level", i2);
            String jSONObject2 = jSONObject.toString();
            jSONObject.remove("fb_entry");
            jSONObject.remove("platform_user_id");
            jSONObject.remove("mumu_token");
            jSONObject.remove("vip_level");
            jSONObject.put("action", "remotecall");
            jSONObject.put("command", "feedback");
            jSONObject.put("extra", jSONObject2);
            sendWindowCommand(context, jSONObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void sendWindowCommand(Context context, JSONObject jSONObject) {
        if (jSONObject == null) {
            return;
        }
        try {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("nemu.intent.action.SEND_COMMAND_TO_WINDOWS");
            intent.putExtra("command_content", jSONObject.toString());
            applicationContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
