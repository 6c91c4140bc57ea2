/*
 * Covers three preference helpers. AppPreferences2 writes through SharedPreferences, so a new
 * instance and the raw "appGeneralData" store read the same values. The AppPreferences object's
 * delegated property stores its value under "latest_username". TimeWindowCounter sums values added
 * in quick succession within its window.
 */
package com.lorrenia.framework.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lorrenia.framework.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreferencesTest {

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so App.INSTANCE is pointed at the current
        // one before every test.
        App.INSTANCE = (Application) RuntimeEnvironment.getApplication();
    }

    @Test
    public void aValueIsReadBackByANewInstanceFromSharedPreferences() {
        // Each write goes through its own instance, so the values must be stored rather than kept
        // in the object.
        new AppPreferences2().putInt("launches", 3);
        new AppPreferences2().putBoolean("rated", true);

        AppPreferences2 fresh = new AppPreferences2();
        assertEquals(3, fresh.getInt("launches", 0));
        assertTrue(fresh.getBoolean("rated", false));
        // Mode 0 is Context.MODE_PRIVATE; this reads the file directly, without AppPreferences2.
        assertEquals(3, App.INSTANCE.getSharedPreferences("appGeneralData", 0).getInt("launches", 0));
    }

    @Test
    public void aDelegatedPropertyKeepsItsValueUnderItsKey() {
        AppPreferences.INSTANCE.setLatestUsername("ada");

        assertEquals("ada", AppPreferences.INSTANCE.getLatestUsername());
        // The object's store is the one it opened first in this process (tests before this one may
        // have opened it under an earlier Application), so the key is read from that store.
        assertEquals("ada", AppPreferences.INSTANCE.getPreferences().getString("latest_username", null));
    }

    @Test
    public void aTimeWindowCounterSumsValuesAddedWithinOneMillisecond() {
        // A window of 60 * 1000 = 60,000 ms, one minute.
        TimeWindowCounter counter = new TimeWindowCounter(60 * 1000L);
        for (int i = 0; i < 100; i++) {
            // The loop runs fast enough for many adds to land in the same millisecond. A sum of
            // 100 requires each add to count rather than overwrite the one before.
            counter.add(1L);
        }

        assertEquals(100L, counter.sumRecent());
    }
}
