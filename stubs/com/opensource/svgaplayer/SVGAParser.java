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

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Decodes a file of the app's assets (a missing one is reported as an error too). */
    public void parse(String assetsName, ParseCompletion callback) {
        try {
            decodeFromInputStream(context.getAssets().open(assetsName), assetsName, callback, true);
        } catch (IOException e) {
            new Handler(Looper.getMainLooper()).post(callback::onError);
        }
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
