package com.quavarex.lego;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the registered model factories, keyed by the exact model class each one covers. A class
 * that no factory covers keeps its own equals() and has no id.
 */
public final class LegoRegistry {

    private static final Map<Class<?>, ModelFactory> FACTORIES = new HashMap<>();

    private LegoRegistry() {
    }

    /**
     * Creates the factory and registers it for each class it lists. Registering the same factory
     * class again does nothing; a later factory listing a class already taken replaces the earlier
     * one for that class.
     */
    public static synchronized void register(Class<? extends ModelFactory> factoryClass) {
        for (ModelFactory registered : FACTORIES.values()) {
            if (registered.getClass() == factoryClass) {
                return;
            }
        }
        ModelFactory factory;
        try {
            factory = factoryClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + factoryClass.getName(), e);
        }
        for (Class<?> modelClass : factory.getSupportedClasses()) {
            FACTORIES.put(modelClass, factory);
        }
    }

    private static synchronized ModelFactory factoryFor(Class<?> modelClass) {
        return FACTORIES.get(modelClass);
    }

    /** The id of item from its factory, or null when no factory covers its class. */
    public static Object getId(Object item) {
        if (item == null) {
            return null;
        }
        ModelFactory factory = factoryFor(item.getClass());
        return factory == null ? null : factory.getFieldValue(item, item.getClass());
    }

    /**
     * Whether two items stand for the same entry: same class and equal ids when the factory gives
     * ids, otherwise equal by their own equals().
     */
    public static boolean isSameItem(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        Object idA = getId(a);
        Object idB = getId(b);
        if (idA != null && idB != null) {
            return idA.equals(idB);
        }
        return a.equals(b);
    }

    /** Whether two items show the same content: the factory's field equality, else equals(). */
    public static boolean isSameContent(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.getClass() != b.getClass()) {
            return false;
        }
        ModelFactory factory = factoryFor(a.getClass());
        return factory == null ? a.equals(b) : factory.deepEquals(a, b);
    }

    /** Content hash of item from its factory; -1 when no factory covers its class, 0 for null. */
    public static double hashOf(Object item) {
        if (item == null) {
            return 0;
        }
        ModelFactory factory = factoryFor(item.getClass());
        return factory == null ? -1 : factory.hashCodeOf(item);
    }
}
