package com.lorrenia.quasato.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.CheckBox;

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

/** The general settings page keeps a choice: a page opened again shows it; a language chosen stays when the system's changes. */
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
        CheckBox earBack = open().findViewById(R.id.cb_settings_earback);
        boolean before = earBack.isChecked();

        earBack.performClick();

        CheckBox again = open().findViewById(R.id.cb_settings_earback);
        assertEquals(!before, again.isChecked());
    }

    @Test
    public void theLanguageChosenStaysWhenTheSystemsLanguageChanges() {
        java.util.Locale before = java.util.Locale.getDefault();
        com.lorrenia.framework.preferences.AppPreferences.INSTANCE.setSelectLanguageCode("es");
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            StartRunner.settleUntil(() -> "es".equals(RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage()));
            assertEquals("es", RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage());
        } finally {
            com.lorrenia.framework.preferences.AppPreferences.INSTANCE.setSelectLanguageCode("");
            java.util.Locale.setDefault(before);
        }
    }

    private static SubSettingActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubSettingActivity.class)
                .putExtra("setting_type", 102);
        SubSettingActivity page = Robolectric.buildActivity(SubSettingActivity.class, intent).setup().get();
        StartRunner.settle(300);
        return page;
    }
}
