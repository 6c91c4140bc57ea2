package sdk.stari.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BitrateControllerTest {

    /** A video Qos sample: counters only, as the streamer's queries give them. */
    private static class Sample extends Qos {
        final long out, dropped, total;

        Sample(long out, long dropped, long total) {
            this.out = out;
            this.dropped = dropped;
            this.total = total;
        }

        @Override public long getIncomingBytes() { return 0; }
        @Override public long getIncomingPackets() { return 0; }
        @Override public long getOutgoingBytes() { return out; }
        @Override public long getOutgoingPackets() { return 0; }
        @Override public long getDroppedBytes() { return dropped; }
        @Override public long getDroppedPackets() { return 0; }
        @Override public long getTotalBytes() { return total; }
        @Override public long getTotalPackets() { return 0; }
        @Override public int getRoundTripTime() { return 0; }
        @Override public long getTimestamp() { return 0; }
    }

    /** Feeds samples whose queued bytes grow by 1000 a period and out by outStep; returns the last suggestion. */
    private static int feed(BitrateController controller, int samples, long outStep) {
        int suggestion = 0;
        for (int i = 1; i <= samples; i++) {
            suggestion = controller.computeBitrate(new Sample(i * outStep, 0, i * 1000L), 0);
        }
        return suggestion;
    }

    @Test
    public void everythingSentRaisesByMaxOverFpsAfterTwoWindows() {
        BitrateController controller = new BitrateController(500, 100, 1000, 10, 64000);
        // Three samples make the first window (rate 1.0): the change is only noted.
        assertEquals(500, feed(controller, 3, 1000));
        // The next window points the same way: 500 + 1000 / 10.
        assertEquals(600, controller.computeBitrate(new Sample(4000, 0, 4000), 0));
    }

    @Test
    public void slowOutputLowersByTheLostShare() {
        BitrateController controller = new BitrateController(500, 100, 1000, 10, 64000);
        // 90 % of the queued bytes leave: (int) (500 * 0.9) - 500 = -50.
        assertEquals(450, feed(controller, 4, 900));
    }

    @Test
    public void aLongQueueInFlightLowersByAFifthThoughEverythingLeaves() {
        BitrateController controller = new BitrateController(500, 100, 1000, 10, 64000);
        int suggestion = 0;
        // All queued bytes leave, but about 8.9 periods' worth stay in flight: 500 * 0.8.
        for (int i = 1; i <= 4; i++) {
            suggestion = controller.computeBitrate(new Sample(i * 1000L, 0, i * 1000L), 10000);
        }
        assertEquals(400, suggestion);
    }

    @Test
    public void loweringStopsAtTheMinimum() {
        BitrateController controller = new BitrateController(120, 100, 1000, 10, 64000);
        // Only 10 % leaves: 120 * 0.1 = 12, kept at the minimum of 100.
        assertEquals(100, feed(controller, 4, 100));
    }

    @Test
    public void mixedWindowsChangeNothing() {
        BitrateController controller = new BitrateController(500, 100, 1000, 10, 64000);
        feed(controller, 3, 1000);
        // A slow window after a fast one resets the count instead of changing the bitrate.
        assertEquals(500, controller.computeBitrate(new Sample(3500, 0, 4000), 0));
    }

    @Test
    public void fpsFollowsTheBitrateShare() {
        // Half the bitrate of 20 fps gives 10 fps; 1 fps is divided by 1.5 and floored to the minimum.
        assertEquals(10, BitrateController.bitrate2Fps(1000, 20, 1, 500));
        assertEquals(1, BitrateController.bitrate2Fps(1000, 20, 1, 60));
    }
}
