/*
 * Base for statistics events: it captures the shared reporting context when an event is built and
 * writes it out as JSON. The constructor records the time, the app key, channel and version from
 * config, optional per-call overrides, user and device info, and an event index. populateJson
 * writes these common fields and then hands the same object to the subclass's fillJson.
 * toJsonString wraps that in a fresh object. localMid is static, so every event instance shares
 * one cached value.
 */
package com.tencent.wxop.stat.event;

import android.content.Context;

import com.tencent.mid.core.common.util.MidUtil;
import com.tencent.wxop.stat.MobileInfoManager;
import com.tencent.wxop.stat.StatConfig;
import com.tencent.wxop.stat.StatSpecifyReportedInfo;
import com.tencent.wxop.stat.common.CommonUtil;
import com.tencent.wxop.stat.common.JsonUtil;
import com.tencent.wxop.stat.common.MobileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseStatEvent
{
  /**
   * Shared by all events; the constructor reloads it only while the cached value fails
   * MidUtil.isMidValid.
   */
  protected static String localMid;
  protected String appKey = null;
  protected String appVersion = null;
  protected Context context = null;
  protected String customUserId = null;
  protected boolean important = false;
  protected String installChannel = null;
  protected MobileInfo mobileInfo = null;
  protected int sequence;
  protected int index;
  private StatSpecifyReportedInfo specifyInfo = null;
  protected long timestamp;
  
  BaseStatEvent(Context context, int sequence, StatSpecifyReportedInfo reportedInfo)
  {
    this.context = context;
    // Stored in whole seconds, e.g. 12345 ms gives 12.
    timestamp = (System.currentTimeMillis() / 1000L);
    this.sequence = sequence;
    installChannel = StatConfig.getInstallChannel(context);
    appVersion = CommonUtil.getAppVersion(context);
    appKey = StatConfig.getAppKey(context);
    // Only non-empty override values replace the config values, while the important flag is copied
    // as given, even when false.
    if (reportedInfo != null)
    {
      specifyInfo = reportedInfo;
      if (CommonUtil.isStringValid(reportedInfo.getAppKey())) {
        appKey = reportedInfo.getAppKey();
      }
      if (CommonUtil.isStringValid(reportedInfo.getInstallChannel())) {
        installChannel = reportedInfo.getInstallChannel();
      }
      if (CommonUtil.isStringValid(reportedInfo.getVersion())) {
        appVersion = reportedInfo.getVersion();
      }
      important = reportedInfo.isImportant();
    }
    customUserId = StatConfig.getCustomUserId(context);
    mobileInfo = MobileInfoManager.getInstance(context).getMobileInfo(context);
    // Network detector events do not draw an index from CommonUtil.getEventIndex; they get the
    // negated value of their type instead.
    index = getType() != EventType.NETWORK_DETECTOR ? CommonUtil.getEventIndex(context).intValue() : -EventType.NETWORK_DETECTOR.getValue();
    // Reload the local mid when the cached one is not valid; fall back to "0" when none is stored
    if (!MidUtil.isMidValid(localMid) && !CommonUtil.isStringValid(localMid = StatConfig.getLocalMidOnly(context))) {
      localMid = "0";
    }
  }
  
  public abstract boolean fillJson(JSONObject json)
    throws JSONException;
  
  public Context getContext()
  {
    return context;
  }
  
  public StatSpecifyReportedInfo getSpecifyInfo()
  {
    return specifyInfo;
  }
  
  public long getTimestamp()
  {
    return timestamp;
  }
  
  public abstract EventType getType();
  
  public boolean isImportant()
  {
    return important;
  }
  
  /**
   * Returns fillJson's result. Any throwable, including one from fillJson, yields false and can
   * leave json partly filled.
   */
  public boolean populateJson(JSONObject json)
  {
    try
    {
      JsonUtil.putString(json, "ky", appKey);
      json.put("et", getType().getValue());
      if (mobileInfo != null)
      {
        json.put("ui", mobileInfo.getUserId());
        JsonUtil.putString(json, "mc", mobileInfo.getMacAddress());
        int userType = mobileInfo.getUserType();
        json.put("ut", userType);
        // "ia" is written only when the user type is 0 and the install flag is 1.
        if ((userType == 0) && (CommonUtil.getInstallFlag(context) == 1)) {
          json.put("ia", 1);
        }
      }
      JsonUtil.putString(json, "cui", customUserId);
      // Session environment events omit app version and channel.
      if (getType() != EventType.SESSION_ENV)
      {
        JsonUtil.putString(json, "av", appVersion);
        JsonUtil.putString(json, "ch", installChannel);
      }
      if (important) {
        json.put("impt", 1);
      }
      JsonUtil.putString(json, "mid", localMid);
      json.put("idx", index);
      json.put("si", sequence);
      json.put("ts", timestamp);
      json.put("dts", CommonUtil.getDiffTime(context, false));
      return fillJson(json);
    }
    catch (Throwable ignored) {}
    return false;
  }
  
  /**
   * populateJson's result is ignored, so a failed fill still returns the fields written so far; ""
   * comes back only if this block itself throws.
   */
  public String toJsonString()
  {
    try
    {
      JSONObject json = new JSONObject();
      populateJson(json);
      return json.toString();
    }
    catch (Throwable ignored) {}
    return "";
  }
}
