/*
 * Abstract set of cumulative traffic counters, plus round trip time and a sample timestamp. clone
 * is a shallow Object.clone, which cannot throw here because Qos is Cloneable.
 */
package sdk.stari.net;

public abstract class Qos implements Cloneable {
    public abstract long getIncomingBytes();
    public abstract long getIncomingPackets();
    public abstract long getOutgoingBytes();
    public abstract long getOutgoingPackets();
    public abstract long getDroppedBytes();
    public abstract long getDroppedPackets();

    public abstract long getTotalBytes();
    public abstract long getTotalPackets();

    public abstract int getRoundTripTime();
    public abstract long getTimestamp();

    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // returns null
        }
        return o;
    }
}
