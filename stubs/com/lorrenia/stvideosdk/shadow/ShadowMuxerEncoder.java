/*
 * Stand-in (stubs/) for the platform's H.264 encoder under the video SDK's file encoder
 * (MuxerEncoder), with ShadowBaseEncoder: a Robolectric shadow, registered for every run
 * (src/test/resources/robolectric.properties). The encoder's own code writes the frames through the
 * host's muxer (Robolectric's MediaMuxer, which writes the samples as they are); once the track is
 * whole, what was written is registered with the host's media readers (Robolectric's MediaExtractor
 * and MediaMetadataRetriever, which read only media registered with them), so the file reads back.
 */
package com.lorrenia.stvideosdk.shadow;

import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;

import com.lorrenia.stvideosdk.core.encoder.MuxerEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@Implements(MuxerEncoder.class)
public class ShadowMuxerEncoder extends ShadowBaseEncoder {

    @RealObject
    private MuxerEncoder muxerEncoder;

    private String path;

    /** As the encoder does (a muxer for the file), keeping the file's path. */
    @Implementation
    protected void createMuxer(String mp4FilePath) throws Exception {
        path = mp4FilePath;
        Field muxer = MuxerEncoder.class.getDeclaredField("muxer");
        muxer.setAccessible(true);
        muxer.set(muxerEncoder, new MediaMuxer(mp4FilePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4));
    }

    @Override
    protected void onTrackWritten(MediaFormat format, byte[] samples, long durationUs) {
        if (path == null) {
            return;
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, samples);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationUs / 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(format.getInteger(MediaFormat.KEY_WIDTH)));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(format.getInteger(MediaFormat.KEY_HEIGHT)));
    }
}
