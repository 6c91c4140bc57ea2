/*
 * Wraps another RequestBody and reports upload progress. writeTo routes the delegate's output
 * through a forwarding sink, which counts bytes and turns them into a whole percent of the
 * delegate's content length. The listener is called only when that percent changes. An
 * IllegalStateException raised while writing is rethrown as IOException, so OkHttp handles it as a
 * network failure.
 */
package com.lorrenia.framework.network.kit;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private static final String TAG = ProgressRequestBody.class.getSimpleName();

    private final RequestBody delegate;
    private final ProgressListener progressListener;
    private BufferedSink sink;
    /**
     * Last percent sent to the listener, shared with ProgressSink; the value -1 makes the first
     * write always report.
     */
    private int lastPercent = -1;

    public ProgressRequestBody(RequestBody delegate, ProgressListener progressListener) {
        this.delegate = delegate;
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // The wrapping sink is built on every call, so each call writes to the sink it is given.
        lastPercent = -1;
        this.sink = Okio.buffer(new ProgressSink(sink));
        try {
            delegate.writeTo(this.sink);
            // The buffer holds bytes until it is flushed. Without this, the tail of the body would
            // reach neither the network sink nor the progress count.
            this.sink.flush();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            throw new IOException(e);
        }
    }

    private final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0L;
        private long totalLength = 0L;

        ProgressSink(Sink delegate) throws IOException {
            super(delegate);
            // Read once per writeTo, since a new ProgressSink is built for each call.
            totalLength = contentLength();
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            try {
                super.write(source, byteCount);
            } catch (IllegalStateException e) {
                Log.e(TAG, "write error", e);
                e.printStackTrace();
                throw new IOException(e);
            }
            bytesWritten += byteCount;

            // Example: 250 of 1000 bytes gives 25, and later writes that still round down to 25
            // send no callback.
            int percent = (int) ((float) bytesWritten / totalLength * 100);
            if (lastPercent != percent) {
                lastPercent = percent;
                if (progressListener != null) {
                    progressListener.onProgress(percent, bytesWritten);
                }
            }
        }
    }

    public interface ProgressListener {
        /**
         * 百分比 与写入字节
         *
         * @param percent
         * @param byteWritten
         */
        void onProgress(int percent, long byteWritten);
    }
}
