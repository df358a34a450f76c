/*
 * Holds the reply to an upgrade check; isNeedUpdate reports true only when the server flag is set
 * and the attached UpgradeInfo is complete.
 */
package com.obbedex.services.api.envelope;

import android.text.TextUtils;

import com.obbedex.services.api.annotation.Expose;
import com.obbedex.services.api.annotation.SerializedName;

public class UpgradeEnvelope extends Envelope {
    @Expose
    @SerializedName("need_update")
    private boolean needUpdate;

    @Expose
    @SerializedName("update_info")
    private UpgradeInfo upgradeInfo;

    /**
     * Returns true only if needUpdate is set, upgradeInfo is present, its url and md5 are neither
     * null nor empty, and its size is not 0. Example: needUpdate true with an empty md5 gives
     * false.
     */
    public boolean isNeedUpdate() {
        if (needUpdate && upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getUrl())
                && !TextUtils.isEmpty(upgradeInfo.getMd5()) && upgradeInfo.getSize() != 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public UpgradeInfo getUpgradeInfo() {
        return upgradeInfo;
    }

    public void setUpgradeInfo(UpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    /**
     * Prints upgradeInfo through its own toString, or null when it is absent.
     */
    @Override
    public String toString() {
        return "UpgradeEnvelope{" +
                "needUpdate=" + needUpdate +
                ", upgradeInfo=" + upgradeInfo +
                '}';
    }
}
