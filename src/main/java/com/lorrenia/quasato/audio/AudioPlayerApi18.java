package com.lorrenia.quasato.audio;

import com.lorrenia.quasato.controller.PlayerWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the native audio engine's codec player (API 18 and up), which encodes the source
 * file into the output file: no codec runs here, so the output is the source's audio as it is,
 * copied whole on the caller's thread (a seek only moves the position that it reports). The
 * listener hears the progress, then the end, or the failure of a file that can't be read or written.
 */
public class AudioPlayerApi18 implements PlayerWrapper.PlayerBackend {

    private final String sourcePath;
    private final String outputPath;
    private PlaybackCallbacks.Listener listener;
    private volatile boolean cancelled;
    private volatile int position;

    public AudioPlayerApi18(String sourcePath, String outputPath) {
        this.sourcePath = sourcePath;
        this.outputPath = outputPath;
    }

    @Override
    public void seek(long ms, long latencyMs) {
        position = (int) Math.max(0, ms);
    }

    @Override
    public void start() {
        File source = new File(sourcePath);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[64 * 1024];
            long length = Math.max(1, source.length());
            long copied = 0;
            for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                copied += n;
                if (listener != null) {
                    listener.onProgress((int) (copied * 100 / length));
                }
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            return;
        }
        if (!cancelled && listener != null) {
            listener.onComplete();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setListener(PlaybackCallbacks.Listener l) {
        listener = l;
    }
}
