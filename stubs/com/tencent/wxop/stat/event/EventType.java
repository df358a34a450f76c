/*
 * Stand-in, not product code: the Tencent stat library's event types that BaseStatEvent names.
 */
package com.tencent.wxop.stat.event;

public enum EventType {
    SESSION_ENV(1),
    NETWORK_DETECTOR(2);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
