/*
 * Requests one or two KTV streams from a server and gathers the returned URLs and tokens into a
 * KaxInfo. createStreams starts the requests with a timeout argument of 15000.
 * CreateStreamCallback fills the result as each request succeeds and recreates a request when it
 * fails. The StreamsCreatedCallback fires when the needed results are present. release detaches
 * the callback under the same lock the success path uses and cancels outstanding requests.
 */
package com.lorrenia.ktvlib.stream.sdk;

import com.lorrenia.ktvlib.helper.StreamInfoUtils;

import sdk.stari.net.CreateStream;
import sdk.stari.net.Stream;

public class StreamCreator {
    /**
     * Each field is cleared when its request reports back, so a non-null value means that request
     * is in flight.
     */
    private CreateStream primaryStream;
    private CreateStream backupStream;

    private StreamsCreatedCallback callback;
    private CreateStreamCallback listener;
    /**
     * Accumulates the results of both streams; this same instance is passed to the callback.
     */
    private StreamInfoUtils.KaxInfo result = new StreamInfoUtils.KaxInfo();
    private String streamName;
    private String serverUrl;
    /**
     * When true, both an "x"-prefixed primary stream and a plain backup stream are requested.
     */
    private boolean dualStream;

    public interface StreamsCreatedCallback {
        void onStreamsCreated(StreamCreator processor, StreamInfoUtils.KaxInfo savedResult);
    }

    public StreamCreator(StreamsCreatedCallback callback, String name, String url, boolean dual) {
        this.callback = callback;
        streamName = name;
        serverUrl = url;
        dualStream = dual;
        listener = new CreateStreamCallback();
        result = new StreamInfoUtils.KaxInfo();
    }

    // In dual mode the primary stream uses the "x"-prefixed name and the backup stream the plain one.
    public void createStreams() {
        if (dualStream) {
            primaryStream = new CreateStream(Stream.Type.KTV, "x" + streamName, serverUrl,
                    KtvStreamEngine.extendedTags, 15000, listener);
            backupStream = new CreateStream(Stream.Type.KTV, streamName, serverUrl, KtvStreamEngine.primaryTags,
                    15000, listener);
        } else {
            primaryStream = new CreateStream(Stream.Type.KTV, streamName, serverUrl, KtvStreamEngine.extendedTags,
                    15000, listener);
        }
    }

    public void release() {
        // Clearing the callback under the lock means a success in progress either finishes
        // delivering or sees null and delivers nothing.
        synchronized (this) {
            callback = null;
        }
        if (primaryStream != null) {
            primaryStream.cancel();
            primaryStream = null;
        }
        if (backupStream != null) {
            backupStream.cancel();
            backupStream = null;
        }
    }

    /**
     * One instance serves every CreateStream request; the session argument tells which request
     * reported.
     */
    private class CreateStreamCallback implements CreateStream.Listener {

        @Override
        public void onCreateSuccess(CreateStream session, String url, String token) {
            // Matches by identity against the current request fields. The primary stream fills
            // pushPlay with the token and pushPublish with the URL; the backup stream fills
            // audioPlay and audioPublish the same way.
            if (session == primaryStream) {
                result.pushPlay = token;
                result.pushPublish = url;
                primaryStream = null;
            } else if (session == backupStream) {
                result.audioPlay = token;
                result.audioPublish = url;
                backupStream = null;
            }
            synchronized (StreamCreator.this) {
                // Dual mode waits until both publish URLs are set, while single mode delivers
                // after its one success. If the primary succeeds first, audioPublish is still null
                // and nothing fires; the backup's success then delivers both.
                if (callback != null && dualStream && result.pushPublish != null && result.audioPublish != null) {
                    callback.onStreamsCreated(StreamCreator.this, result);
                } else if (callback != null && !dualStream) {
                    callback.onStreamsCreated(StreamCreator.this, result);
                }
            }
        }

        @Override
        public void onFailed(CreateStream session, int code, String reason) {
            // The failed request's field is cleared first, so the checks below treat it as missing
            // and recreate it.
            if (session == primaryStream) {
                primaryStream = null;
            } else if (session == backupStream) {
                backupStream = null;
            }
            String[] extendedTags = KtvStreamEngine.extendedTags;
            String[] primaryTags = KtvStreamEngine.primaryTags;
            // A failure recreates whichever request is now null and has not yet succeeded, with the
            // same name, tags and timeout. Retries therefore continue until success or release.
            if (dualStream) {
                if (primaryStream == null && result.pushPublish == null) {
                    primaryStream = new CreateStream(Stream.Type.KTV, "x" + streamName,
                            serverUrl, extendedTags, 15000, listener);
                }
                if (backupStream == null && result.audioPublish == null) {
                    backupStream = new CreateStream(Stream.Type.KTV, streamName, serverUrl, primaryTags,
                            15000, listener);
                }
            } else {
                primaryStream = new CreateStream(Stream.Type.KTV, streamName, serverUrl, extendedTags, 15000,
                        listener);
            }
        }
    }
}
