/*
 * Checks EffectManager.applyEffect by the events it sends its listener, which are logged in one
 * list. They appear as "category/which:value" strings and as "category on" or "category off"
 * switches. A manager is built with the types it handles. The ids used are expected to switch
 * category 4000 on, send a strength and then an asset path, and clamp a strength above 1 to 1.0.
 * An id with no matching handler is expected to fail without any event.
 */
package com.lorrenia.stvideosdk.core.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EffectManagerTest {
    private final List<String> events = new ArrayList<>();

    private EffectManager manager(int... types) {
        EffectManager manager = new EffectManager(types);
        manager.setListener(new EffectListener() {
            @Override
            public void onEvent(int category, int which, String value) {
                events.add(category + "/" + which + ":" + value);
            }

            @Override
            public void onEnabledChanged(int category, boolean on) {
                events.add(category + (on ? " on" : " off"));
            }
        });
        return manager;
    }

    @Test
    public void appliesAFilterByItsIdWithItsAcvAsset() {
        EffectManager manager = manager(3, 4);
        // Cleared so that only events from applyEffect are checked.
        events.clear();

        assertTrue(manager.applyEffect(40002, 0.6f));

        assertTrue(events.contains("4000 on"));
        assertTrue(events.contains("4000/101:0.6"));
        // The asset path is the last event, sent after the strength.
        assertEquals("4000/102:assets://filter_res/acv/sm_cool.acv", events.get(events.size() - 1));
    }

    @Test
    public void aStrengthOutsideZeroToOneIsClamped() {
        EffectManager manager = manager(4);
        // 1.7 is above the range, and the test expects 1.0 to be sent.
        assertTrue(manager.applyEffect(40003, 1.7f));
        assertTrue(events.contains("4000/101:1.0"));
    }

    @Test
    public void anIdWithoutHandlerFails() {
        EffectManager manager = manager(4);
        events.clear();
        // With only type 4 handled, 30002 fails. So does an id passed with a folder path, and
        // neither call emits an event.
        assertFalse(manager.applyEffect(30002));
        assertFalse(manager.applyEffect(12345, "/no/such/dir"));
        assertTrue(events.isEmpty());
    }
}
