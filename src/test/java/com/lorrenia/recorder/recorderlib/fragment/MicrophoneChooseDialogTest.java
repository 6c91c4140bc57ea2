/*
 * Tests the microphone picker against the shared test server, which is started once for the class
 * and stopped after it. The picker is shown in a bare host activity with no microphone given, and
 * the test waits for the server's list to fill the rows before reading them. Rows are read from
 * the adapter's items, not from views, so their selection can be checked whether or not they are
 * laid out. A tap on the second row moves the selection, and OK is then expected to hand that
 * row's model to a collecting listener and remove the picker.
 */
package com.lorrenia.recorder.recorderlib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrenia.framework.fragment.BaseActivity;
import com.lorrenia.quasato.StartRunner;
import com.lorrenia.recorder.recorderlib.R;
import com.lorrenia.recorder.recorderlib.ui.component.MicrophoneChooseContract;
import com.lorrenia.recorderinterfacelib.bean.MicrophoneItemModel;
import com.quavarex.lego.LegoAdapter;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's microphone picker (no page of the app shows it): it lists the server's microphones
 * (/app/config/microphone), the first chosen when none is given; a row tapped becomes the chosen one,
 * and OK hands it to the listener and closes the picker.
 */
@RunWith(RobolectricTestRunner.class)
public class MicrophoneChooseDialogTest {

    /**
     * The picker fetches its list from this server, so it has to be running before any test shows
     * it.
     */
    @BeforeClass
    public static void startServer() throws IOException {
        StartRunner.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StartRunner.stopServer();
    }

    /**
     * Casts each adapter item to a list item, so an adapter holding any other item type fails here
     * with a ClassCastException.
     */
    private static List<MicrophoneChooseContract.MicrophoneListItem> rows(RecyclerView list) {
        List<MicrophoneChooseContract.MicrophoneListItem> rows = new ArrayList<>();
        for (Object item : ((LegoAdapter) list.getAdapter()).getItems()) {
            rows.add((MicrophoneChooseContract.MicrophoneListItem) item);
        }
        return rows;
    }

    @Test
    public void theMicrophoneTappedIsHandedOnWithOk() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // No microphone is given, so the assertions below expect the first row to come up chosen.
        MicrophoneChooseDialog picker = MicrophoneChooseDialog.newInstance(null);
        List<MicrophoneItemModel> chosen = new ArrayList<>();
        // Each hand-off appends to the list, so a size of exactly one later shows that OK handed
        // on one microphone.
        picker.setSelectionListener(chosen::add);
        picker.show(host.getSupportFragmentManager(), "microphone");
        // getView() is checked first because requireView() throws until the dialog has built its
        // view; the rows then arrive with the server's answer.
        StartRunner.settleUntil(() -> picker.getView() != null
                && rows(picker.requireView().findViewById(R.id.rv_content_recorderlib_dialog_microphone_choose)).size() == 2);

        RecyclerView list = picker.requireView().findViewById(R.id.rv_content_recorderlib_dialog_microphone_choose);
        List<MicrophoneChooseContract.MicrophoneListItem> rows = rows(list);
        assertEquals(2, rows.size());
        assertEquals("Phone's microphone", rows.get(0).getName());
        assertTrue(rows.get(0).getSelected());

        // RecyclerView makes view holders only after measure and layout, so without this the
        // lookup of position 1 returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        StartRunner.settleUntil(() -> rows(list).get(1).getSelected());
        assertTrue(rows(list).get(1).getSelected());
        assertFalse(rows(list).get(0).getSelected());

        picker.requireView().findViewById(R.id.tv_positive_recorderlib_dialog_microphone_choose).performClick();
        // Both the hand-off and the dismissal are waited for, since isAdded() turns false only
        // once the removing transaction has run.
        StartRunner.settleUntil(() -> chosen.size() == 1 && !picker.isAdded());
        assertEquals(1, chosen.size());
        // The model of the second row, the one tapped.
        assertEquals("st-k1", chosen.get(0).model);
        assertFalse(picker.isAdded());
    }
}
