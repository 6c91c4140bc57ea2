/*
 * A static, single-slot handoff of a RecordContainerBean. One caller puts a container, and the
 * next take returns it and empties the slot, so a second take returns null.
 */
package com.lorrenia.quasato.playlist;

import com.lorrenia.quasato.bean.RecordContainerBean;

import java.lang.ref.WeakReference;

/**
 * Hands over a {@link RecordContainerBean} once; the reference is cleared when it is taken.
 */
public class RecordContainerHolder {

    /**
     * Held weakly, so the bean can be collected before it is taken if nothing else references it;
     * take then returns null.
     */
    private static WeakReference<RecordContainerBean> containerRef;

    public static void putRecordContainer(RecordContainerBean recordContainerBean) {
        containerRef = new WeakReference<>(recordContainerBean);
    }

    public static RecordContainerBean takeRecordContainer() {
        RecordContainerBean recordContainerBean = null;
        if (containerRef != null) {
            recordContainerBean = containerRef.get();
            // The slot is emptied even when the bean was already collected.
            containerRef.clear();
            containerRef = null;
        }
        return recordContainerBean;
    }

}
