/*
 * Holds, in public final fields, a posted event, the observer that handled it, that handler's
 * Subscribe tag and the value its method returned.
 */
package com.obbedex.services.util.event;

/**
 * What one observer returned for a posted event.
 */
public class PostResult<T> {
    public final T event;
    public final Object observer;
    public final String tag;
    public final Object result;

    public PostResult(T event, Object observer, String tag, Object result) {
        this.event = event;
        this.observer = observer;
        this.tag = tag;
        this.result = result;
    }
}
