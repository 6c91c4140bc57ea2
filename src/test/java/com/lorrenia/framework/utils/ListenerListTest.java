/*
 * Checks how ListenerList behaves while it is being iterated. add returns false for a listener
 * already held. A listener removed during a round is skipped. One added during a round waits for a
 * fresh iterator, and next keeps returning null once the round is over.
 */
package com.lorrenia.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ListenerListTest {

    @Test
    public void aListenerRemovedWhileTheListIsToldIsSkippedAndOneAddedWaitsForTheNextRound() {
        ListenerList<String> list = new ListenerList<>();
        list.add("a");
        list.add("b");
        list.add("c");
        assertFalse("a listener is held once", list.add("a"));

        List<String> told = new ArrayList<>();
        ListenerList.ListenerIterator<String> iterator = list.iterator();
        String listener;
        while ((listener = iterator.next()) != null) {
            told.add(listener);
            if (listener.equals("a")) {
                // b is removed after a was told but before b's turn, so the round skips it. d,
                // added at the same point, is not told until the next iterator.
                list.remove("b");
                list.add("d");
            }
        }
        assertEquals(java.util.Arrays.asList("a", "c"), told);
        assertNull(iterator.next());

        told.clear();
        iterator = list.iterator();
        while ((listener = iterator.next()) != null) {
            told.add(listener);
        }
        assertEquals(java.util.Arrays.asList("a", "c", "d"), told);
    }
}
