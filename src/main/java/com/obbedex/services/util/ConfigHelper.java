/*
 * Fetches remote config and stores contacts, a feedback url and an online interval per app id in
 * ServiceData.AccountState; the two getters read those stored values back for the current app id.
 * When no device id exists, no request is made and nothing is stored.
 */
package com.obbedex.services.util;

import android.app.Activity;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.ConfigsEnvelop;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.ServiceData;

public class ConfigHelper {

    public static void fetchConfigs(final Activity activity) {
        // Returns without a request until a device id is stored.
        if (DataManager.getInstance().getDeviceId() == null) return;
        MumuApi.getInstance().fetchConfigs(new ApiCallback<ConfigsEnvelop>(activity) {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onData(ConfigsEnvelop envelop) {
                if (envelop != null && envelop.config != null) {
                    String appId = DataManager.getAppId();
                    ServiceData.AccountState.setContacts(appId, envelop.config.contacts);
                    // The repeated envelop and config checks are already true here; only feedback
                    // and its content decide between the server url and the fixed default.
                    if (envelop != null && envelop.config != null && envelop.config.feedback != null && envelop.config.feedback.content != null) {
                        ServiceData.AccountState.setFeedbackUrl(appId, envelop.config.feedback.content);
                    } else {
                        ServiceData.AccountState.setFeedbackUrl(appId, "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&wp=1");
                    }
                    // The interval is stored whenever config is present, independent of the
                    // feedback branch.
                    ServiceData.AccountState.setOnlineInterval(appId, envelop.onlineInterval);
                }
            }
        });
    }

    public static String getContactUrl() {
        return ServiceData.AccountState.getContacts(DataManager.getAppId());
    }

    public static String getFeedbackUrl() {
        return ServiceData.AccountState.getFeedbackUrl(DataManager.getAppId());
    }
}
