/*
 * Traffic counters for one media type. query is native and returns nothing, so the native code
 * writes these private fields directly. clear zeroes every counter. The add methods sum packet and
 * byte counts in Java, and clone makes an independent snapshot.
 */
package sdk.stari.net;

/**
 * Holds the counters of one media type; query() has the native side fill them from a streamer's
 * context, the add methods accumulate them in Java.
 */
class JNIQos implements Cloneable {
    /**
     * Written by the native query through JNI field lookup, so renaming a field or changing its
     * type breaks query.
     */
    private long _incomingBytes;
    private long _incomingPackets;
    private long _outgoingBytes;
    private long _outgoingPackets;
    private long _droppedBytes;
    private long _droppedPackets;
    private long _totalBytes;
    private long _totalPackets;
    private long _inflightBytes;
    private int _roundTripTime;

    native void query(int type, long context);

    void clear() {
        _incomingBytes = _incomingPackets = 0;
        _outgoingBytes = _outgoingPackets = 0;
        _droppedBytes = _droppedPackets = 0;
        _totalBytes = _totalPackets = 0;
        _inflightBytes = 0;
        // The round-trip time is reset with the counters, though no add method changes it.
        _roundTripTime = 0;
    }

    long getIncomingBytes() {
        return _incomingBytes;
    }

    long getIncomingPackets() {
        return _incomingPackets;
    }

    long getOutgoingBytes() {
        return _outgoingBytes;
    }

    long getOutgoingPackets() {
        return _outgoingPackets;
    }

    long getDroppedBytes() {
        return _droppedBytes;
    }

    long getDroppedPackets() {
        return _droppedPackets;
    }

    long getTotalBytes() {
        return _totalBytes;
    }

    long getTotalPackets() {
        return _totalPackets;
    }

    long getInflightBytes() {
        return _inflightBytes;
    }

    int getRoundTripTime() {
        return _roundTripTime;
    }

    /**
     * The add methods leave _inflightBytes and _roundTripTime alone. A sum past Long.MAX_VALUE
     * wraps to negative without an error.
     */
    void addIncoming(long packets, long bytes) {
        _incomingPackets += packets;
        _incomingBytes += bytes;
    }

    void addOutgoing(long packets, long bytes) {
        _outgoingPackets += packets;
        _outgoingBytes += bytes;
    }

    void addDropped(long packets, long bytes) {
        _droppedPackets += packets;
        _droppedBytes += bytes;
    }

    void addTotal(long packets, long bytes) {
        _totalPackets += packets;
        _totalBytes += bytes;
    }

    /**
     * Cloneable is implemented, so super.clone cannot throw. Because every field is primitive, the
     * copy shares nothing with the original.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
