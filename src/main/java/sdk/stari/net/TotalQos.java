/*
 * Holds per-stream audio and video counters read from a native context and presents their sum as
 * one Qos. query and clear refresh both children, and each child stamps its own monotonic
 * millisecond time. Totals add audio and video, while round trip time and timestamp come from
 * video alone. The inner classes read the outer _context at call time, so setContext redirects
 * later queries. clone copies the children, but the copied children keep the original TotalQos as
 * their enclosing instance, so querying them uses the original's context.
 */
package sdk.stari.net;

public class TotalQos extends Qos {
    /**
     * VIDEO and AUDIO are also passed to the native query to pick the stream.
     */
    public static final int VIDEO = 1;
    public static final int AUDIO = 0;
    public static final int TOTAL = 2;

    private VideoQos _video;
    private AudioQos _audio;

    /**
     * Native handle passed to every child query.
     */
    private long _context;

    Qos get(int type) {
        switch (type) {
            case VIDEO:
                return _video;
            case AUDIO:
                return _audio;
            case TOTAL:
                return this;
            default:
                return null;
        }
    }

    public TotalQos(long context) {
        _context = context;
        _video = new VideoQos();
        _audio = new AudioQos();
    }

    /**
     * Children read _context on each query, so the change applies from the next query on.
     */
    public void setContext(long context) {
        _context = context;
    }

    /**
     * Video is read before audio, so the two timestamps can differ slightly; getTimestamp reports
     * the video one.
     */
    public void query() {
        _video.query();
        _audio.query();
    }

    public void clear() {
        _video.clear();
        _audio.clear();
    }

    /**
     * Audio counters backed by their own JNIQos; unlike VideoQos, this class has no inflight byte
     * reading.
     */
    class AudioQos extends Qos {
        private JNIQos _qos = new JNIQos();
        private long _timestamp;

        public AudioQos() {}

        public void query() {
            _qos.query(AUDIO, _context);
            // Stamped after the native read returns.
            _timestamp = System.nanoTime() / 1000000;
        }

        public void clear() {
            _qos.clear();
            // Clearing also restamps, so the timestamp marks the start of the fresh count.
            _timestamp = System.nanoTime() / 1000000;
        }

        @Override
        public long getIncomingBytes() {
            return _qos.getIncomingBytes();
        }

        @Override
        public long getIncomingPackets() {
            return _qos.getIncomingPackets();
        }

        @Override
        public long getOutgoingBytes() {
            return _qos.getOutgoingBytes();
        }

        @Override
        public long getOutgoingPackets() {
            return _qos.getOutgoingPackets();
        }

        @Override
        public long getDroppedBytes() {
            return _qos.getDroppedBytes();
        }

        @Override
        public long getDroppedPackets() {
            return _qos.getDroppedPackets();
        }

        @Override
        public long getTotalBytes() {
            return _qos.getTotalBytes();
        }

        @Override
        public long getTotalPackets() {
            return _qos.getTotalPackets();
        }

        @Override
        public int getRoundTripTime() {
            return _qos.getRoundTripTime();
        }

        @Override
        public long getTimestamp() {
            return _timestamp;
        }

        public void addIncoming(long incomingPackets, long incomingBytes) {
            _qos.addIncoming(incomingPackets, incomingBytes);
        }

        public void addOutgoing(long outgoingPackets, long outgoingBytes) {
            _qos.addOutgoing(outgoingPackets, outgoingBytes);
        }

        public void addDropped(long droppedPackets, long droppedBytes) {
            _qos.addDropped(droppedPackets, droppedBytes);
        }

        public void addTotal(long totalPackets, long totalBytes) {
            _qos.addTotal(totalPackets, totalBytes);
        }

        /**
         * Accumulates another snapshot's counters into this one; round trip time and timestamp are
         * left alone.
         */
        public void add(AudioQos other) {
            addDropped(other.getDroppedPackets(), other.getDroppedBytes());
            addIncoming(other.getIncomingPackets(), other.getIncomingBytes());
            addOutgoing(other.getOutgoingPackets(), other.getOutgoingBytes());
            addTotal(other.getTotalPackets(), other.getTotalBytes());
        }

        public Object clone() {
            // Object.clone alone would share _qos, so _qos is replaced with _qos.clone(). The copy
            // keeps the same enclosing TotalQos.
            AudioQos audioQos = (AudioQos) super.clone();
            audioQos._qos = (JNIQos)_qos.clone();

            return audioQos;
        }
    }

    /**
     * Video counters that also expose the inflight byte count; BitrateController casts its
     * snapshots to this type.
     */
    class VideoQos extends  Qos {
        private JNIQos _qos = new JNIQos();
        private long _timestamp;

        public VideoQos() {}

        public void query() {
            _qos.query(VIDEO, _context);
            _timestamp = System.nanoTime() / 1000000;
        }

        public void clear() {
            _qos.clear();
            _timestamp = System.nanoTime() / 1000000;
        }

        @Override
        public long getIncomingBytes() {
            return _qos.getIncomingBytes();
        }

        @Override
        public long getIncomingPackets() {
            return _qos.getIncomingPackets();
        }

        @Override
        public long getOutgoingBytes() {
            return _qos.getOutgoingBytes();
        }

        @Override
        public long getOutgoingPackets() {
            return _qos.getOutgoingPackets();
        }

        @Override
        public long getDroppedBytes() {
            return _qos.getDroppedBytes();
        }

        @Override
        public long getDroppedPackets() {
            return _qos.getDroppedPackets();
        }

        @Override
        public long getTotalBytes() {
            return _qos.getTotalBytes();
        }

        @Override
        public long getTotalPackets() {
            return _qos.getTotalPackets();
        }

        /**
         * Available on video only; TotalQos offers no inflight total.
         */
        public long getInflightBytes() {
            return _qos.getInflightBytes();
        }

        public void addIncoming(long incomingPackets, long incomingBytes) {
            _qos.addIncoming(incomingPackets, incomingBytes);
        }

        public void addOutgoing(long outgoingPackets, long outgoingBytes) {
            _qos.addOutgoing(outgoingPackets, outgoingBytes);
        }

        public void addDropped(long droppedPackets, long droppedBytes) {
            _qos.addDropped(droppedPackets, droppedBytes);
        }

        public void addTotal(long totalPackets, long totalBytes) {
            _qos.addTotal(totalPackets, totalBytes);
        }

        @Override
        public int getRoundTripTime() {
            return _qos.getRoundTripTime();
        }

        @Override
        public long getTimestamp() {
            return _timestamp;
        }

        public void add(VideoQos other) {
            addDropped(other.getDroppedPackets(), other.getDroppedBytes());
            addIncoming(other.getIncomingPackets(), other.getIncomingBytes());
            addOutgoing(other.getOutgoingPackets(), other.getOutgoingBytes());
            addTotal(other.getTotalPackets(), other.getTotalBytes());
        }

        public Object clone() {
            VideoQos videoQos = (VideoQos) super.clone();
            videoQos._qos = (JNIQos)_qos.clone();

            return videoQos;
        }
    }

    /**
     * Adds each child of other into the matching child here, and the totals, being sums of the
     * children, follow.
     */
    public void add(TotalQos other) {
        _video.add((VideoQos)other.get(VIDEO));
        _audio.add((AudioQos)other.get(AUDIO));
    }

    @Override
    public long getIncomingBytes() {
        return _video.getIncomingBytes() + _audio.getIncomingBytes();
    }

    @Override
    public long getIncomingPackets() {
        return _video.getIncomingPackets() + _audio.getIncomingPackets();
    }

    @Override
    public long getOutgoingBytes() {
        return _video.getOutgoingBytes() + _audio.getOutgoingBytes();
    }

    @Override
    public long getOutgoingPackets() {
        return _video.getOutgoingPackets() + _audio.getOutgoingPackets();
    }

    @Override
    public long getDroppedBytes() {
        return _video.getDroppedBytes() + _audio.getDroppedBytes();
    }

    @Override
    public long getDroppedPackets() {
        return _video.getDroppedPackets() + _audio.getDroppedPackets();
    }

    @Override
    public long getTotalBytes() {
        return _video.getTotalBytes() + _audio.getTotalBytes();
    }

    @Override
    public long getTotalPackets() {
        return _video.getTotalPackets() + _audio.getTotalPackets();
    }

    @Override
    public int getRoundTripTime() {
        // Audio's round trip time is ignored.
        return _video.getRoundTripTime();
    }

    @Override
    public long getTimestamp() {
        return _video.getTimestamp();
    }

    public Object clone() {
        // Each child is replaced with its own clone so the copy shares no child objects with this
        // one; each cloned child's enclosing instance is still this original.
        TotalQos totalQos = (TotalQos) super.clone();
        totalQos._video = (VideoQos)_video.clone();
        totalQos._audio = (AudioQos)_audio.clone();

       return totalQos;
    }
}
