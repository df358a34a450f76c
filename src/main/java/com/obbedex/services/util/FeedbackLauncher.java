/*
 * Opens the feedback entry for the current user by one of three routes. It first gathers the
 * logged-in uid, an encrypted platform token and the VIP level. Then, depending on the player UUID
 * and the player version, it opens the feedback page through EmulatorBridge.openUrl or a VIEW
 * intent, or it sends a feedback command carrying the gathered values. Any exception ends the call
 * after printing it.
 */
package com.obbedex.services.util;

import android.content.Context;

import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.bean.VipInfo;
import com.obbedex.services.login.share.DesHelper;
import com.obbedex.services.login.share.LoginRecord;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.analytics.SensorsTracker;

public class FeedbackLauncher {
    public static void showFeedback(Context context, String entryName) {
        if (context == null) {
            return;
        }
        try {
            // Defaults sent when nothing is known: vipLevel -1, token null, and uid 0 when no
            // valid login exists.
            int vipLevel = -1;
            String encryptedToken = null;
            LoginInfo validLogin = DataManager.getInstance().getValidLogin();
            int uid;
            if (validLogin != null) {
                uid = validLogin.getUid();
                try {
                    String platformToken = validLogin.getPlatformToken();
                    // A login without its own platform token falls back to the shared login record
                    // for the same uid; a failure here only leaves the token null and does not
                    // stop the launch.
                    if (platformToken == null) {
                        LoginRecord sharedRecord = ShareLoginManager.INSTANCE.queryByUserId(uid);
                        if (sharedRecord != null) {
                            platformToken = sharedRecord.getPlatformToken();
                        }
                    }
                    if (platformToken != null) {
                        encryptedToken = new DesHelper().encrypt(platformToken);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(uid);
                if (userCenterInfo != null) {
                    VipInfo vipInfo = userCenterInfo.getVipInfo();
                    if (vipInfo != null) {
                        vipLevel = vipInfo.getLevel();
                    }
                }
            } else {
                uid = 0;
            }
            // An empty player UUID takes a page route split by DeviceCompat.isTargetDevice. Only
            // the page routes record the entry click with SensorsTracker; the command route does
            // not.
            if (DeviceUtils.getPlayerUuid().isEmpty()) {
                if (DeviceCompat.isTargetDevice()) {
                    EmulatorBridge.openUrl("https://support.example/feedback");
                    SensorsTracker.trackFeedBackEntryClick(appendModeSuffix(entryName, true), vipLevel);
                } else {
                    EmulatorBridge.openInBrowser(context, "https://support.example/feedback");
                    SensorsTracker.trackFeedBackEntryClick(appendModeSuffix(entryName, false), vipLevel);
                }
            } else if (DeviceUtils.isPlayerVersionNewerThan("3.8.29", true)) {
                EmulatorBridge.sendFeedbackCommand(context, appendModeSuffix(entryName, true), uid, encryptedToken, vipLevel);
            } else {
                EmulatorBridge.openUrl("https://support.example/feedback");
                SensorsTracker.trackFeedBackEntryClick(appendModeSuffix(entryName, true), vipLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one of two fixed labels chosen by inEmulator, so the tracked entry name tells the
     * routes apart.
     */
    private static String appendModeSuffix(String entryName, boolean inEmulator) {
        if (inEmulator) {
            return entryName + "（模拟器内）";
        } else {
            return entryName + "（移动端）";
        }
    }
}
