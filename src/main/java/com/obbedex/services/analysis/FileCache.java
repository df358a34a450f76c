/*
 * Buffers analytics events per app in plain files and later posts them as one JSON body. append
 * adds lines to <appId>.log while holding the class lock. upload takes the same lock to rename
 * that file to <appId>.sending, but only when no sending file is left over. It then reads and
 * posts outside the lock, so new events can keep arriving meanwhile. init must run first: upload
 * returns early while the path or URL is null, and append needs the path.
 */
package com.obbedex.services.analysis;

import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.FetchUrl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点缓存文件：每个应用一个文件，一行一个事件。上传时先改名为发送中文件，
 * 新事件写入新文件；上传成功后删除，失败则留待下次上传。
 */
public class FileCache {
    private static String cachePath;
    private static String serverUrl;

    static synchronized void init(String path, String url) {
        cachePath = path;
        serverUrl = url;
    }

    static synchronized void append(String appId, List<JSONObject> events) {
        // The directory is created on the first append.
        File dir = new File(cachePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // Opened in append mode, so earlier lines stay and each call adds one line per event.
            FileWriter writer = new FileWriter(new File(dir, appId + ".log"), true);
            for (JSONObject event : events) {
                writer.write(event.toString());
                writer.write('\n');
            }
            writer.close();
        } catch (IOException e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Blocking; runs on WorkService's background task.
     */
    public static void upload(String appId) {
        File sending;
        String url;
        synchronized (FileCache.class) {
            if (cachePath == null || serverUrl == null) {
                return;
            }
            url = serverUrl;
            sending = new File(cachePath, appId + ".sending");
            File current = new File(cachePath, appId + ".log");
            // A .sending file left from an earlier attempt is sent first. The newer .log keeps
            // growing until a later call renames it.
            if (!sending.exists() && current.exists()) {
                current.renameTo(sending);
            }
        }
        // Nothing to send: no leftover file and no new events.
        if (!sending.exists()) {
            return;
        }
        try {
            JSONArray events = new JSONArray();
            BufferedReader reader = new BufferedReader(new FileReader(sending));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines are skipped, and a line that is not valid JSON is logged and
                // dropped, so one bad line does not stop the rest.
                if (!line.isEmpty()) {
                    try {
                        events.put(new JSONObject(line));
                    } catch (JSONException e) {
                        DebugLog.logException(e);
                    }
                }
            }
            reader.close();
            JSONObject body = new JSONObject();
            body.put("app_id", appId);
            body.put("events", events);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            FetchUrl.request(1, url, headers, body.toString().getBytes("UTF-8"), 10000, 10000);
            // Reached only when the request returns without throwing. Any exception skips the
            // delete and leaves the file to be sent again on the next upload.
            sending.delete();
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }
}
