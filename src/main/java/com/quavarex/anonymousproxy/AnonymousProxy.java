package com.quavarex.anonymousproxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for an interface while no real implementation is there (a presenter's view before it is
 * attached or after it is gone): every call does nothing and returns the type's default value. One proxy
 * is made per interface and cached until memory runs low.
 */
public final class AnonymousProxy<V> {

    private static final Map<Class<?>, Object> PROXIES = new ConcurrentHashMap<>();

    private static final InvocationHandler DO_NOTHING = (proxy, method, args) -> {
        switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "AnonymousProxy(" + proxy.getClass().getInterfaces()[0].getName() + ")";
            default:
                return defaultValue(method.getReturnType());
        }
    };

    private final Class<V> type;

    public AnonymousProxy(Class<V> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public V get() {
        return (V) PROXIES.computeIfAbsent(type,
                t -> Proxy.newProxyInstance(t.getClassLoader(), new Class<?>[]{t}, DO_NOTHING));
    }

    /** Drops the cached proxies; they are made again when next needed. */
    public static void trimMemory() {
        PROXIES.clear();
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }
}
