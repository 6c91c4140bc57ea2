/*
 * Drives the sub-settings activity under Robolectric, with StartRunner's server started once for
 * the whole class and stopped after it. Each test opens the page through open(), which passes a
 * "setting_type" extra: 102 for the general page and 105 for notifications. Tests flip a choice,
 * then either build a fresh instance to read the choice back or wait with StartRunner.settleUntil
 * for a change that arrives later. The language test also changes an app preference and the JVM
 * default locale, and its finally block restores both.
 */
package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lorrenia.quasato.R;
import com.lorrenia.quasato.StartRunner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The general settings page keeps a choice: a page opened again shows it; a language chosen stays when the system's changes; the notifications page's rows show their words and boxes. */
@RunWith(RobolectricTestRunner.class)
public class SubSettingActivityTest {

    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    @Test
    public void aSettingIsKeptWhenThePageOpensAgain() {
        // The current state is read rather than assumed, so the test holds whatever value an
        // earlier test or a saved preference left.
        CheckBox earBack = open(102).findViewById(R.id.cb_settings_earback);
        boolean before = earBack.isChecked();

        // performClick toggles the CheckBox and runs its listener, which is the only path by which
        // the page can store the new value.
        earBack.performClick();

        // A second activity, built from scratch, can show the flipped value only if the first one
        // stored it outside itself.
        CheckBox again = open(102).findViewById(R.id.cb_settings_earback);
        assertEquals(!before, again.isChecked());
    }

    @Test
    public void theLockScreenAndDelayTestChoicesAreShownWhenThePageOpensAgain() {
        SubSettingActivity page = open(102);
        CheckBox locker = page.findViewById(R.id.cb_settings_locker);
        CheckBox delayTest = page.findViewById(R.id.cb_settings_delay_test);
        boolean lockerBefore = locker.isChecked();
        boolean delayTestBefore = delayTest.isChecked();

        // Both boxes are flipped before a single reopen, so the check also catches one write
        // undoing the other.
        locker.performClick();
        delayTest.performClick();

        SubSettingActivity again = open(102);
        assertEquals(!lockerBefore, ((CheckBox) again.findViewById(R.id.cb_settings_locker)).isChecked());
        assertEquals(!delayTestBefore, ((CheckBox) again.findViewById(R.id.cb_settings_delay_test)).isChecked());
    }

    @Test
    public void theLanguageChosenStaysWhenTheSystemsLanguageChanges() {
        // The JVM default locale is shared with later tests, so it is kept here and restored in
        // finally.
        java.util.Locale before = java.util.Locale.getDefault();
        com.lorrenia.framework.preferences.AppPreferences.INSTANCE.setSelectLanguageCode("es");
        try {
            // Simulates the system's language changing; the app reacts later, so the next line
            // waits until the configuration reads "es".
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            StartRunner.settleUntil(() -> "es".equals(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage()));
            assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        } finally {
            // Reset in finally so that a failed assertion does not leave "es" selected for later
            // tests.
            com.lorrenia.framework.preferences.AppPreferences.INSTANCE.setSelectLanguageCode("");
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void theNotificationsRowForNewCoversShowsItsWordsAndAFingerOnItTurnsItsBox() {
        SubSettingActivity page = open(105);
        View row = page.findViewById(R.id.rl_settings_cover_moments);
        TextView words = row.findViewById(R.id.txt_tip_cover_moments);
        CheckBox box = row.findViewById(R.id.ck_cover_moments);
        // Waits until both views report a visible rectangle, meaning they are laid out and on
        // screen, before the page is touched.
        StartRunner.settleUntil(() -> words.getGlobalVisibleRect(new Rect()) && box.getGlobalVisibleRect(new Rect()));
        assertEquals("New covers of songs you follow", words.getText().toString());
        assertTrue(words.getGlobalVisibleRect(new Rect()) && box.getGlobalVisibleRect(new Rect()));
        boolean before = box.isChecked();

        // The tap is aimed at the row's centre in window coordinates, for example a row at (0,
        // 300) sized 1080 by 120 is tapped at (540, 360).
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // A DOWN followed by an UP makes one tap, sent through the decor view so that whichever
        // view in the real hierarchy handles the row's touch receives it.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0);
            page.getWindow().getDecorView().dispatchTouchEvent(event);
            // Each event goes back to MotionEvent's pool once it has been dispatched.
            event.recycle();
        }
        // The box's change may be posted, so the wait stops only once it differs from the value
        // read before the tap.
        StartRunner.settleUntil(() -> box.isChecked() != before);
        assertEquals(!before, box.isChecked());
    }

    /**
     * Builds a new activity with the given type, runs Robolectric's setup() lifecycle and calls
     * StartRunner.settle(300) before handing it back.
     */
    private static SubSettingActivity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSettingActivity.class)
                .putExtra("setting_type", type);
        SubSettingActivity page = Robolectric.buildActivity(SubSettingActivity.class, intent).setup().get();
        StartRunner.settle(300);
        return page;
    }
}
