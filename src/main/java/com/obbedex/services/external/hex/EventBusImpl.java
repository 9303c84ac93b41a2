/*
 * Dispatches events by reflection to observers registered on one thread, whose id is fixed at
 * construction and checked by register, post and unregister. register scans the observer's class
 * hierarchy once per class for MethodTag methods with a single parameter, caching them in static
 * maps shared by all instances and keyed by event parameter type. post copies the observer list,
 * invokes each observer's method for the event's exact runtime class, and collects event,
 * observer, tag key and return value into TypedHolder entries. A released bus ignores registration
 * and posts nothing.
 */
package com.obbedex.services.external.hex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class EventBusImpl implements ItemStore {

    /**
     * Concrete observer class to event parameter type to handler; filled once per class by
     * cacheSubscriberMethods and never cleared.
     */
    private static final HashMap<Class, Map<Class, Method>> subscriberMethodCache = new HashMap<>();
    /**
     * Lets post read each handler's MethodTag value and key without re-reading the annotation.
     */
    private static final HashMap<Method, MethodTag> subscriberAnnotations = new HashMap<>();

    private final List<Object> observers = new ArrayList<>();

    private final long threadId;
    private final String tag;
    /**
     * When true, register returns without effect and post returns an empty list.
     */
    private boolean released;

    EventBusImpl(String tag, long threadId) {
        this.tag = tag;
        this.threadId = threadId;
    }

    private static void cacheSubscriberMethods(Class<?> observerClass) {
        if (!subscriberMethodCache.containsKey(observerClass)) {
            Map<Class, Method> result = new HashMap<>();
            // Scans each class up to but excluding Object into one map, so a subclass and a
            // superclass each tagging a method for the same event type hit the duplicate error
            // below.
            for (Class<?> clazz = observerClass; clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Method method : clazz.getDeclaredMethods()) {
                    if (!method.isAnnotationPresent(MethodTag.class)) {
                        continue;
                    }
                    Class<?>[] eventTypes = method.getParameterTypes();
                    // Tagged methods must take exactly one parameter, because that parameter's
                    // type is the lookup key used by post.
                    if (eventTypes.length != 1) {
                        throw new SdkRuntimeException("Observer function should contain one argument");
                    }
                    Class<?> eventType = eventTypes[0];
                    if (result.containsKey(eventType)) {
                        throw new SdkRuntimeException("Event type " + eventType.getSimpleName() + " has already been setDelegate!");
                    }
                    result.put(eventType, method);
                    subscriberAnnotations.put(method, method.getAnnotation(MethodTag.class));
                }
            }
            subscriberMethodCache.put(observerClass, result);
        }
    }

    @Override
    public void register(Object observer) {
        // Checked before the thread test, so registration on a released bus from any thread
        // returns silently, while post tests the thread first.
        if (released) {
            return;
        }
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("setDelegate should only be called in ui thread");
        }
        // Uses equals, so registering an equal observer twice throws instead of delivering events
        // twice.
        if (observers.contains(observer)) {
            throw new RuntimeException("Observer " + observer.toString() + " has already bean setDelegate!");
        }
        EventBusImpl.cacheSubscriberMethods(observer.getClass());
        observers.add(observer);
    }


    @Override
    public <T> List<TypedHolder<T>> post(T event) {
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("post should only be called in ui thread");
        }
        if (released) {
            return new ArrayList<>();
        }
        Class<?> eventType = event.getClass();
        long nanoTime = System.nanoTime();
        Logger.log(tag, String.format(Locale.US, ">>>post[%s][%d][event]%s", eventType.getSimpleName(), nanoTime, event));
        // 复制一份观察者列表，避免回调中注册/注销导致并发修改
        List<Object> defensive = (List<Object>) ((ArrayList) this.observers).clone();

        List<TypedHolder<T>> result = new ArrayList<>();
        for (Object observer : defensive) {
            Map<Class, Method> methodMap = subscriberMethodCache.get(observer.getClass());
            // Matching is on the exact runtime class only, so a handler declared for List never
            // receives a posted ArrayList.
            if (!methodMap.containsKey(eventType)) {
                continue;
            }
            Method method = methodMap.get(eventType);
            try {
                MethodTag methodTag;
                if ((methodTag = subscriberAnnotations.get(method)) != null) {
                    Logger.logMessages(tag, String.format(Locale.US, "<<<observer[%s@%s][%d][subscriber]%s",
                            eventType.getSimpleName(), observer.getClass().getSimpleName(), nanoTime, methodTag.value()));
                }
                method.setAccessible(true);
                // Stores whatever the handler returns, null for void methods; a throwing handler
                // is logged and skipped while later observers still run.
                result.add(new TypedHolder(event, observer, subscriberAnnotations.get(method).key(), method.invoke(observer, event)));
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
        return result;
    }

    @Override
    public void unregister(Object observer) {
        Logger.log("EventBusImpl", "unregister: observer = " + observer);
        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("unregister should only be called in ui thread");
        }
        // Removing an observer that was never registered leaves the list unchanged; unlike
        // register, this ignores the released flag.
        observers.remove(observer);
        if (observers != null) {
            Logger.log("EventBusImpl", "unregister: mObservers size = " + observers.size());
        }
    }
}
