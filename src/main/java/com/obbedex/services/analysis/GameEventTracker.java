/*
 * Builds analytics events as JSON objects and holds them in one shared instance until ten have
 * gathered or flush is called. At that point it hands the batch to FileCache under the configured
 * app id and asks WorkService to schedule an upload. init must run first: until config is set,
 * logEvent drops events and flush does nothing. Every method that changes state is synchronized on
 * the instance, so config, properties and pending are guarded by its lock.
 */
package com.obbedex.services.analysis;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自有埋点：事件先在内存中攒批，满一批或 flush 时写入本地缓存文件，再由 WorkService 延时上传
 */
public class GameEventTracker {

    public static class GameEventConfig {
        /**
         * 上报地址
         */
        public String appKey;
        public String cachePath;
        public String appId;
        public String project;
        public String sdkVersion;
        public String udid;
        public String channel;
        public boolean debug;
        public boolean skipDeviceInfo;
    }

    /**
     * logEvent flushes as soon as the tenth event is added, so after a flush that returns normally
     * at most nine events stay pending between calls.
     */
    private static final int BATCH_SIZE = 10;
    private static final GameEventTracker instance = new GameEventTracker();

    private GameEventConfig config;
    private boolean enabled = true;
    /**
     * Values set by setProperty are copied into every later event and stay until the same key is
     * set again.
     */
    private final HashMap<String, String> properties = new HashMap<>();
    private final ArrayList<JSONObject> pending = new ArrayList<>();

    public static GameEventTracker getInstance() {
        return instance;
    }

    public synchronized void init(GameEventConfig config) {
        this.config = config;
        FileCache.init(config.cachePath, config.appKey);
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * Before init or while disabled, events are dropped.
     */
    public synchronized void logEvent(String eventName, HashMap<String, Object> params) {
        if (!enabled || config == null) {
            return;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("project", config.project);
            event.put("app_id", config.appId);
            event.put("sdk_version", config.sdkVersion);
            event.put("channel", config.channel);
            event.put("udid", config.udid);
            if (!config.skipDeviceInfo) {
                event.put("os_version", DeviceUtils.getOsVersion());
                event.put("device_model", DeviceUtils.getDeviceModel());
            }
            // Keys go in the order base fields, device info, properties, then params, so a later
            // source replaces an earlier value under the same key: a param named channel overrides
            // config.channel. A null param value removes the key instead.
            for (Map.Entry<String, String> property : properties.entrySet()) {
                event.put(property.getKey(), property.getValue());
            }
            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    event.put(param.getKey(), param.getValue());
                }
            }
            if (config.debug) {
                DebugLog.innerDebug("game event: " + event);
            }
            pending.add(event);
        } catch (JSONException e) {
            DebugLog.logException(e);
        }
        if (pending.size() >= BATCH_SIZE) {
            flush();
        }
    }

    /**
     * 写入缓存文件并安排上传
     */
    public synchronized void flush() {
        // enabled is not checked here, so events queued before setEnabled(false) can still be
        // flushed.
        if (config == null || pending.isEmpty()) {
            return;
        }
        // The batch is written before it is cleared, so if append throws, clear is skipped and the
        // events stay pending for the next flush.
        FileCache.append(config.appId, pending);
        pending.clear();
        WorkService.scheduleUpload(MuMuApiImpl.getApplication(), config.appId);
    }
}
