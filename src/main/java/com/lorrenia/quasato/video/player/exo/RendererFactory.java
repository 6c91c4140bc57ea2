/*
 * Replaces the default video renderer list with one CodecWorkaroundRenderer and ignores
 * extensionRendererMode, so no extension decoder is used for video. The other renderer kinds are
 * still built by DefaultRenderersFactory. The fixed 50 is passed as the renderer's
 * maxDroppedFramesToNotify, the dropped-frame count that triggers a report.
 */
package com.lorrenia.quasato.video.player.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class RendererFactory extends DefaultRenderersFactory {

    public RendererFactory(Context context) {
        super(context);
    }

    // Only the workaround video renderer is added
    @Override
    protected void buildVideoRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                     boolean enableDecoderFallback, Handler eventHandler,
                     VideoRendererEventListener eventListener, long allowedVideoJoiningTimeMs, ArrayList<Renderer> out) {
        out.add(
                new CodecWorkaroundRenderer(
                        context,
                        mediaCodecSelector,
                        allowedVideoJoiningTimeMs,
                        enableDecoderFallback,
                        eventHandler,
                        eventListener,
                        50));
    }
}
