/*
 * Checks RPCountDownView's two-stage countdown: setCountDownType starts type 0 from packet.delay,
 * which moves to type 1 counting packet.display, then to type 2 with the view gone. Time is
 * advanced on Robolectric's main looper with idleFor, so no real waiting happens, and the listener
 * records each change of visibility.
 */
package com.lorrenia.quasato.online.view.redpacket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.quasato.online.bean.RedEnvelopeMsgBean;
import com.lorrenia.quasato.onlinelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A room's red packet counting down to its opening, then to its end. */
@RunWith(RobolectricTestRunner.class)
public class RPCountDownViewTest {

    @Test
    public void aPacketCountsDownToItsOpeningThenToItsEnd() {
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        RPCountDownView view = new RPCountDownView(room);
        TextView time = view.findViewById(R.id.rp_count_down_time);
        List<Boolean> shown = new ArrayList<>();
        view.setCountDownViewListener(shown::add);
        RedEnvelopeMsgBean packet = new RedEnvelopeMsgBean();
        // With a delay of 2 s and a display of 3 s, the opening shows "00:02" and the grab stage
        // shows "Grab 00:03".
        packet.delay = 2;
        packet.display = 3;

        view.setCountDownType(0, packet, 1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("00:02", time.getText().toString());

        // Advancing exactly the delay moves the view to type 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, view.getMCurrentType());
        assertEquals("Grab 00:03", time.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, view.getMCurrentType());
        assertEquals(View.GONE, view.getVisibility());
        // The listener was called only twice: true when the view showed and false when it hid.
        assertEquals(Arrays.asList(true, false), shown);
    }
}
