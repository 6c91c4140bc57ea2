package com.lorrenia.quasato.online.smgateway.bean;

import java.util.concurrent.ConcurrentHashMap;

/**
 * What a party room keeps of a queued song beyond the queue's own fields: who sings the chorus
 * part with it (and under what name), which part the lead sings, the singer's stream info, and
 * the members who asked to join the chorus (by uid), each ready or not.
 */
public class QueueExtra {
    public long chorus_uid;
    public String chorusName;
    public int sing_part;
    public String stream_info;
    public ConcurrentHashMap<Long, ChorusApply> chorus_applys_map = new ConcurrentHashMap<>();

    /**
     * A member's request to join the chorus; a ready one sorts after one still waiting.
     */
    public static class ChorusApply implements Comparable<ChorusApply> {
        private final boolean ready;
        private final long time;

        public ChorusApply(boolean ready) {
            this.ready = ready;
            this.time = System.currentTimeMillis();
        }

        public boolean isReady() {
            return ready;
        }

        @Override
        public int compareTo(ChorusApply other) {
            if (ready != other.ready) {
                return ready ? 1 : -1;
            }
            return Long.compare(other.time, time);
        }
    }
}
