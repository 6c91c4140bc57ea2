package sdk.stari.net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TotalQosTest {

    @Test
    public void sessionTotalsSurviveClearAndAddUp() {
        TotalQos session = new TotalQos(0);
        ((TotalQos.VideoQos) session.get(TotalQos.VIDEO)).addOutgoing(3, 3000);
        ((TotalQos.AudioQos) session.get(TotalQos.AUDIO)).addOutgoing(2, 200);

        // What a reconnect does: bank a copy, then clear the live counters.
        TotalQos banked = (TotalQos) session.get(TotalQos.TOTAL).clone();
        session.clear();
        ((TotalQos.VideoQos) session.get(TotalQos.VIDEO)).addOutgoing(1, 1000);
        banked.add(session);

        assertEquals(1000, session.getOutgoingBytes());
        assertEquals(4200, banked.getOutgoingBytes());
        assertEquals(6, banked.getOutgoingPackets());
        assertEquals(4000, banked.get(TotalQos.VIDEO).getOutgoingBytes());
    }

    @Test
    public void unknownSelectorGivesNull() {
        assertEquals(null, new TotalQos(0).get(7));
    }
}
