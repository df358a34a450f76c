package com.obbedex.services.util.event;

import android.os.Looper;

/**
 * Hands out buses tied to the main looper's thread, so every bus from here is usable only on the
 * UI thread.
 */
public final class EventBusProvider {
    /**
     * Shared process-wide bus.
     */
    public static final EventBus global = createBus("GLOBAL");

    /**
     * create new bus
     * @param name bus's name
     */
    public static EventBus createBus(String name) {
        return new EventBusImpl(name, Looper.getMainLooper().getThread().getId());
    }
}
