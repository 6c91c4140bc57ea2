/*
 * Extends ExoPlayer's MediaCodec video renderer only to force the library's set-output-surface
 * workaround on two device models, matched by the build model name. For every other model, the
 * library's own per-codec decision applies. With the workaround on, a change of output surface
 * makes the library release and set up the codec again instead of switching the surface in place.
 */
package com.lorrenia.quasato.video.player.exo;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

public class CodecWorkaroundRenderer extends MediaCodecVideoRenderer {

    public CodecWorkaroundRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
                                   boolean enableDecoderFallback,
                                   Handler eventHandler, VideoRendererEventListener eventListener,
                                   int maxDroppedFramesToNotify) {
        super(context, mediaCodecSelector, allowedJoiningTimeMs, enableDecoderFallback
        , eventHandler, eventListener, maxDroppedFramesToNotify);
    }

    @Override
    protected boolean codecNeedsSetOutputSurfaceWorkaround(String name) {
        // These device models always get the workaround
        switch (Util.MODEL) {
            case "KNT-AL20":
            case "Redmi Note 4":
                return true;
            default: break;
        }
        return super.codecNeedsSetOutputSurfaceWorkaround(name);
    }
}
