/*
 * Checks the RxBus singleton. post must deliver an event only to subscribers of its exact class,
 * and an event of another type, here a String, reaches neither subscriber. Disposing a
 * subscription stops its delivery. A sticky event posted before anyone subscribes is replayed
 * through toObservableSticky until clearStickyEvents.
 */
package com.lorrenia.framework.utils.rx;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.junit.Test;

public class RxBusTest {

    static class Ping {
        final int n;

        Ping(int n) {
            this.n = n;
        }
    }

    static class Pong {
    }

    @Test
    public void postedEventsReachOnlyTheSubscribersOfTheirType() {
        List<Integer> pings = new ArrayList<>();
        List<Pong> pongs = new ArrayList<>();
        Disposable a = RxBus.getInstance().toObservable(Ping.class).subscribe(p -> pings.add(p.n));
        Disposable b = RxBus.getInstance().toObservable(Pong.class).subscribe(pongs::add);

        RxBus.getInstance().post(new Ping(1));
        RxBus.getInstance().post("neither");
        RxBus.getInstance().post(new Ping(2));
        // After dispose, Ping 3 is not recorded, so only 1 and 2 arrive.
        a.dispose();
        RxBus.getInstance().post(new Ping(3));
        b.dispose();

        assertEquals(List.of(1, 2), pings);
        assertEquals(0, pongs.size());
    }

    @Test
    public void aStickyEventReachesALaterSubscriberUntilCleared() {
        List<Integer> seen = new ArrayList<>();
        RxBus.getInstance().postSticky(new Ping(7));
        // The subscription is disposed as soon as subscribe returns. The sticky replay must
        // therefore happen during subscribe for 7 to be seen.
        RxBus.getInstance().toObservableSticky(Ping.class).subscribe(p -> seen.add(p.n)).dispose();
        RxBus.getInstance().clearStickyEvents();
        // After the clear, a new subscriber must receive nothing, so seen stays at just 7.
        RxBus.getInstance().toObservableSticky(Ping.class).subscribe(p -> seen.add(p.n)).dispose();

        assertEquals(List.of(7), seen);
    }
}
