package com.quavarex.lego;

/**
 * Per-type knowledge about list models, generated per module: which model classes it covers, the
 * id field of each, and field-by-field equality and hashing. Registered with {@link LegoRegistry},
 * it lets {@link LegoAdapter} tell whether an item in a new list is the same item as before (same
 * id) and whether its content changed.
 */
public interface ModelFactory {

    /** The model classes this factory covers. */
    Class[] getSupportedClasses();

    /** The id of item read as an instance of cls, or null when cls has no id here. */
    Object getFieldValue(Object item, Class cls);

    /** Deep equality: lists and arrays element by element, models field by field. */
    boolean deepEquals(Object m1, Object m2);

    /** Field equality of two models of class cls. */
    boolean equalsByClass(Object m1, Object m2, Class cls);

    /** Content hash of item by its runtime class; 0 for null. */
    double hashCodeOf(Object item);

    /** Content hash of item read as an instance of cls; -1 for classes not covered. */
    double hashCodeByClass(Object item, Class cls);
}
