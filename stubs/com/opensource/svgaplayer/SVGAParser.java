/*
 * Stand-in for SVGAPlayer's parser (com.opensource.svgaplayer, not served by the registry). The SVGA
 * format is a compressed protobuf of vector frames that only the player's engine renders, and no
 * engine is rebuilt here: decoding reads nothing, closes the stream when asked to, and reports a
 * parse error on the main thread, as the player does for a file that it cannot read.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public SVGAParser(Context context) {
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        if (closeInputStream) {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
        new Handler(Looper.getMainLooper()).post(callback::onError);
    }
}
