/*
 * Adapts a suggested video bitrate from periodic send counters, using a window of the last three
 * snapshots to compare bytes sent and bytes in flight against bytes queued. computeBitrate is the
 * single entry point. It first runs checkState, which moves a small state machine through a timed
 * settle, a drain of bytes queued under the old rate, and back to working. A change is suggested
 * only when two consecutive windows agree on its direction, and _bitrate itself moves only through
 * setBitrate, which also empties the window. Both public methods lock on the instance.
 */
package sdk.stari.net;

import android.util.Pair;

import java.util.LinkedList;

public class BitrateController {
    private static final boolean VERBOSE = false;

    private static final int STATE_INIT = 0;
    private static final int STATE_WORKING = 1;
    private static final int STATE_OUTPUT_RATE_CHANGE = 2;
    private static final int STATE_WAITING_FLUSH = 3;
    private static final int STATE_DRAIN_LAST_BITRATE = 4;
    private static final int STATE_WAITING_NEW_BITRATE = 5;

    /* Extra bytes that must leave the sender, beyond the total queued when the
     * bitrate changed, before the previous bitrate counts as drained.
     */
    private static final int NETWORK_BUFFER_LENGTH = 0;

    /**
     * Base rate for every adjustment and ratio; only the constructor and setBitrate change it,
     * while computeBitrate changes only _suggestBitrate.
     */
    private int _bitrate;
    private float _lastOutputRate;
    /**
     * Millisecond mark on the monotonic clock, compared against now to end the INIT, WAITING_FLUSH
     * and WAITING_NEW_BITRATE states.
     */
    private long _readyTime;

    /**
     * Counter snapshot taken when the flush wait ends; its total bytes must all be sent or dropped
     * before the drain finishes. Null outside the drain.
     */
    private Qos _lastBitrateQos;
    /**
     * Sliding window, oldest first, holding at most three records.
     */
    private LinkedList<QosRecord> _records;
    private int _state;

    private int _audioBitrate;
    private int _maxFps;

    private final Pair<Integer, Integer> _bitrateRange;
    private int _suggestBitrate = 0;

    /**
     * Derived from nanoTime, so only differences between readings mean anything.
     */
    private long getSystemMillis() {
        return System.nanoTime() / 1000000;
    }

    /**
     * These four set the bands. An output ratio of at least 1.0 with an inflight ratio under 0.9
     * may raise. An output ratio of at most 0.95, or an inflight ratio over 8.0, may cut. Anything
     * between holds.
     */
    private float getUpBitrateOutputRate() {
        return 1.0f;
    }

    private float getDownBitrateOutputRate() {
        return 0.95f;
    }

    private float getUpBitrateInflightRate () {
        return 0.9f;
    }

    private float getDownBitrateInflightRate() {
        return 8.0f;
    }

    private class QosRecord {
        public long outBytes;
        public long dropBytes;
        public long totalBytes;
        public long inflightBytes;

        public QosRecord(long outBytes,
                         long dropBytes,
                         long totalBytes,
                         long inflightBytes) {
            this.outBytes = outBytes;
            this.dropBytes = dropBytes;
            this.totalBytes = totalBytes;
            this.inflightBytes = inflightBytes;
        }
    }

    /**
     * Reports whether a new window may be evaluated. The checks fall through in order, so one call
     * can pass several states. A finished drain also leaves WAITING_NEW_BITRATE at once, because
     * the ready time it sets is now.
     */
    private boolean checkState(Qos qos) {
        long now = getSystemMillis();
        if (_state == STATE_INIT && now >= _readyTime) {
            _state = STATE_WORKING;
        }

        if (_state == STATE_WAITING_FLUSH
                && now >= _readyTime) {
            // The clone is cast to TotalQos.VideoQos, so the qos passed when the wait ends must be
            // that type.
            _lastBitrateQos = (TotalQos.VideoQos)qos.clone();
            _state = STATE_DRAIN_LAST_BITRATE;
        }

        if (_state == STATE_DRAIN_LAST_BITRATE) {
            // Drained once sent plus dropped bytes reach what was queued at the snapshot, e.g. a
            // snapshot total of 500,000 is met by 480,000 sent plus 20,000 dropped.
            if ((qos.getOutgoingBytes() + qos.getDroppedBytes())
                    >= _lastBitrateQos.getTotalBytes() + NETWORK_BUFFER_LENGTH) {
                _lastBitrateQos = null;
                _state = STATE_WAITING_NEW_BITRATE;
                _readyTime = now;
            }
        }

        if (_state == STATE_WAITING_NEW_BITRATE
                && now >= _readyTime) {
            _state = STATE_WORKING;
        }

        return _state == STATE_WORKING || _state == STATE_OUTPUT_RATE_CHANGE;
    }

    /**
     * Share of newly queued bytes that went out across the window: queued rising by 30,000 while
     * sent rises by 27,000 gives 0.9. Returns 0 when nothing new was queued, which leads to the
     * cut path.
     */
    private float getOutputRate(LinkedList<QosRecord> records) {
        QosRecord last = records.getLast();
        QosRecord head = records.getFirst();

        long bytes = last.totalBytes - head.totalBytes;
        if (bytes == 0) {
            return 0;
        }

        return (float)(last.outBytes - head.outBytes) / bytes;
    }

    /**
     * Sums, per record, the queued bytes that were neither sent nor dropped, counting only
     * positive gaps; any nonzero result blocks a raise.
     */
    private long getWaitingBytes(LinkedList<QosRecord> records) {
        long waitingBytes = 0;
        for (QosRecord record : records) {
            long unacknowledgeBytes =
                    record.totalBytes - record.outBytes - record.dropBytes;
            if (unacknowledgeBytes > 0) {
                waitingBytes += unacknowledgeBytes;
            }
        }

        return waitingBytes;
    }

    /**
     * Divides the largest inflight reading, taken from every record but the last, by the largest
     * sent-byte step between neighbouring records. Returns 0 when no step sent anything.
     */
    private float getInflightRate(LinkedList<QosRecord> records) {
        long maxOutBytes = 0;
        long inflightBytes = 0;

        for(int index = 1; index < records.size(); ++index) {
            QosRecord head = records.get(index - 1);
            maxOutBytes = Math.max(maxOutBytes, records.get(index).outBytes - head.outBytes);
            inflightBytes = Math.max(inflightBytes, head.inflightBytes);
        }

        // Integer scaling by _bitrate over (_bitrate + _audioBitrate/1000): with _bitrate 1000 and
        // _audioBitrate 64000, an inflight count of 10,640 becomes 10,000.
        inflightBytes = inflightBytes * _bitrate / (_bitrate + _audioBitrate / 1000);
        return  maxOutBytes > 0 ? inflightBytes * 1.0f / maxOutBytes : 0;
    }

    /**
     * The raise step is fixed at max bitrate over _maxFps, e.g. 2,000,000 over 20 gives 100,000,
     * so _maxFps must not be 0. The cut is negative and proportional: 1,000,000 at ratio 0.9 gives
     * -100,000.
     */
    private int getAdjustBitrate(float outputRate) {
        if (outputRate >= getUpBitrateOutputRate()) {
            return _bitrateRange.second / _maxFps;
        } else if (outputRate <= getDownBitrateOutputRate()) {
            return (int) (_bitrate * outputRate) - _bitrate;
        } else {
            return 0;
        }
    }

    /**
     * Frame rates of 1, 2 and 3 map to 1.5, 1.3 and 1.2. Anything above 3 maps to 1, and zero or
     * less maps to 0.
     */
    public static float getFpsFactor(int fps) {
        float[] ratio = new float[] {1.5f, 1.3f, 1.2f};
        if (fps <= 0) {
            return 0;
        } else if (fps > ratio.length) {
            return 1;
        } else {
            return ratio[fps - 1];
        }
    }

    /**
     * get fps according to target bitrate
     * @return return minFps if bitrate is too small
     */
    public static int bitrate2Fps(int maxBitrate, int maxFps, int minFps, int bitrate) {
        // With max 1,000,000 and maxFps 30, a bitrate of 500,000 gives 15. A bitrate of 50,000
        // gives 1.5, which is divided by 1.5 to give 1. A bitrate of 20,000 gives 0.6 and a factor
        // of 0, so minFps is returned.
        float fps = (bitrate * 1.0f * maxFps) / maxBitrate;
        float factor = getFpsFactor((int)fps);
        float realFps = factor > 0 ? fps / factor : 0;
        return Math.max((int)realFps, minFps);
    }

    /**
     * The ready time is now, so the first computeBitrate call leaves INIT at once.
     */
    public BitrateController(int initBitrate, int minBitrate, int maxBitrate, int maxFps, int audioBitrate) {
        _bitrateRange = new Pair(minBitrate, maxBitrate);
        _lastBitrateQos = null;

        _bitrate = initBitrate;
        _suggestBitrate = initBitrate;
        _maxFps = maxFps;
        _audioBitrate = audioBitrate;

        _records = new LinkedList<QosRecord>();
        _state = STATE_INIT;
        _lastOutputRate = 0;

        _readyTime = getSystemMillis();
    }

    /**
     * Nothing is recorded while checkState returns false, so the window resumes with its earlier
     * records unless setBitrate cleared them.
     */
    public int computeBitrate(Qos qos, long inflight) {
        synchronized (this) {
            if (!checkState(qos)) {
                return _suggestBitrate;
            }

            QosRecord record = new QosRecord(
                    qos.getOutgoingBytes(),
                    qos.getDroppedBytes(),
                    qos.getTotalBytes(),
                    inflight);

            _records.addLast(record);
            // Three readings give two intervals; until the window is full, the current suggestion
            // is returned unchanged.
            int RecordLenth = 3;
            if (_records.size() > RecordLenth) {
                _records.removeFirst();
            }

            if(_records.size() < RecordLenth) {
                return _suggestBitrate;
            }

            float outputRate = getOutputRate(_records);

            if (outputRate >= getUpBitrateOutputRate()
                    && getInflightRate(_records) < getUpBitrateInflightRate()) {
                long unackedBytes = getWaitingBytes(_records);

                int computeBitrate = Math.min(_bitrate + getAdjustBitrate(outputRate), _bitrateRange.second);
                // The rate is already at the cap, or bytes are still unsent, so no raise is
                // proposed.
                if (computeBitrate == _bitrate || unackedBytes != 0) {
                    _state = STATE_WORKING;
                } else {
                    if (_state == STATE_OUTPUT_RATE_CHANGE) {
                        // The previous window was a cut signal, stored as at most 0.95, so this
                        // opposing signal starts over.
                        if (_lastOutputRate < getUpBitrateOutputRate()) {
                            _state = STATE_WORKING;
                        } else {
                            _suggestBitrate = computeBitrate;
                            _state = STATE_WAITING_FLUSH;
                            // After suggesting, wait 2000 ms before snapshotting what is queued
                            // and draining it.
                            _readyTime = getSystemMillis() + 2000;
                        }
                    } else{
                        _state = STATE_OUTPUT_RATE_CHANGE;
                        _lastOutputRate = outputRate;
                    }
                }
            } else if ((outputRate >= getUpBitrateOutputRate()
                    && getInflightRate(_records) > getDownBitrateInflightRate())
                    || outputRate <= getDownBitrateOutputRate()) {
                // A high inflight ratio despite full output takes 80% of the rate; a low output
                // ratio scales the rate by that ratio. Both are floored at the minimum, and an
                // unchanged result leaves the state as it is.
                int computeBitrate = outputRate >= getUpBitrateOutputRate()
                        ? (int)(_bitrate * 0.8f)
                        : _bitrate + getAdjustBitrate(outputRate);
                computeBitrate = Math.max(computeBitrate, _bitrateRange.first);
                if (computeBitrate != _bitrate) {
                    if (_state == STATE_OUTPUT_RATE_CHANGE) {
                        // Confirms only if the previous window was also a lowering signal;
                        // otherwise starts over.
                        if (_lastOutputRate <= getDownBitrateOutputRate()) {
                            _suggestBitrate = computeBitrate;
                            _state = STATE_WAITING_FLUSH;
                            _readyTime = getSystemMillis() + 2000;
                        }
                        else {
                            _state = STATE_WORKING;
                        }
                    } else {
                        _state = STATE_OUTPUT_RATE_CHANGE;
                        // Capped at 0.95 so that an inflight-driven cut, whose output ratio is 1.0
                        // or more, can still be confirmed and is never read as a raise signal.
                        _lastOutputRate = Math.min(outputRate, getDownBitrateOutputRate());
                    }
                }
            } else {
                // Between the bands, any pending change is abandoned.
                _state = STATE_WORKING;
            }
        }

        return _suggestBitrate;
    }

    /**
     * Empties the window so the next ratios come only from readings taken at this rate.
     */
    public void setBitrate(int bitrate) {
        synchronized (this) {
            _bitrate = bitrate;
            _suggestBitrate = bitrate;
            _records.clear();
        }
    }
}
