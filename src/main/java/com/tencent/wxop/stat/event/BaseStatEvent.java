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
   * Static, so every event shares it; a constructor reloads it only while the cached value is not
   * a valid mid.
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
  
  BaseStatEvent(Context paramContext, int paramInt, StatSpecifyReportedInfo paramStatSpecifyReportedInfo)
  {
    context = paramContext;
    // Stored in seconds, not milliseconds; this value is written out as "ts".
    timestamp = (System.currentTimeMillis() / 1000L);
    sequence = paramInt;
    installChannel = StatConfig.getInstallChannel(paramContext);
    appVersion = CommonUtil.getAppVersion(paramContext);
    appKey = StatConfig.getAppKey(paramContext);
    // Each field is overridden only by a valid value from the specify info. Without that info,
    // important stays false.
    if (paramStatSpecifyReportedInfo != null)
    {
      specifyInfo = paramStatSpecifyReportedInfo;
      if (CommonUtil.isStringValid(paramStatSpecifyReportedInfo.getAppKey())) {
        appKey = paramStatSpecifyReportedInfo.getAppKey();
      }
      if (CommonUtil.isStringValid(paramStatSpecifyReportedInfo.getInstallChannel())) {
        installChannel = paramStatSpecifyReportedInfo.getInstallChannel();
      }
      if (CommonUtil.isStringValid(paramStatSpecifyReportedInfo.getVersion())) {
        appVersion = paramStatSpecifyReportedInfo.getVersion();
      }
      important = paramStatSpecifyReportedInfo.isImportant();
    }
    customUserId = StatConfig.getCustomUserId(paramContext);
    mobileInfo = MobileInfoManager.getInstance(paramContext).getMobileInfo(paramContext);
    // getType() runs here, before any subclass constructor body, so it must not depend on subclass
    // fields. Only non-NETWORK_DETECTOR events call getEventIndex; NETWORK_DETECTOR events get the
    // negated type value instead.
    index = getType() != EventType.NETWORK_DETECTOR ? CommonUtil.getEventIndex(paramContext).intValue() : -EventType.NETWORK_DETECTOR.getValue();
    // Reload the local mid when the cached one is not valid; fall back to "0" when none is stored
    if (!MidUtil.isMidValid(localMid) && !CommonUtil.isStringValid(localMid = StatConfig.getLocalMidOnly(paramContext))) {
      localMid = "0";
    }
  }
  
  public abstract boolean fillJson(JSONObject paramJSONObject)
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
   * Any Throwable is swallowed and false is returned. Keys written before the failure stay in the
   * object. On success the result is whatever fillJson returns.
   */
  public boolean populateJson(JSONObject paramJSONObject)
  {
    boolean bool = false;
    try
    {
      JsonUtil.putString(paramJSONObject, "ky", appKey);
      paramJSONObject.put("et", getType().getValue());
      if (mobileInfo != null)
      {
        paramJSONObject.put("ui", mobileInfo.getUserId());
        JsonUtil.putString(paramJSONObject, "mc", mobileInfo.getMacAddress());
        int i = mobileInfo.getUserType();
        paramJSONObject.put("ut", i);
        // "ia" is added only when the user type is 0 and the install flag is 1.
        if ((i == 0) && (CommonUtil.getInstallFlag(context) == 1)) {
          paramJSONObject.put("ia", 1);
        }
      }
      JsonUtil.putString(paramJSONObject, "cui", customUserId);
      // SESSION_ENV events never carry "av" or "ch".
      if (getType() != EventType.SESSION_ENV)
      {
        JsonUtil.putString(paramJSONObject, "av", appVersion);
        JsonUtil.putString(paramJSONObject, "ch", installChannel);
      }
      if (important) {
        paramJSONObject.put("impt", 1);
      }
      JsonUtil.putString(paramJSONObject, "mid", localMid);
      paramJSONObject.put("idx", index);
      paramJSONObject.put("si", sequence);
      paramJSONObject.put("ts", timestamp);
      paramJSONObject.put("dts", CommonUtil.getDiffTime(context, false));
      bool = fillJson(paramJSONObject);
      return bool;
    }
    catch (Throwable localThrowable) {}
    return bool;
  }
  
  public String toJsonString()
  {
    try
    {
      JSONObject localJSONObject = new JSONObject();
      // The result is ignored, so a failed or partial fill still yields its JSON text.
      populateJson(localJSONObject);
      String str = localJSONObject.toString();
      return str;
    }
    catch (Throwable localThrowable) {}
    return "";
  }
}
