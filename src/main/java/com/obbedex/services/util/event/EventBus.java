package com.obbedex.services.util.event;

import java.util.List;

/**
 * Observers declare one-argument methods marked with Subscribe; post calls those whose argument
 * type is the event's class.
 */
public interface EventBus {
    /**
     * Throws EventRegisterException when the observer declares an invalid Subscribe method.
     */
    void register(Object observer) throws EventRegisterException, IllegalThreadStateException;

    void unregister(Object observer) throws IllegalThreadStateException;

    <T> List<PostResult<T>> post(T event) throws IllegalThreadStateException;
}
