package com.quavarex.lego.factory;

import com.quavarex.lego.ModelFactory;
import com.lorrenia.chatlib.chat.adapter.cell.ConversationItem;
import com.lorrenia.chatlib.chat.adapter.cell.SelfMessageAdapter.SelfMessageModel;
import com.lorrenia.chatlib.chat.adapter.cell.text.TextMessageModel;
import com.lorrenia.chatlib.chat.adapter.tip.status.StatusMessageModel;
import com.lorrenia.chatlib.chat.adapter.tip.time.TimeDividerModel;
import com.lorrenia.chatlib.chat.model.MessageModel;
import com.lorrenia.chatlib.inbox.header.InboxHeaderModel;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Key, equality and hash helpers for the chat list models: the rows of the chat page (its texts sent and
 * received, the times between them, its status lines and the connection banner).
 */
public final class ChatDataFactory implements ModelFactory {

    /** Model classes handled by this helper. */
    @Override
    public Class[] getSupportedClasses() {
        return new Class[] {
                SelfMessageModel.class,
                TextMessageModel.class,
                TimeDividerModel.class,
                StatusMessageModel.class,
                InboxHeaderModel.class
        };
    }

    /** Returns the key of a model of the given class, or null for classes without one. */
    @Override
    public Object getFieldValue(Object o, Class clazz) {
        // A text is the same row as long as it is the same message, whatever its state; times and
        // status lines have no key and are the same row only as the same object.
        if (SelfMessageModel.class.equals(clazz) || TextMessageModel.class.equals(clazz)) {
            return ((MessageModel) o).messageId;
        }

        // This branch never reads o, so it is the one that still returns a key when o is null.
        // Every InboxHeaderModel shares this one key, so any two of them count as the same item,
        // and only mode shows a change.
        if (InboxHeaderModel.class.equals(clazz)) {
            // this model's key is a constant
            return "connection_state_index";
        }

        return null;
    }

    /** Compares two values, going element by element into lists and arrays. */
    @Override
    public boolean deepEquals(Object o, Object o2) {
        // Identity comes first. It makes two nulls equal and skips all field work when an item is
        // compared with itself.
        if (o == o2) {
            return true;
        }
        // Exactly one side is null here, because both being null was already caught above.
        if (o == null || o2 == null) {
            return false;
        }
        // Classes must match exactly, not just be assignable. An ArrayList and a LinkedList
        // holding the same elements are unequal, and an instance of a subclass never equals one of
        // its parent. This check also makes the casts in the three-argument method safe here,
        // because o2 is known to have the same class as o.
        if (!o.getClass().equals(o2.getClass())) {
            return false;
        }
        // Lists are compared element by element through this same method, not through List.equals.
        // Nested lists and models inside a list therefore get the field-wise rules too. Two empty
        // lists of the same class are equal, and order counts: [x, y] differs from [y, x].
        if (o instanceof List) {
            List list = (List) o;
            List otherList = (List) o2;
            if (list.size() != otherList.size()) {
                return false;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                if (!deepEquals(list.get(i), otherList.get(i))) {
                    return false;
                }
            }
            return true;
        } else if (o.getClass().isArray()) {
            int length1 = Array.getLength(o);
            int length2 = Array.getLength(o2);
            if (length1 != length2) {
                return false;
            }
            for (int i = 0; i < length1; i++) {
                if (!deepEquals(Array.get(o, i), Array.get(o2, i))) {
                    return false;
                }
            }
            return true;
        }
        // By this point both values are non-null and share one runtime class, which is the class
        // passed on for dispatch.
        return equalsByClass(o, o2, o.getClass());
    }

    /** Compares two models of the given class field by field; other classes use equals. */
    @Override
    public boolean equalsByClass(Object o, Object o2, Class clazz) {
        // Each branch casts both arguments to clazz, so a caller must pass two non-null instances
        // of exactly that class, as deepEquals does.
        if (SelfMessageModel.class.equals(clazz) || TextMessageModel.class.equals(clazz)) {
            ConversationItem m1 = (ConversationItem) o;
            ConversationItem m2 = (ConversationItem) o2;
            return m1.messageTime == m2.messageTime && deepEquals(m1.text, m2.text) && deepEquals(m1.status, m2.status)
                    && deepEquals(m1.userAvatar, m2.userAvatar) && deepEquals(m1.senderName, m2.senderName);
        }

        if (TimeDividerModel.class.equals(clazz)) {
            return deepEquals(((TimeDividerModel) o).time, ((TimeDividerModel) o2).time);
        }

        if (StatusMessageModel.class.equals(clazz)) {
            StatusMessageModel m1 = (StatusMessageModel) o;
            StatusMessageModel m2 = (StatusMessageModel) o2;
            return deepEquals(m1.text, m2.text) && deepEquals(m1.name, m2.name);
        }

        if (InboxHeaderModel.class.equals(clazz)) {
            return ((InboxHeaderModel) o).mode == ((InboxHeaderModel) o2).mode;
        }

        // This is the fallback for every class without a branch above: Strings, boxed numbers and
        // booleans, and the listed models that have no field rule. Field comparisons such as
        // deepEquals(m1.title, m2.title) end here too. Called directly, o must be non-null, or this line
        // throws NullPointerException.
        return o.equals(o2);
    }

    /** Hash of a value; 0 for null. */
    @Override
    public double hashCodeOf(Object o) {
        // Only the top-level class is looked up. Lists and arrays are not walked, so they reach
        // the -1 fallback in hashCodeByClass whatever they contain, even though the equality check walks them.
        if (o == null) {
            return 0;
        }
        return hashCodeByClass(o, o.getClass());
    }


    /** Hash of a model of the given class; -1 for classes not handled here. */
    @Override
    public double hashCodeByClass(Object o, Class clazz) {
        // Each hash is a plain sum held in a double over the fields that equalsByClass compares, so
        // models which compare equal keep equal hashes. True adds 2335, false adds 1214 and a null
        // reference adds 12345.
        double hash = 0;
        if (o == null) {
            return hash;
        }

        if (SelfMessageModel.class.equals(clazz) || TextMessageModel.class.equals(clazz)) {
            ConversationItem m = (ConversationItem) o;
            hash += m.messageTime * 1000L;
            hash += m.text == null ? 12345 : m.text.hashCode();
            hash += m.status == null ? 12345 : m.status.hashCode();
            hash += m.userAvatar == null ? 12345 : m.userAvatar.hashCode();
            hash += m.senderName == null ? 12345 : m.senderName.hashCode();
            return hash;
        }

        if (TimeDividerModel.class.equals(clazz)) {
            TimeDividerModel m = (TimeDividerModel) o;
            hash += m.time == null ? 12345 : m.time.hashCode();
            return hash;
        }

        if (StatusMessageModel.class.equals(clazz)) {
            StatusMessageModel m = (StatusMessageModel) o;
            hash += m.text.hashCode();
            hash += m.name == null ? 12345 : m.name.hashCode();
            return hash;
        }

        if (InboxHeaderModel.class.equals(clazz)) {
            InboxHeaderModel m = (InboxHeaderModel) o;
            hash += m.mode * 1000;
            return hash;
        }

        return -1;
    }
}
