/*
 * Keeps the SDK's local data in one place: login records, the device id and key, the client id,
 * and per-user user-center and message caches, plus the "mumu_sdk_setting" preferences. Login
 * state is read from LoginInfoTable on every call. Device info and the client id are held in
 * memory after the first load and written through to their tables. The constructor reads the app
 * id from preferences, so a non-empty "mumu_app_id" must already be stored (saveSdkConfig writes
 * it) before the first getInstance call. Any change to the prior login goes through saveLogin,
 * which also hands logged-in records to ShareLoginManager.
 */
package com.obbedex.services.data;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.services.core.MPayController;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.DeviceInfo;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.data.bean.MessageInfo;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.data.cache.MessageStore;
import com.obbedex.services.data.cache.UserCenterStore;
import com.obbedex.services.data.util.CipherProvider;
import com.obbedex.services.data.db.ClientIdTable;
import com.obbedex.services.data.db.DeviceInfoTable;
import com.obbedex.services.data.db.LoginInfoTable;
import com.obbedex.services.external.ExternalRepository;
import com.obbedex.services.login.share.ShareLoginManager;
import com.obbedex.services.util.DeviceCompat;

import java.util.ArrayList;

/**
 *
 * 数据管理
 */
public class DataManager {

  /**
   * Volatile so that the double-checked lock in getInstance publishes a fully constructed instance
   * to other threads.
   */
  private static volatile DataManager sInstance;

  /**
   * The first call builds the instance and throws a RuntimeException if no app id has been stored
   * yet.
   */
  public static DataManager getInstance() {
    if (sInstance == null) {
      synchronized (DataManager.class) {
        if (sInstance == null) {
          sInstance = new DataManager();
        }
      }
    }
    return sInstance;
  }

  private LoginInfoTable loginTable;
  private DeviceInfoTable deviceTable;
  private UserCenterStore userCenterCache;
  private MessageStore messageCache;
  private ClientIdTable clientIdTable;

  /**
   * Null means the device row was never loaded or was cleared; getDeviceInfo then reloads it from
   * the table.
   */
  private DeviceInfo deviceInfo;
  private String clientId;

  private DataManager() {
    Application context = MuMuApiImpl.getApplication();
    loginTable = new LoginInfoTable(context);
    deviceTable = new DeviceInfoTable(context);
    String appId = getAppId();
    // The two per-user caches are scoped by app id, so construction stops here rather than create
    // them with an empty scope.
    if (TextUtils.isEmpty(appId)) {
      throw new RuntimeException("AppId can't be empty!");
    }
    userCenterCache = new UserCenterStore(context, appId);
    messageCache = new MessageStore(context, appId);
    clientIdTable = new ClientIdTable(context);
  }

  /**
   * 获取当前登录的用户
   */
  public LoginInfo getCurrentLogin() {
    return loginTable.getPriorLogin();
  }

    /**
     * 获取有效的登录用户
     */
    public LoginInfo getValidLogin() {
        // A record passes only with a non-empty token and its login flag set. For example, a
        // record left by clearLogins has a null token and isLogin false, so this returns null.
        LoginInfo currentLogin = loginTable.getPriorLogin();
        if (currentLogin == null
                || TextUtils.isEmpty(currentLogin.getToken())
                || !currentLogin.isLogin()) {
            return null;
        }
        return currentLogin;
    }

  /**
   * 保存登录信息
   */
  public void saveLogin(LoginInfo loginInfo) {
    loginTable.saveLogin(loginInfo);
    // Every record is written to the table, but only logged-in ones are passed to
    // ShareLoginManager, so the logged-out copies from clearLogins are not shared.
    if(loginInfo.isLogin()){
      ShareLoginManager.INSTANCE.saveLogin(loginInfo);
    }
  }

  /**
   * 删除用户信息
   *
   * @param loginInfo 用户信息
   */
  public void deleteLogin(LoginInfo loginInfo) {
    // The current login is read before the delete, because after the delete getPriorLogin can no
    // longer return it.
    LoginInfo currentLogin = getCurrentLogin();
    loginTable.deleteLogin(loginInfo);
    ArrayList<LoginInfo> users = getAllLogins();
    // If the deleted user was the prior login and others remain, the first entry of getAllLogins
    // becomes the new prior. That list puts prior-flagged rows first and otherwise follows table
    // order.
    if (currentLogin != null && currentLogin.getUid() == loginInfo.getUid() && users.size() > 0) {
      LoginInfo nextPriorLogin = users.get(0);
      nextPriorLogin.setPriorLogin(true);
      saveLogin(nextPriorLogin);
    }
  }

    /**
     * 清空所有用户登录信息
     */
    public void clearLogins() {
        // Records are kept but lose their tokens and login flag. An empty table returns early
        // without any writes.
        ArrayList<LoginInfo> logins = loginTable.getAllLogins();
        if (logins.isEmpty()) {
            return;
        }
        for (LoginInfo login : logins) {
            login.setLogin(false);
            login.setToken(null);
            login.setPlatformToken(null);
            saveLogin(login);
        }
    }

  /**
   * 获取所有的用户信息
   */
  public ArrayList<LoginInfo> getAllLogins() {
    return loginTable.getAllLogins();
  }

  /**
   * 获取设备号
   */
  public String getDeviceId() {
    if (deviceInfo == null) {
      deviceInfo = getDeviceInfo();
    }
    // Returns null when no device row is stored.
    return deviceInfo != null ? deviceInfo.deviceId : null;
  }

  /**
   * 获取设备号和设备key
   */
  public DeviceInfo getDeviceInfo() {
    if (deviceInfo == null) {
      deviceInfo = deviceTable.getDeviceInfo();
    }
    return deviceInfo;
  }

  public void saveDeviceInfo(String deviceId, String deviceKey) {
    // The table is cleared first, so a failed insert leaves neither the old row nor a cached copy.
    clearDeviceInfo();
    deviceInfo = new DeviceInfo(deviceId, deviceKey);
    deviceTable.saveDeviceInfo(deviceInfo);
  }

  public void clearDeviceInfo() {
    deviceTable.clearDeviceInfo();
    deviceInfo = null;
  }

  /**
   * 获取Client ID
   */
  public String getClientId() {
    // Looks in memory first, then the table, and only then generates a new id.
    if (!TextUtils.isEmpty(clientId)) {
      return clientId;
    }

    clientId = clientIdTable.getClientId();
    if (!TextUtils.isEmpty(clientId)) {
      return clientId;
    }

    // 没有已保存的Client ID时，清除设备信息并生成新的Client ID
    clearDeviceInfo();
    // refreshClientId sets the field and saves it, so the value returned below is the newly
    // generated id.
    refreshClientId();

    return clientId;
  }

  /**
   * After this, the next getClientId call generates a fresh id and also clears the device info.
   */
  public void clearClientId() {
    clientIdTable.clearClientId();
    clientId = null;
  }

  public void refreshClientId() {
    clientId = CipherProvider.generateClientId();
    clientIdTable.saveClientId(clientId);
  }

  public void saveUserCenterInfo(UserCenterInfo userCenterInfo) {
    userCenterCache.save(userCenterInfo);
  }

  public UserCenterInfo getUserCenterInfo(int uid) {
    // The uid is used as a decimal string key; for example, uid 42 is loaded under "42".
    return userCenterCache.load(String.valueOf(uid));
  }

    /**
     * 保存用户消息数据
     *
     * @param messageInfo 消息数据
     */
    public void saveMessageInfo(MessageInfo messageInfo) {
        messageCache.save(messageInfo);
    }

    /**
     * 获取用户消息数据
     *
     * @param uid 用户ID
     */
    public MessageInfo getMessageInfo(int uid) {
        return messageCache.load(String.valueOf(uid));
    }

  /**
   * 判断登录列表是否为空
   */
  public boolean isLoginListEmpty() {
    // Goes through getAllLogins, so this check also deletes any rows that fail to decode.
    return getAllLogins().isEmpty();
  }

  /**
   * 判断当前是否已经登录或者可用
   */
  public boolean isLoggedIn() {
    LoginInfo currentLogin = getValidLogin();
    return currentLogin != null && currentLogin.isLogin();
  }

    public String getMobile() {
        LoginInfo currentLogin = getValidLogin();
        // These getters return "" (0 for the uid) when there is no valid login.
        return currentLogin == null ? "" : currentLogin.getMobile();
    }

    /**
   * 获取当前用户Uid
   */
  public int getUid() {
    LoginInfo currentLogin = getValidLogin();
    return currentLogin == null ? 0 : currentLogin.getUid();
  }

    /**
   * 获取当前登录用户的token令牌
   */
  public String getToken() {
    LoginInfo currentLogin = getValidLogin();
    return currentLogin == null ? "" : currentLogin.getToken();
  }

  public String getGameUid() {
    LoginInfo currentLogin = getValidLogin();
    return currentLogin == null ? "" : currentLogin.getGameUid();
  }

  /**
   * 获取当前登录用户的用户名
   */
  public String getUsername() {
    LoginInfo currentLogin = getValidLogin();
    return currentLogin == null ? "" : currentLogin.getUsername();
  }

  /**
   * 获取当前场景
   */
  public int getSceneType() {
    // When pay is supported the result is 0 and preferences are not touched.
    if (MPayController.isPaySupported()) {
      return 0;
    }

    int sceneType;
    SharedPreferences settingPreference = MuMuApiImpl.getApplication().getSharedPreferences(
        "mumu_sdk_setting", Context.MODE_PRIVATE);
    sceneType = settingPreference.getInt("mumu_scene_type", -1);
    // Only 0 and 1 are accepted as stored values. Anything else, including the default -1, is
    // replaced by 1 on x86 or 0 otherwise, and saved for later calls.
    if (sceneType != 0 && sceneType != 1) {
      sceneType = DeviceCompat.isX86Arch() ? 1 : 0;
      settingPreference.edit().putInt("mumu_scene_type", sceneType).apply();
    }
    return sceneType;
  }

  /**
   * 设置当前登录的用户
   */
  public void setPriorityLogin(LoginInfo loginInfo) {
    // Nothing is written if the same uid is already the prior login. Otherwise the previous user's
    // flag is cleared before the new user is flagged.
    LoginInfo currentLogin = getCurrentLogin();
    if (currentLogin != null) {
      if (currentLogin.getUid() == loginInfo.getUid()) {
        return;
      }
      currentLogin.setPriorLogin(false);
      saveLogin(currentLogin);
    }
    loginInfo.setPriorLogin(true);
    saveLogin(loginInfo);
  }

  /**
   * 是否是调试接口
   */
  public static boolean isDebugService() {
    // When the pre-release service is in use this returns false whatever flag is stored. Otherwise
    // the stored flag is returned, defaulting to false.
    if (ExternalRepository.isUsingPreReleaseService(null)) {
      return false;
    }
    return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE)
        .getBoolean("mumu_debug_service", false);
  }

    /**
     * 获取appId
     */
    public static String getAppId() {
        // Returns an empty string when no app id has been saved, which makes the DataManager
        // constructor throw.
        return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting",
                Context.MODE_PRIVATE).getString("mumu_app_id", "");
    }

  /**
   * 保存是否调试接口以及appId和appKey
   */
  public static void saveSdkConfig(boolean debug, String appId, String appKey) {
    // All three keys go through one editor. apply writes to disk asynchronously, but later reads
    // in this process see the new values at once.
    SharedPreferences.Editor editor = MuMuApiImpl.getApplication()
        .getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE).edit();
    editor.putBoolean("mumu_debug_service", debug);
    editor.putString("mumu_app_id", appId);
    editor.putString("mumu_app_key", appKey);
    editor.apply();
  }
}
