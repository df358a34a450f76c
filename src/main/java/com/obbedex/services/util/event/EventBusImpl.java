/*
 * Delivers event objects to registered observer objects by calling their methods marked with
 * Subscribe, one method per event class, on one fixed thread. register scans the observer's class
 * and superclasses once per class into the two static caches and then adds the observer. post
 * looks up each observer's method for the exact runtime class of the event and invokes it
 * reflectively, collecting a PostResult for each call that returns normally. register, unregister
 * and post each compare the calling thread's id with the one given to the constructor.
 */
package com.obbedex.services.util.event;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class EventBusImpl implements EventBus {

    /**
     * subscribers cache, mapping of [Subscriber object's type:[method's parameter class: method object]]
     */
    private static final HashMap<Class, Map<Class, Method>> subscriberCache = new HashMap();
    /**
     * annotation cache, mapping of [Subscriber method's object:method's Subscribe annotation]
     */
    private static final HashMap<Method, Subscribe> annotationCache = new HashMap();

    /**
     * Observers in registration order. post walks a clone of this list, so an observer removed
     * during delivery still gets the current event, and one added during delivery first sees the
     * next post.
     */
    private final List<Object> observers = new ArrayList<>();

    private final String name;
    private final long threadId;
    private boolean destroyed;

    EventBusImpl(String name, long threadId) {
        this.name = name;
        this.threadId = threadId;
    }

    /**
     * Walks from the given class up through its superclasses, stopping before Object, and records
     * each Subscribe method under its single parameter type. A class already cached is skipped. A
     * method with other than one parameter, or two methods taking the same type (an annotated
     * override in both subclass and superclass counts), throws EventRegisterException; nothing is
     * then cached for the class, so the next register of it scans and throws again.
     */
    private static void scanSubscribers(Class<?> type) throws EventRegisterException {
        if (subscriberCache.containsKey(type)) return;

        final Map<Class, Method> methodMap = new HashMap();
        Class<?> currentClass = type;
        while (currentClass != Object.class) {
            for (Method method : currentClass.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length != 1) {
                        throw new EventRegisterException("Observer function should contain one argument");
                    }
                    if (methodMap.containsKey(paramTypes[0])) {
                        throw new EventRegisterException("Event type " + paramTypes[0].getSimpleName() + " has already been setDelegate!");
                    }

                    methodMap.put(paramTypes[0], method);
                    annotationCache.put(method, method.getAnnotation(Subscribe.class));
                }
            }

            currentClass = currentClass.getSuperclass();
        }

        subscriberCache.put(type, methodMap);
    }

    @Override
    public void register(Object observer) throws EventRegisterException, IllegalThreadStateException {
        // A destroyed bus ignores registration silently, before the thread check.
        if (destroyed)
            return;
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("setDelegate should only be called in ui thread");
        }
        // contains uses equals, so an observer equal to a registered one is also rejected, and the
        // list stays unchanged.
        if (observers.contains(observer)) {
            throw new RuntimeException("Observer " + observer.toString() + " has already bean setDelegate!");
        }

        // Scanning first means an observer whose class fails the scan is never added.
        scanSubscribers(observer.getClass());
        observers.add(observer);
    }

    @Override
    public void unregister(Object observer) throws IllegalThreadStateException {

        Log.d("EventBusImpl", "unregister: observer = " + observer);

        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("unregister should only be called in ui thread");
        }

        // Removing an observer that is not registered changes nothing.
        observers.remove(observer);

        if (observers != null) {
            Log.d("EventBusImpl", "unregister: mObservers size = " + observers.size());
        }
    }

    @Override
    public <T> List<PostResult<T>> post(T event) throws IllegalThreadStateException {
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("post should only be called in ui thread");
        }

        if (destroyed)
            return new ArrayList<>();

        // Lookup is by exact runtime class: a method declared for a supertype, such as Object,
        // does not receive a String event.
        Class<?> eventType = event.getClass();

        List<Object> copy = (List<Object>) ((ArrayList) observers).clone();
        List<PostResult<T>> results = new ArrayList<>();

        for (Object observer : copy) {
            // Every listed observer went through register, so its class already has a cache entry
            // here.
            Map<Class, Method> methodMap = subscriberCache.get(observer.getClass());
            // event is not of target subscriber method' argument, ignore
            if (!methodMap.containsKey(eventType))
                continue;

            Method method = methodMap.get(eventType);
            try {
                // Lets private subscriber methods be invoked.
                method.setAccessible(true);
                // Stores the annotation's value and whatever the method returned, which is null
                // for a void method.
                results.add(new PostResult<>(
                        event,
                        observer,
                        annotationCache.get(method).value(),
                        method.invoke(observer, event)));
            } catch (Throwable e) {
                // An observer whose call throws is skipped and adds no result; delivery continues
                // with the next observer.
                e.printStackTrace();
            }
        }

        return results;
    }
}
