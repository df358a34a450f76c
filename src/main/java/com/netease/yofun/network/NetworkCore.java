/*
 * A single shared instance owns a fixed thread pool for background work and a Handler on the main
 * looper for posting results back. It also keeps the HMAC sign key and a lazily created header
 * map. Request copies that map when it is constructed, signs bodies with the key, runs on the
 * pool, and reports back through the Handler.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.netease.yofun.support.CommonParams;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NetworkCore {

    private static NetworkCore instance = new NetworkCore();
    private Map<String, String> config;
    private final Handler mainHandler;
    private final ExecutorService executor;
    /**
     * The field is volatile so a key set on one thread is seen by the pool threads that sign
     * requests.
     */
    private volatile String signKey = "";

    private NetworkCore() {
        // The pool has processor count plus one threads. For example, 4 cores gives 5 threads, and
        // further tasks wait in the pool's queue.
        int poolSize = Runtime.getRuntime().availableProcessors() + 1;
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(poolSize);
    }

    public static NetworkCore getInstance() {
        return instance;
    }

    public String getSignKey() {
        return signKey;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * The delay is in milliseconds, and the task runs on the main thread.
     */
    public void postDelayed(Runnable task, long delay) {
        mainHandler.postDelayed(task, delay);
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public void putConfig(String key, String value) {
        getConfig().put(key, value);
    }

    @NonNull
    public Map<String, String> getConfig() {
        // The map is created on first use and is not synchronized. putConfig writes into this same
        // map, so a put only affects Requests constructed after it, because each Request copies
        // the map at construction.
        if (config == null) {
            config = CommonParams.getHeaders();
        }
        return config;
    }

    public void postToMain(Runnable r) {
        mainHandler.post(r);
    }
}
