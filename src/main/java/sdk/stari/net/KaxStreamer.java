/*
 * Publishes a stream through a native connection. It wraps AAC audio and H.264 video into FLV tag
 * bodies, rebases their timestamps on the creation time, and posts each send to the main loop
 * handler, which passes it on only while connected. The push URL is given directly or comes from a
 * CreateStream request, whose success or failure callbacks move the state forward. Native connect
 * and close events arrive through Delegate, which starts the QosQuery bitrate loop on connect and
 * retries through onFailed after an unexpected close. A ConnectionChecker closes the streamer once
 * it has stayed disconnected longer than the timeout.
 */
package sdk.stari.net;

import android.media.MediaFormat;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.stari.avc.ByteStream;
import sdk.stari.avc.DecoderConfigurationRecord;
import sdk.stari.avc.Nalu;
import sdk.stari.avc.Sample;
import sdk.stari.flv.AudioData;
import sdk.stari.flv.AudioDataHeader;
import sdk.stari.flv.VideoData;
import sdk.stari.flv.VideoDataHeader;

class KaxStreamer extends Streamer implements CreateStream.Listener {
    /**
     * Create-stream waits for CreateStream URLs. Closed marks an unexpected native close awaiting
     * retry. Disconnect marks a user close awaiting the native close. Dispose means the native
     * context has been released.
     */
    private static final int STATE_CREATE_STREAM = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final int STATE_CLOSED = 3;
    private static final int STATE_DISCONNECT = 4;
    private static final int STATE_DISPOSE = 5;

    /**
     * These default max delays, in ms, are passed to the native send calls when the parameter maps
     * give no usable value.
     */
    private static final int MAX_VIDEO_DELAY_MS = 3000;
    private static final int MAX_AUDIO_DELAY_MS = 5000;
    private static final int MAX_EXTRATS_DELAY_MS = 2000;
    private JNIKaxStreamer _connection;
    private Streamer.Listener _listener;
    private byte[] _audioSpecific;
    private byte[] _videoSpecific;
    /**
     * When true and the native estimator succeeds, QosQuery takes its bitrate from the native side
     * instead of BitrateController.
     */
    private boolean _internalBitrateControl = false;
    /**
     * Decremented for each audio frame. At zero the audio sequence header is resent and the count
     * restarts at 20, so the header goes out before the first frame and then with every 20th.
     * Setting it to 1 forces a resend on the next frame.
     */
    private int _audioConfigCountdown = 1;
    private int _maxAudioDelay = MAX_AUDIO_DELAY_MS;
    private int _maxExtraTsDelay = MAX_EXTRATS_DELAY_MS;
    private int _audioChannel;
    /**
     * While true, non-key frames are dropped, so video restarts on a key frame after a new
     * sequence header or a reconnect.
     */
    private boolean _videoSpecificChange = true;
    private int _maxVideoDelay = MAX_VIDEO_DELAY_MS;
    /**
     * Wall-clock ms taken at init. Outgoing timestamps are offsets from it, and frames stamped
     * earlier are dropped.
     */
    private long _startTimestamp = 0;
    private boolean _enableAudio;
    private boolean _enableVideo;
    Map<String, Object> _audioParam = new HashMap<String, Object>();
    Map<String, Object> _videoParam = new HashMap<String, Object>();
    private QosQuery _qosQuery;
    /**
     * Monotonic ms at which the last key frame was queued. Used to tighten the max delay of the
     * delta frames that follow.
     */
    private long _lastKeyFrameTime;

    private int _state;
    private String _pushUrl;
    private String _playUrl;
    /**
     * Native handle returned by create. 0 means there is no context, either because creation
     * failed or because dispose has run.
     */
    private long _context;
    /**
     * Live counters bound to the current context. _lastQos accumulates counters from contexts
     * closed by earlier reconnects, and both are summed by getAudioQos and getVideoQos.
     */
    private TotalQos _qos;
    private TotalQos _lastQos;
    private int _audioBitrate;
    /**
     * Relative timestamp of the last audio frame, used to stamp switch commands.
     */
    private long _latestAudioTimestamp = 0;

    /**
     * Monotonic ms, refreshed each second by ConnectionChecker while connected. Both the checker
     * and onFailed measure the timeout from it.
     */
    private long _lastConnectedTime;
    private int _maxTimeout;
    private ConnectionChecker _checker;
    /**
     * Ensures listener.onConnected fires only for the first connection, not for reconnects.
     */
    private boolean _firstConnected = false;

    public KaxStreamer(Stream.Type type, Streamer.Listener listener, Uri publishUrl,
            Map<String, Object> audioParam, Map<String, Object> videoParam, int timeout) throws IllegalArgumentException {
        init(type, listener, audioParam, videoParam, timeout);
        _state = STATE_CONNECTING;
        _pushUrl = publishUrl.toString();
        // Starts the native connection with the enable flags set by init. TotalQos is created
        // before the result is checked.
        _context = _connection.create(_pushUrl.getBytes(), _enableAudio, _enableVideo);
        _qos = new TotalQos(_context);
        // doClose posts its work, so the listener hears of the failure only after the constructor
        // has returned.
        if (_context == 0) {
            doClose(0, "create streamer failed");
        }
    }

    public KaxStreamer(Stream.Type type, Streamer.Listener listener, String sessionId, String activityURL,
            Map<String, Object> audioParam, Map<String, Object> videoParam, int timeout) throws IllegalArgumentException {
        init(type, listener, audioParam, videoParam, timeout);
        _state = STATE_CREATE_STREAM;
        // The outcome arrives through onCreateSuccess or onFailed. No native context exists until
        // then.
        new CreateStream(type, sessionId, activityURL, null, timeout, this);
    }

    /**
     * Validates the parameter maps, copies them, derives the delays, and arms the connection
     * checker. It throws IllegalArgumentException when required keys are missing.
     */
    private void init(Stream.Type type, Streamer.Listener listener, Map<String, Object> audioParam,
              Map<String, Object> videoParam, int timeout) throws IllegalArgumentException {
        if (audioParam == null) {
            Log.e("stari", "audio key not found");
            throw new IllegalArgumentException();
        }
        if (type == Stream.Type.LIVE) {
            // Live streams must carry all five keys, because QosQuery later unboxes init-bitrate,
            // max-bitrate and max-fps without checking for them.
            if (videoParam == null || !videoParam.containsKey("max-bitrate")
                    || !videoParam.containsKey("min-bitrate")
                    || !videoParam.containsKey("init-bitrate")
                    || !videoParam.containsKey("min-fps")
                    || !videoParam.containsKey("max-fps")) {
                Log.e("stari", "video key not found");
                throw new IllegalArgumentException();
            }
        }
        _listener = listener;
        _startTimestamp = System.currentTimeMillis();
        if (audioParam != null) {
            _audioParam.putAll(audioParam);
            // The value must be an Integer for this cast. A non-positive value falls back to the
            // default: 0 gives 5000, while 1200 stays 1200.
            Integer tmp = (Integer) audioParam.get("max-delay");
            if (tmp != null) {
                _maxAudioDelay = tmp <= 0 ? MAX_AUDIO_DELAY_MS : tmp;
            }
            tmp = (Integer) audioParam.get("extrats-max-delay");
            if (tmp != null) {
                _maxExtraTsDelay = tmp <= 0 ? MAX_EXTRATS_DELAY_MS : tmp;
            }
        }
        if (videoParam != null) {
            if (videoParam.containsKey("internal-bitrate-control")) {
                _internalBitrateControl = (boolean) videoParam.get("internal-bitrate-control");
            }
            _videoParam.putAll(videoParam);
            Integer tmp = (Integer) videoParam.get("max-delay");
            if (tmp != null) {
                // Precedence makes the threshold 2000 >> 1 = 1000. Any max-delay of 1000 or less
                // becomes 3000: 800 gives 3000, while 1500 stays 1500.
                _maxVideoDelay = tmp <= MAX_EXTRATS_DELAY_MS >> 1 ? MAX_VIDEO_DELAY_MS : tmp;
            }
        }
        Log.i("stari", "video delay: " + _maxVideoDelay + "ms, audio delay: "
                + _maxAudioDelay + "ms, extrats delay: " + _maxExtraTsDelay + "ms");
        _enableAudio = true;
        // Only LIVE streams carry video. Every other type is audio-only.
        _enableVideo = type == Stream.Type.LIVE;
        _connection = new JNIKaxStreamer(new Delegate());
        _maxTimeout = timeout;
        // Seeding this at init makes the first timeout count from creation, before any connection
        // exists.
        _lastConnectedTime = System.nanoTime() / 1000000;
        _checker = new ConnectionChecker();
        // The checker first runs after one full timeout, then once per second.
        MainLoop.myHandler().postDelayed(_checker, _maxTimeout);
    }

    @Override
    public void onFailed(final CreateStream cmd, final int errType, final String description) {
        MainLoop.myHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The streamer gives up once more than _maxTimeout ms have passed since it was
                // last seen connected.
                if ((System.nanoTime() / 1000000 - _lastConnectedTime) > _maxTimeout) {
                    doClose(errType, description);
                } else if (_state == STATE_CREATE_STREAM) {
                    Log.w("stari", "create stream failed:" + description + ", retry");
                    new CreateStream(cmd.type(), cmd.getSessionId(), cmd.getRegion(), cmd.getProtocols(), _maxTimeout, KaxStreamer.this);
                } else if (_state == STATE_DISCONNECT || _state == STATE_DISPOSE) {
                    return;
                } else {
                    // Releases the old context, which sets the dispose state, and then returns to
                    // connecting. The new context reuses the push URL, and the existing TotalQos
                    // is rebound to it.
                    dispose();
                    _state = STATE_CONNECTING;
                    _context = _connection.create(_pushUrl.getBytes(), _enableAudio, _enableVideo);
                    if (_context == 0) {
                        doClose(0, "create streamer failed");
                    } else if (_qos != null) {
                        _qos.setContext(_context);
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onCreateSuccess(CreateStream cmd, final String pushUrl, final String playUrl) {
        _pushUrl = pushUrl;
        _playUrl = playUrl;
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                if (_state != STATE_CREATE_STREAM) {
                    Log.w("stari", "streamer setUrl maybe already cancelled, state:" + _state);
                } else {
                    _state = STATE_CONNECTING;
                    _context = _connection.create(_pushUrl.getBytes(), _enableAudio, _enableVideo);
                    _qos = new TotalQos(_context);
                    if (_context == 0) {
                        doClose(0, "create streamer failed");
                    }
                }
            }
        });
    }

    @Override
    public void setAudioSequenceHeader(byte[] data, MediaFormat format) {
        if (!_enableAudio) {
            Log.e("stari", "streamer audio disabled");
            return;
        }
        if (data == null) {
            Log.e("stari", "setAudioSequenceHeader data is null");
            return;
        }
        _audioChannel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        AudioDataHeader header = new AudioDataHeader(0);
        // FLV sound type: one channel gives mono (0), anything else gives stereo (1).
        header.setSoundType(_audioChannel == 1 ? 0 : 1);
        _audioSpecific = new AudioData(header, data).encode();
        // Forces the new header out ahead of the next audio frame.
        _audioConfigCountdown = 1;
        // QosQuery passes this to BitrateController and divides it by 1000 for the native
        // estimator.
        _audioBitrate = format.getInteger(MediaFormat.KEY_BIT_RATE);
    }

    @Override
    public void sendAudioData(long timestamp, byte[] data) {
        if (!_enableAudio) {
            Log.e("stari", "streamer audio disabled");
            return;
        }
        if (data == null) {
            Log.e("stari", "sendAudioData data is null");
            return;
        }
        if (_audioSpecific == null) {
            Log.e("stari", "sendAudioData audio specific is null");
            return;
        }
        if (timestamp < _startTimestamp) {
            Log.e("stari", "sendAudioData timestamp:" + timestamp + ", < startTimestamp:" + _startTimestamp + ", drop");
            return;
        }
        // Age of the sample in ms at hand-off, passed to the native side. A frame captured 40 ms
        // ago gives 40.
        int eof = (int) (System.currentTimeMillis() - timestamp);
        timestamp -= _startTimestamp;
        if (--_audioConfigCountdown == 0) {
            _audioConfigCountdown = 20;
            // The sequence header is queued with a max delay of 0 rather than _maxAudioDelay.
            sendAudioFrame(timestamp, _audioSpecific, 0, eof);
        }
        AudioDataHeader header = new AudioDataHeader(1);
        header.setSoundType(_audioChannel == 1 ? 0 : 1);
        byte[] frame = new AudioData(header, data).encode();
        if (frame != null) {
            // Only frames that encoded successfully update the timestamp that switchPlayUrl uses.
            _latestAudioTimestamp = timestamp;
            sendAudioFrame(timestamp, frame, _maxAudioDelay, eof);
        } else {
            Log.e("stari", "audioData encode failed");
        }
    }

    @Override
    public void setVideoSequenceHeader(byte[] sps, MediaFormat format) {
        if (!_enableVideo) {
            Log.e("stari", "streamer video disabled");
            return;
        }
        if (format == null || !format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            Log.e("stari", "setVideoSequenceHeader media format no frame rate");
            return;
        }
        if (sps == null) {
            Log.e("stari", "setVideoSequenceHeader data is null");
            return;
        }

        // build video specific
        _videoSpecific = parseVideoSpecific(sps, new VideoDataHeader());
        _videoSpecificChange = true;
    }

    @Override
    public void sendVideoData(long timestamp, byte[] data, boolean keyFrame) {
        if (!_enableVideo) {
            Log.e("stari", "streamer video disabled");
            return;
        }
        if (data == null) {
            Log.e("stari", "sendVideoData data is null");
            return;
        }
        if (_videoSpecific == null) {
            Log.e("stari", "sendVideoData video specific is null");
            return;
        }
        if (timestamp < _startTimestamp) {
            Log.e("stari", "sendVideoData timestamp:" + timestamp + ", < startTimestamp:" + _startTimestamp + ", drop");
            return;
        }

        if (_videoSpecificChange) {
            if (!keyFrame) {
                Log.e("stari", "video sequence header change, expect key frame");
                return;
            }
            // The flag clears before the frame is parsed, so a key frame that fails to parse still
            // reopens delta frames.
            _videoSpecificChange = false;
        }
     
        int eof = (int) (System.currentTimeMillis() - timestamp);
        timestamp -= _startTimestamp;
        // Composition time is always 0, so presentation time equals decode time.
        byte[] frame = parseVideoData(timestamp, 0, data, keyFrame, new VideoDataHeader());
        if (frame != null) {
            int maxDelay = _maxVideoDelay;
            if (keyFrame) {
                // The header is resent with max delay 0 before every key frame, so a receiver can
                // start at any key frame.
                sendVideoFrame(timestamp, _videoSpecific, 0, eof);
                _lastKeyFrameTime = System.nanoTime() / 1000000;
            } else {
                // Delta frames get a tighter max delay the longer it has been since the last key
                // frame. Within 800 ms the reduction is t. After 800 ms it is 1.1 × t, capped at
                // 1050. With a 3000 base: t = 500 gives 2500, t = 900 gives 2010, and t = 2000
                // gives 1950.
                int t = (int) (System.nanoTime() / 1000000 - _lastKeyFrameTime);
                if (t <= 800) {
                    maxDelay = Math.max(maxDelay - t, maxDelay - 1000);
                } else {
                    maxDelay = Math.max(maxDelay - (int)(t * 1.1), maxDelay - 1050);
                }
            }
            sendVideoFrame(timestamp, frame, maxDelay, eof);
        } else {
            Log.e("stari", "parseVideoData failed");
        }
    }

    @Override
    public boolean sendExtraTime(long utcTimesMs, long millis) {
        if (utcTimesMs < _startTimestamp) {
            Log.e("stari", "sendExtraTime timestamp:" + utcTimesMs + ", < startTimestamp:" + _startTimestamp + ", drop");
            return false;
        }
        utcTimesMs -= _startTimestamp;
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "extrats");
            cmd.put("time", millis);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        sendDataFrame(utcTimesMs, cmd.toString().getBytes(), _maxExtraTsDelay);
        return true;
    }

    @Override
    public boolean switchPlayUrl(String path, int timeOut) {
        JSONObject cmd = new JSONObject();
        try {
            cmd.put("cmd", "switch");
            cmd.put("url", path);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        sendDataFrame(_latestAudioTimestamp, cmd.toString().getBytes(), timeOut);
        return true;
    }

    @Override
    public void changeVideoParams(final Map<String, Object> videoParam) {
        if (videoParam != null) {
            MainLoop.myHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (_state == STATE_CONNECTED) {
                        // This must run before putAll, because changeBitrate reads the old
                        // max-bitrate from _videoParam.
                        _qosQuery.changeBitrate(videoParam);
                    }
                    _videoParam.putAll(videoParam);
                }
            });
        }
    }

    @Override
    public Qos getAudioQos() {
        synchronized (KaxStreamer.this) {
            if (_qos != null) {
                TotalQos.AudioQos qos = (TotalQos.AudioQos) _qos.get(0).clone();
                if (_lastQos != null) {
                    qos.add((TotalQos.AudioQos) _lastQos.get(0));
                }
                return qos;
            }
        }
        return null;
    }

    @Override
    public Qos getVideoQos() {
        synchronized (KaxStreamer.this) {
            if (_qos != null) {
                TotalQos.VideoQos qos = (TotalQos.VideoQos) _qos.get(1).clone();
                if (_lastQos != null) {
                    qos.add((TotalQos.VideoQos) _lastQos.get(1));
                }
                return qos;
            }
        }
        return null;
    }

    /**
     * Splits data into NAL units and keeps the last SPS and PPS seen. From them it builds an AVC
     * decoder configuration record inside an FLV video tag body.
     */
    private byte[] parseVideoSpecific(byte[] data, VideoDataHeader header) {
        byte[] sps = null;
        byte[] pps = null;
        ByteStream stream = new ByteStream();
        if (stream.decode(data, true) < 0) {
            return null;
        }
        while (stream.count() != 0) {
            Nalu nalu = stream.pop();
            // NAL unit type 7 is SPS, 8 is PPS
            switch (nalu.type()) {
                case 7:
                    sps = nalu.data();
                    break;
                case 8:
                    pps = nalu.data();
                    break;
            }
        }
        if (sps != null && pps != null) {
            DecoderConfigurationRecord record = new DecoderConfigurationRecord();
            record.setConfigurationVersion(1);
            // SPS bytes 1 to 3 after the NAL header hold profile_idc, the constraint flags and
            // level_idc.
            record.setProfileIndicator(sps[1] & 0xff);
            record.setProfileCompatibility(sps[2] & 0xff);
            record.setLevelIndicator(sps[3] & 0xff);
            // Tells the decoder that each NAL unit in the frames carries a 4-byte length prefix.
            record.setLengthSize(4);
            record.putSPS(sps);
            record.putPPS(pps);
            // FLV fields: key frame (1), AVC codec (7), and AVC packet type 0 for a sequence
            // header.
            header.setFrameType(1);
            header.setCodecId(7);
            header.setAvcPacketType(0);
            header.setCompositionTime(0);
            return new VideoData(header, record.encode()).encode();
        } else {
            return null;
        }
    }

    /**
     * Packs every NAL unit of one access unit into a Sample. Returns null when none are found,
     * including when decoding fails, since the decode result is ignored.
     */
    private byte[] parseVideoData(long timestamp, long compositionTime, byte[] data, boolean keyFrame, VideoDataHeader header) {
        ByteStream stream = new ByteStream();
        stream.decode(data, true);

        Sample sample = new Sample();
        while (stream.count() != 0) {
            sample.put(stream.pop());
        }
        if (sample.count() == 0) {
            return null;
        }

        if (keyFrame) {
            // FLV frame type 1 is a key frame and 2 an inter frame. Packet type 1 marks NAL unit
            // data.
            header.setFrameType(1);
        } else {
            header.setFrameType(2);
        }
        header.setCodecId(7);
        header.setAvcPacketType(1);
        header.setCompositionTime(compositionTime);

        return new VideoData(header, sample.encode()).encode();
    }

    /**
     * Each send is posted to the main loop and silently dropped unless the streamer is connected
     * when it runs. Frames produced while connecting or reconnecting are therefore discarded, not
     * queued.
     */
    private void sendAudioFrame(final long timestamp, final byte[] data, final int maxDelay, final int eof) {
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                if (_state == STATE_CONNECTED) {
                    _connection.sendAudio(_context, timestamp, data, maxDelay, eof);
                }
            }
        });
    }

    /**
     * Same posting and connected check as sendAudioFrame, for video tag bodies.
     */
    private void sendVideoFrame(final long timestamp, final byte[] data, final int maxDelay, final int eof) {
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                if (_state == STATE_CONNECTED) {
                    _connection.sendVideo(_context, timestamp, data, maxDelay, eof);
                }
            }
        });
    }

    /**
     * Same posting and connected check, for JSON data frames. It carries no sample age.
     */
    private void sendDataFrame(final long timestamp, final byte[] data, final int maxDelay) {
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                if (_state == STATE_CONNECTED) {
                    _connection.sendData(_context, timestamp, data, maxDelay);
                }
            }
        });
    }

    @Override
    public void close() {
        MainLoop.myHandler().removeCallbacks(_checker);
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                if (_state == STATE_CONNECTED) {
                    _state = STATE_DISCONNECT;
                    _connection.disconnect(_context);
                } else if (_state != STATE_DISPOSE) {
                    dispose();
                }
                if (_listener != null) {
                    // The listener hears "user exit" (type 2) right away and is then cleared, so
                    // the later native close reports nothing further.
                    _listener.onClose(KaxStreamer.this, 2, "user exit");
                }
                _listener = null;
                if (_qosQuery != null) {
                    MainLoop.myHandler().removeCallbacks(_qosQuery);
                }
            }
        });
    }

    @Override
    public void finalize() throws Throwable {
        // Releases a native context that is still held when the object is collected.
        dispose();
        super.finalize();
    }

    /**
     * Used for creation failures and timeouts. It disposes without a native disconnect and reports
     * the given error once before dropping the listener.
     */
    public void doClose(final int errType, final String description) {
        MainLoop.myHandler().removeCallbacks(_checker);
        MainLoop.myHandler().post(new Runnable() {
            @Override
            public void run() {
                dispose();
                if (_listener != null) {
                    _listener.onClose(KaxStreamer.this, errType, description);
                }
                _listener = null;
            }
        });
    }

    /**
     * A second call leaves the context alone because it is already 0. The dispose state stops
     * sends and makes onFailed skip any retry.
     */
    void dispose() {
        _state = STATE_DISPOSE;
        if (_context != 0) {
            _connection.dispose(_context);
            _context = 0;
        }
    }

    /**
     * Every 100 ms it refreshes the counters. Once per wall-clock second it picks a new video
     * bitrate, either from the native estimator or from BitrateController, and reports any change
     * to the listener.
     */
    private class QosQuery implements Runnable {
        private int _currentBitrate;
        private int _minBitrate;
        private int _maxBitrate;
        private int _maxFps;
        private long _lastQosTimestamp = 0;
        private BitrateController _controler;
        private long _lastSecond;

        QosQuery() {
            if (_enableVideo) {
                _currentBitrate = (int) _videoParam.get("init-bitrate");
                _maxBitrate = (int) _videoParam.get("max-bitrate");
                _maxFps = (int) _videoParam.get("max-fps");
                // The division is integer: max 2000000 at 30 fps gives 66666 before the fps factor
                // is applied.
                _minBitrate = (int) (_maxBitrate / _maxFps * BitrateController.getFpsFactor(1));
            }
        }

        /**
         * Called on every connect. The controller is rebuilt from the current bitrate, so a
         * reconnect resumes at the last rate. The listener is told old equals new.
         */
        public void reset() {
            if (_enableVideo) {
                _lastQosTimestamp = 0;
                _controler = new BitrateController(_currentBitrate, _minBitrate, _maxBitrate, _maxFps, _audioBitrate);
                if (_listener != null) {
                    int fps = BitrateController.bitrate2Fps(_maxBitrate, _maxFps, 1, _currentBitrate);
                    _listener.onBitrateChange(KaxStreamer.this, _currentBitrate, _currentBitrate, fps);
                }
            }
        }

        public int getBitrate() {
            return _currentBitrate;
        }

        /**
         * Lowering max-bitrate clamps the current rate. Raising it lifts the current rate to
         * min(new init, new max) only when the current rate was at least 95% of the old max and
         * the new init exceeds the old max. Example: old max 2000, current 1950, new max 3000 and
         * init 2500 give 2500; a current rate of 1500 stays unchanged.
         */
        public void changeBitrate(Map<String, Object> videoParam) {
            if (_enableVideo) {
                int oldBitrate = _currentBitrate;

                int oldMaxBitrate = (int) _videoParam.get("max-bitrate");
                int newInitBitrate = (int) videoParam.get("init-bitrate");

                _maxBitrate = (int) videoParam.get("max-bitrate");
                if (videoParam.containsKey("max-fps")) {
                    _maxFps = (int) videoParam.get("max-fps");
                }
                _minBitrate = (int) (_maxBitrate / _maxFps * BitrateController.getFpsFactor(1));

                if (_maxBitrate < oldMaxBitrate) {
                    if (_currentBitrate > _maxBitrate) {
                        _currentBitrate = _maxBitrate;
                    }
                } else if (_maxBitrate > oldMaxBitrate) {
                    if (_currentBitrate >= oldMaxBitrate * 0.95f && newInitBitrate > oldMaxBitrate) {
                        _currentBitrate = Math.min(newInitBitrate, _maxBitrate);
                    }
                }

                _lastQosTimestamp = 0;
                _controler = new BitrateController(_currentBitrate, _minBitrate, _maxBitrate, _maxFps, _audioBitrate);
                if (_listener != null) {
                    int fps = BitrateController.bitrate2Fps(_maxBitrate, _maxFps, 1, _currentBitrate);
                    _listener.onBitrateChange(KaxStreamer.this, oldBitrate, _currentBitrate, fps);
                }
            }
        }

        @Override
        public void run() {
            // The loop ends once dispose has zeroed the context.
            if (_context == 0) {
                return;
            }
            synchronized (KaxStreamer.this) {
                if (_qos == null) {
                    return;
                }
                _qos.query();
            }
            // Rescheduling happens before the bitrate logic, so the early returns below do not
            // stop the loop.
            MainLoop.myHandler().postDelayed(QosQuery.this, 100);

            if (!_enableVideo) {
                return;
            }
            // The first run only records a baseline QoS timestamp and the current second.
            if (_lastQosTimestamp == 0) {
                _lastQosTimestamp = _qos.get(1).getTimestamp();
                _lastSecond = System.currentTimeMillis() / 1000;
            } else {
                long t = System.currentTimeMillis() / 1000;
                if (t != _lastSecond) {
                    _lastSecond = t;

                    // The array holds the current, minimum and maximum bitrate, then the audio
                    // bitrate divided by 1000 three times. The estimator writes its result into
                    // args[0].
                    int[] args = new int[]{_currentBitrate, _minBitrate, _maxBitrate,
                            _audioBitrate / 1000, _audioBitrate / 1000, _audioBitrate / 1000};
                    if (_internalBitrateControl && _connection.estimateBitrate(_context, args)) {
                        // A non-positive estimate keeps the current rate, and the result is
                        // clamped into [min, max].
                        if (args[0] <= 0) {
                            args[0] = _currentBitrate;
                        }
                        args[0] = Math.max(Math.min(_maxBitrate, args[0]), _minBitrate);
                    } else {
                        TotalQos.VideoQos q = (TotalQos.VideoQos) _qos.get(1);
                        // The second is skipped if no new video QoS sample has arrived since the
                        // last one.
                        if (q.getTimestamp() - _lastQosTimestamp == 0) {
                            return;
                        }
                        _lastQosTimestamp = q.getTimestamp();
                        args[0] = _controler.computeBitrate(q, q.getInflightBytes());
                    }
                    if (args[0] != _currentBitrate && args[0] > 0) {
                        int oldBitrate = _currentBitrate;
                        _currentBitrate = args[0];
                        _controler.setBitrate(_currentBitrate);
                        Log.i("stari", "adjust bitrate from:" + oldBitrate + ", to:" + _currentBitrate);
                        if (_listener != null) {
                            int fps = BitrateController.bitrate2Fps(_maxBitrate, _maxFps, 1, _currentBitrate);
                            _listener.onBitrateChange(KaxStreamer.this, oldBitrate, _currentBitrate, fps);
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives native callbacks and reposts them to the main loop, where the rest of the state is
     * handled.
     */
    private class Delegate implements JNIKaxStreamer.Listener {
        @Override
        public void onConnected(final JNIKaxStreamer s) {
            MainLoop.myHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Resetting the countdown and the flag makes both sequence headers precede
                    // media on the new connection. The key-frame request lets video resume
                    // quickly.
                    _state = STATE_CONNECTED;
                    _audioConfigCountdown = 1;
                    _videoSpecificChange = true;
                    if (_listener != null) {
                        if (!_firstConnected) {
                            _firstConnected = true;
                            _listener.onConnected(KaxStreamer.this, _pushUrl, _playUrl);
                        }
                        if (_enableVideo) {
                            _listener.onForceVideoKeyFrame(KaxStreamer.this);
                        }
                    }
                    // Created on the first connect and reused afterwards, so bitrate state carries
                    // across reconnects.
                    if (_qosQuery == null) {
                        _qosQuery = new QosQuery();
                    }
                    _qosQuery.reset();
                    MainLoop.myHandler().postDelayed(_qosQuery, 100);
                }
            });
        }

        @Override
        public void onClose(final JNIKaxStreamer connection, final int errType, final String description) {
            MainLoop.myHandler().post(new Runnable() {
                @Override
                public void run() {
                    // A close that follows a user close, or one with errType 1, ends the streamer.
                    // Any other close saves the counters at index 2 into _lastQos, clears the live
                    // counters, stops QosQuery and retries through onFailed.
                    if (_state == STATE_DISCONNECT || errType == 1) {
                        dispose();
                        if (_listener != null) {
                            _listener.onClose(KaxStreamer.this, errType, description);
                        }
                        _listener = null;
                    } else {
                        synchronized (KaxStreamer.this) {
                            TotalQos qos = (TotalQos) _qos.get(2).clone();
                            if (_lastQos == null) {
                                _lastQos = qos;
                            } else {
                                _lastQos.add(qos);
                            }
                            _qos.clear();
                        }
                        _state = STATE_CLOSED;
                        if (_qosQuery != null) {
                            MainLoop.myHandler().removeCallbacks(_qosQuery);
                        }
                        KaxStreamer.this.onFailed(null, errType, description);
                    }
                }
            });
        }
    }

    /**
     * Runs every second. While connected it refreshes _lastConnectedTime. Once more than
     * _maxTimeout ms pass without a connection, it closes with "max timeout" and stops
     * rescheduling.
     */
    private class ConnectionChecker implements Runnable {
        @Override
        public void run() {
            if (_state == STATE_CONNECTED) {
                _lastConnectedTime = System.nanoTime() / 1000000;
            }
            if ((System.nanoTime() / 1000000 - _lastConnectedTime) > _maxTimeout) {
                doClose(0, "max timeout");
            } else {
                MainLoop.myHandler().postDelayed(this, 1000);
            }
        }
    }
}
