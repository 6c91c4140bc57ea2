/*
 * Provides equality, hashing and index lookup for nine model classes through the ModelFactory
 * interface, choosing a branch per exact class instead of reading fields generically. deepEquals
 * is the entry point for equality: it handles identity, nulls, class mismatch, lists and arrays,
 * then hands single objects to equalsByClass. equalsByClass compares fields and calls back into
 * deepEquals for object fields, so nested lists, arrays and models recurse through both methods.
 * hashCodeOf passes the runtime class to hashCodeByClass, which sums one double term per field.
 * The class holds no state, so calls may come in any order.
 */
package com.quavarex.lego.factory;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Per-type equality, hashing and index lookup for the model classes listed in getSupportedClasses.
 * Each branch matches on exact class equality, so a subclass of a listed model matches none of
 * them.
 */
public final class ReflectiveEqualsHashSupport implements com.quavarex.lego.ModelFactory {
    /**
     * Builds a fresh array on each call, so a caller may change the result without affecting later
     * calls. getFieldValue handles only six of these nine classes.
     */
    @Override
    public Class[] getSupportedClasses() {
        return new Class[]{com.lorrenia.livelib.common.item.TypedFlagItem.Model.class,
                com.lorrenia.livelib.room.item.PairItem.Model.class,
                com.lorrenia.livelib.room.item.FlagItem.Model.class,
                com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model.class,
                com.lorrenia.livelib.list.PrimaryItem.Model.class,
                com.lorrenia.livelib.list.SecondaryItem.Model.class,
                com.lorrenia.livelib.room.item.TypedItem.Model.class,
                com.lorrenia.livelib.room.item.QuadItem.Model.class,
                com.lorrenia.livelib.room.pk.item.PkItem.Model.class,
        };
    }

    @Override
    public Object getFieldValue(Object source, Class type) {
        // Dispatch is on the type argument, not on the runtime class of source. A source of
        // another class throws ClassCastException at the cast, and a null source with a matching
        // type throws NullPointerException when index is read.
        if (com.lorrenia.livelib.room.pk.item.PkItem.Model.class.equals(type)) {
            com.lorrenia.livelib.room.pk.item.PkItem.Model p = (com.lorrenia.livelib.room.pk.item.PkItem.Model) source;
            // index is returned as an Object, so a primitive index comes back boxed.
            return p.index;
        }
        if (com.lorrenia.livelib.room.item.QuadItem.Model.class.equals(type)) {
            com.lorrenia.livelib.room.item.QuadItem.Model p2 = (com.lorrenia.livelib.room.item.QuadItem.Model) source;
            return p2.index;
        }

        if (com.lorrenia.livelib.common.item.TypedFlagItem.Model.class.equals(type)) {
            com.lorrenia.livelib.common.item.TypedFlagItem.Model p3 = (com.lorrenia.livelib.common.item.TypedFlagItem.Model) source;
            return p3.index;
        }

        if (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model.class.equals(type)) {
            com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model p4 = (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model) source;
            return p4.index;
        }

        if (com.lorrenia.livelib.list.PrimaryItem.Model.class.equals(type)) {
            com.lorrenia.livelib.list.PrimaryItem.Model p5 = (com.lorrenia.livelib.list.PrimaryItem.Model) source;
            return p5.index;
        }

        if (com.lorrenia.livelib.list.SecondaryItem.Model.class.equals(type)) {
            com.lorrenia.livelib.list.SecondaryItem.Model p6 = (com.lorrenia.livelib.list.SecondaryItem.Model) source;
            return p6.index;
        }
        // PairItem, FlagItem and TypedItem models end up here along with every unlisted type, so
        // null does not tell a missing index apart from an unsupported type.
        return null;
    }

    @Override
    public boolean deepEquals(Object left, Object right) {
        // Covers two nulls and the same instance, and skips walking a large list that is compared
        // with itself.
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        Class clazz = left.getClass();
        // An exact class match means an ArrayList never equals a LinkedList with the same
        // elements, and Integer 1 never equals Long 1.
        if (!clazz.equals(right.getClass())) {
            return false;
        }
        // Lists compare position by position, so [a, b] and [b, a] differ. Elements recurse
        // through deepEquals, so nested models and lists get the same handling.
        if (left instanceof List) {
            List<Object> leftList = (List<Object>) left;
            List<Object> rightList = (List<Object>) right;
            int size = leftList.size();
            if (size != rightList.size()) {
                return false;
            }
            for (int i = 0; i < size; i++) {
                if (!deepEquals(leftList.get(i), rightList.get(i))) {
                    return false;
                }
            }
            return true;
        }
        // Arrays of any component type, primitive ones included, come here. Array.get boxes
        // primitives, so for int[]{1,2} against int[]{1,3}, index 1 compares Integer 2 with
        // Integer 3 through equalsByClass and Integer.equals, giving false.
        if (clazz.isArray()) {
            int length = Array.getLength(left);
            if (length != Array.getLength(right)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                if (!deepEquals(Array.get(left, i), Array.get(right, i))) {
                    return false;
                }
            }
            return true;
        }
        // Reached only with two non-null objects of the same exact class that are neither lists
        // nor arrays.
        return equalsByClass(left, right, clazz);
    }

    /**
     * Compares field by field. Both arguments must be non-null instances of clazz because they are
     * cast without checks. Object fields recurse through deepEquals, while primitive fields use
     * !=. The index field read by getFieldValue is never compared, so models that differ only in index
     * are equal.
     */
    @Override
    public boolean equalsByClass(Object left, Object right, Class clazz) {
        if (com.lorrenia.livelib.common.item.TypedFlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.common.item.TypedFlagItem.Model l_obj = (com.lorrenia.livelib.common.item.TypedFlagItem.Model) left;
            com.lorrenia.livelib.common.item.TypedFlagItem.Model r_obj = (com.lorrenia.livelib.common.item.TypedFlagItem.Model) right;
            // Fields are checked in a fixed order, and the first difference returns false, so
            // later fields and their nested walks are skipped.
            if (l_obj.type != r_obj.type) {
                return false;
            }

            if (!deepEquals(l_obj.data, r_obj.data)) {
                return false;
            }

            if (l_obj.enabled != r_obj.enabled) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.room.item.PairItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.PairItem.Model l_obj = (com.lorrenia.livelib.room.item.PairItem.Model) left;
            com.lorrenia.livelib.room.item.PairItem.Model r_obj = (com.lorrenia.livelib.room.item.PairItem.Model) right;
            // A null first on one side and a non-null one on the other fails at the null check in
            // deepEquals, while two null firsts pass its identity check.
            if (!deepEquals(l_obj.first, r_obj.first)) {
                return false;
            }

            if (!deepEquals(l_obj.second, r_obj.second)) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.room.item.FlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.FlagItem.Model l_obj = (com.lorrenia.livelib.room.item.FlagItem.Model) left;
            com.lorrenia.livelib.room.item.FlagItem.Model r_obj = (com.lorrenia.livelib.room.item.FlagItem.Model) right;
            if (!deepEquals(l_obj.data, r_obj.data)) {
                return false;
            }

            if (l_obj.enabled != r_obj.enabled) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model l_obj = (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model) left;
            com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model r_obj = (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model) right;
            // Both nested walks run before the primitive checks on type and enabled. When first
            // and second are equal, a model that differs only in enabled still pays for both full
            // walks.
            if (!deepEquals(l_obj.first, r_obj.first)) {
                return false;
            }

            if (!deepEquals(l_obj.second, r_obj.second)) {
                return false;
            }

            if (l_obj.type != r_obj.type) {
                return false;
            }

            if (l_obj.enabled != r_obj.enabled) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.list.PrimaryItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.list.PrimaryItem.Model l_obj = (com.lorrenia.livelib.list.PrimaryItem.Model) left;
            com.lorrenia.livelib.list.PrimaryItem.Model r_obj = (com.lorrenia.livelib.list.PrimaryItem.Model) right;
            if (!deepEquals(l_obj.first, r_obj.first)) {
                return false;
            }

            if (!deepEquals(l_obj.second, r_obj.second)) {
                return false;
            }

            if (l_obj.type != r_obj.type) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.room.item.TypedItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.TypedItem.Model l_obj = (com.lorrenia.livelib.room.item.TypedItem.Model) left;
            com.lorrenia.livelib.room.item.TypedItem.Model r_obj = (com.lorrenia.livelib.room.item.TypedItem.Model) right;
            if (l_obj.type != r_obj.type) {
                return false;
            }

            if (!deepEquals(l_obj.data, r_obj.data)) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.list.SecondaryItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.list.SecondaryItem.Model l_obj = (com.lorrenia.livelib.list.SecondaryItem.Model) left;
            com.lorrenia.livelib.list.SecondaryItem.Model r_obj = (com.lorrenia.livelib.list.SecondaryItem.Model) right;
            if (!deepEquals(l_obj.first, r_obj.first)) {
                return false;
            }

            if (!deepEquals(l_obj.second, r_obj.second)) {
                return false;
            }

            if (l_obj.type != r_obj.type) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.room.item.QuadItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.QuadItem.Model l_obj = (com.lorrenia.livelib.room.item.QuadItem.Model) left;
            com.lorrenia.livelib.room.item.QuadItem.Model r_obj = (com.lorrenia.livelib.room.item.QuadItem.Model) right;
            if (!deepEquals(l_obj.first, r_obj.first)) {
                return false;
            }

            if (!deepEquals(l_obj.second, r_obj.second)) {
                return false;
            }

            if (!deepEquals(l_obj.third, r_obj.third)) {
                return false;
            }

            if (!deepEquals(l_obj.fourth, r_obj.fourth)) {
                return false;
            }

            return true;
        }

        if (com.lorrenia.livelib.room.pk.item.PkItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.pk.item.PkItem.Model l_obj = (com.lorrenia.livelib.room.pk.item.PkItem.Model) left;
            com.lorrenia.livelib.room.pk.item.PkItem.Model r_obj = (com.lorrenia.livelib.room.pk.item.PkItem.Model) right;
            // For PkItem only data is compared, so two PkItem models with equal data and different
            // index are equal.
            if (!deepEquals(l_obj.data, r_obj.data)) {
                return false;
            }
            return true;
        }
        // Unlisted classes, including boxed array elements, fall back to their own equals. left is
        // non-null here when reached through deepEquals.
        return left.equals(right);
    }


    @Override
    public double hashCodeOf(Object target) {
        // A null target hashes to 0, the same value hashCodeByClass returns for a null source.
        if (target == null) {
            return 0;
        }
        // Dispatch uses the runtime class, so a subclass of a listed model falls through to -1 in
        // hashCodeByClass.
        Class clazz = target.getClass();
        return hashCodeByClass(target, clazz);
    }

    // A null field counts as 12345, a boolean as 1214 (false) or 2335 (true).
    @Override
    public double hashCodeByClass(Object source, Class clazz) {
        // Each hash is a plain sum of field terms, so it ignores field order. Swapping first and
        // second gives the same hash even though deepEquals tells the two models apart. Nested
        // fields use their own hashCode, not hashCodeOf.
        if (source == null) {
            return 0;
        }

        if (com.lorrenia.livelib.room.pk.item.PkItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.pk.item.PkItem.Model p0 = (com.lorrenia.livelib.room.pk.item.PkItem.Model) source;
            // Null data gives 12345. Otherwise the result is data.hashCode() widened to double,
            // and equality also looks at data alone.
            return 0
                    + (p0.data == null ? (double) 12345 : (double) p0.data.hashCode());
        }

        if (com.lorrenia.livelib.room.item.FlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.FlagItem.Model p1 = (com.lorrenia.livelib.room.item.FlagItem.Model) source;
            // FlagItem with null data and enabled true gives 12345 + 2335 = 14680.
            return 0
                    + (p1.data == null ? (double) 12345 : (double) p1.data.hashCode())

                    + (!p1.enabled ? (double) 1214 : (double) 2335);
        }

        if (com.lorrenia.livelib.room.item.PairItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.PairItem.Model p2 = (com.lorrenia.livelib.room.item.PairItem.Model) source;
            // Both fields null gives 12345 + 12345 = 24690.
            return 0
                    + (p2.first == null ? (double) 12345 : (double) p2.first.hashCode())


                    + (p2.second == null ? (double) 12345 : (double) p2.second.hashCode());
        }
        if (com.lorrenia.livelib.room.item.TypedItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.TypedItem.Model p3 = (com.lorrenia.livelib.room.item.TypedItem.Model) source;
            // Adds type * 1000, computed before widening to double. With type 3 and null data the
            // result is 3000 + 12345 = 15345.
            return 0
                    + ((double) (p3.type * 1000))

                    + (p3.data == null ? (double) 12345 : (double) p3.data.hashCode());
        }
        if (com.lorrenia.livelib.room.item.QuadItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.room.item.QuadItem.Model p4 = (com.lorrenia.livelib.room.item.QuadItem.Model) source;
            // All four fields null gives 4 * 12345 = 49380.
            return 0
                    + (p4.first == null ? (double) 12345 : (double) p4.first.hashCode())

                    + (p4.second == null ? (double) 12345 : (double) p4.second.hashCode())

                    + (p4.third == null ? (double) 12345 : (double) p4.third.hashCode())

                    + (p4.fourth == null ? (double) 12345 : (double) p4.fourth.hashCode())

            ;
        }
        if (com.lorrenia.livelib.common.item.TypedFlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.common.item.TypedFlagItem.Model p5 = (com.lorrenia.livelib.common.item.TypedFlagItem.Model) source;
            // Type 2 with null data and enabled false gives 2000 + 12345 + 1214 = 15559.
            return 0
                    + ((double) (p5.type * 1000))

                    + (p5.data == null ? (double) 12345 : (double) p5.data.hashCode())

                    + (!p5.enabled ? (double) 1214 : (double) 2335);
        }
        if (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model p6 = (com.lorrenia.livelib.extra.item.PairTypedFlagItem.Model) source;
            // type * 1000 has no explicit cast here. It is widened to double when added to the
            // double terms before it, so the result matches the cast form in TypedItem.
            return 0
                    + (p6.first == null ? (double) 12345 : (double) p6.first.hashCode())

                    + (p6.second == null ? (double) 12345 : (double) p6.second.hashCode())

                    + (p6.type * 1000)

                    + (!p6.enabled ? (double) 1214 : (double) 2335);
        }
        if (com.lorrenia.livelib.list.PrimaryItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.list.PrimaryItem.Model p7 = (com.lorrenia.livelib.list.PrimaryItem.Model) source;
            // Uses the same formula as SecondaryItem, so a PrimaryItem and a SecondaryItem with
            // equal fields hash alike. They never compare equal, because deepEquals requires the
            // same class.
            return 0
                    + (p7.first == null ? (double) 12345 : (double) p7.first.hashCode())

                    + (p7.second == null ? (double) 12345 : (double) p7.second.hashCode())

                    + (p7.type * 1000)

            ;
        }

        if (com.lorrenia.livelib.list.SecondaryItem.Model.class.equals(clazz)) {
            com.lorrenia.livelib.list.SecondaryItem.Model p8 = (com.lorrenia.livelib.list.SecondaryItem.Model) source;
            return 0
                    + (p8.first == null ? (double) 12345 : (double) p8.first.hashCode())
                    + (p8.second == null ? (double) 12345 : (double) p8.second.hashCode())
                    + (p8.type * 1000)

                    ;

        }
        // Every non-null object of an unlisted class, such as a String, a List or a boxed number,
        // hashes to -1, so all of them share one hash.
        return -1;
    }
}
