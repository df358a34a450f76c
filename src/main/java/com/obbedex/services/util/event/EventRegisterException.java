package com.obbedex.services.util.event;

/**
 * Thrown when an observer declares an invalid Subscribe method.
 */
public class EventRegisterException extends RuntimeException {
    /**
     * This is unchecked, so callers of register are not forced to catch it.
     */
    public EventRegisterException(String message) {
        super(message);
    }
}
