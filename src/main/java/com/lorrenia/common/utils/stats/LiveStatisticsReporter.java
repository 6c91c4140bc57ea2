/*
 * Queues text reports and POSTs them to their URLs from one background worker thread, and can
 * estimate server time through a one-off GET to a fixed endpoint. Callers either call report
 * directly or collect records in a ReportBucket, which batches newline-separated lines and hands
 * each batch to the shared instance through report. enqueue guards the pending list with queueLock
 * and starts the worker on first use. The worker takes one item at a time and send retries it.
 * Timed bucket flushes run through a Handler bound to the looper of the thread that constructs the
 * reporter.
 */
package com.lorrenia.common.utils.stats;

import android.os.Handler;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer;
import com.lorrenia.framework.utils.GzipUtils;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.ScreenUtils2;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LiveStatisticsReporter {
    private final String reportUrl = "https://streaming-media-qos.example/qos/time";
    public static LiveStatisticsReporter instance = new LiveStatisticsReporter();
    final String tag = LiveStatisticsReporter.class.getSimpleName();
    private Object queueLock = new Object();
    private List<ReportItem> pending;
    private Thread reportThread;
    private long serverTimeOffset = 0;
    private OkHttpClient httpClient;
    /**
     * -1 means not started; 0 means requested or in progress, and it stays 0 if the sync gives up;
     * 1 means done. Only 1 makes getServerTime apply the offset.
     */
    private int syncState = -1;

    public static ReportBucket newBucket(String url, String exta) {
        return new ReportBucket(url, exta);
    }

    public void report(String url, String data, String exta) {
        enqueue(new ReportItem(url, data, exta));
    }

    public long getServerTime() {
        long offset = 0;
        if (syncState == 1) {// has synced server time
            offset = serverTimeOffset;
        }

        return System.currentTimeMillis() + offset;
    }

    public void syncServerTime() {
        if (syncState == -1) {
            // start sync
            syncState = 0;
            // An item with null url and body is the marker send treats as a time-sync request.
            enqueue(new ReportItem(null, null, null));
        }
    }

    private Handler handler = new Handler();

    public void postDelayed(Runnable r, long timeout) {
        // Removing first keeps at most one pending post per runnable, so rescheduling replaces the
        // earlier deadline.
        handler.removeCallbacks(r);
        handler.postDelayed(r, timeout);
    }

    public void cancel(Runnable r) {
        handler.removeCallbacks(r);
    }

    public LiveStatisticsReporter() {
        pending = new LinkedList<>();
    }

    private void enqueue(ReportItem item) {
        synchronized (queueLock) {

            // The oldest item is dropped before the add, so the queue never exceeds 501 items: 501
            // → 500 → 501.
            if (pending.size() > 500) {
                // bucket is too large, drop old data
                pending.remove(0);
            }
            pending.add(item);

            // The worker is created once and its loop never returns, so later calls only append.
            if (this.reportThread == null) {
                reportThread = new Thread(() -> workerLoop());
                reportThread.setName("LiveStatisticsReporter");
                reportThread.start();
            }
        }

    }

    private void workerLoop() {
        drainQueue();
    }

    private void drainQueue() {
        while (true) {
            // With an empty queue it polls again in 10 seconds; otherwise it sends one item per
            // pass and then pauses 1 second.
            if (pending.size() <= 0) {
                sleepQuietly(10 * 1000);
                continue;
            }

            ReportItem item = null;

            // get a data chunk
            synchronized (queueLock) {
                // Re-checked under the lock because the size test above runs without it.
                if (pending.size() > 0) {
                    item = pending.remove(0);
                }
            }

            send(item);
            sleepQuietly(1000);
        }
    }

    private class ReportItem {
        String url, body, env;
        /**
         * When true, send compresses the body with GzipUtils and sends the gzip header as 1.
         */
        boolean gzip = false;

        ReportItem(String url, String body, String env) {
            this.body = body;
            this.url = url;
            this.env = env;
        }
    }

    private void send(ReportItem item) {
        if (item == null) {
            return;
        }

        int retry = 0;
        boolean isSyncingTimer = false;
        // Both url and body null marks the sync request queued by syncServerTime.
        if (item.url == null && item.body == null) {
            isSyncingTimer = true;
        }

        String url;
        String body = null;
        if (isSyncingTimer) {
            url = reportUrl;
        } else {
            url = item.url;
            body = item.gzip ? GzipUtils.compress(item.body) : item.body;
        }

        // Ordinary reports loop until a successful response; a failed response or an exception
        // waits 5 seconds and tries again.
        while (true) {
            try {
                if (this.httpClient == null) {
                    this.httpClient = createHttpClient();
                }
                Response resp;

                Request.Builder builder;
                if (isSyncingTimer) {
                    // Only failed responses increment retry, so the sync stops after six (retry 0
                    // to 5). syncState then stays 0, and syncServerTime never queues another try.
                    if (retry > 5) {
                        return;
                    }

                    // syncing server time
                    builder = new Request.Builder()
                            .url(url);

                    resp = FirebasePerfOkHttpClient.execute(this.httpClient.newCall(builder.build()));
                } else {
                    MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
                    RequestBody req_body = RequestBody.create(TEXT, body == null ? "" : body);
                    builder = new Request.Builder()
                            .addHeader("env", item.env == null ? "" : item.env)
                            .addHeader("gzip", item.gzip ? "1" : "0")
                            .url(url).post(req_body);

                    resp = FirebasePerfOkHttpClient.execute(this.httpClient.newCall(builder.build()));
                }

                if (resp.isSuccessful()) {
                    if (isSyncingTimer) {
                        // get server time in seconds
                        String stime = resp.body().string();
                        try {
                            // server time
                            long timeServer = (long) (Double.parseDouble(stime) * 1000);
                            long timeLocal = System.currentTimeMillis();
                            serverTimeOffset = timeServer - timeLocal;
                            syncState = 1;
                            Logger2.info(tag, "syn-time,local:" + timeLocal + ",remote:" + timeServer + ",diff:" + serverTimeOffset);
                        } catch (Exception e) {
                            // force to use local time
                            syncState = 1;
                            Logger2.error(tag, "syn-time,exception," + e);
                        }
                    }
                    // Closing releases the connection; the body is read first only in the sync
                    // case.
                    resp.close();
                    return;
                } else {
                    Logger2.error(tag, "report failed,url:" + item.url + ",err:" + resp.message());
                    resp.close();
                    retry++;
                    sleepQuietly(5000);
                }
            } catch (Exception err) {
                // postpone
                sleepQuietly(5000);
                // Dropping the client makes the next attempt build a fresh one with the same
                // timeouts and debug setup.
                this.httpClient = null;
            }
        }
    }

    private void sleepQuietly(int milliSecond) {
        try {
            Thread.sleep(milliSecond);
        } catch (Exception e) {

        }

    }

    private OkHttpClient createHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
        if (ScreenUtils2.isDebug()) {
            DebugNetworkConfigurer.configure(builder);
        }
        return builder.build();

    }

    /**
     * Collects records as text lines for one URL and environment value. The lines go through the
     * shared instance when the buffer passes 7168 characters, when the 60-second timer started by
     * add fires, when the environment changes, or on close. Every change to buffer and flags
     * happens under lock.
     */
    public static class ReportBucket {
        StringBuilder buffer;
        String url, extra;
        final String tag = ReportBucket.class.getSimpleName();
        final int bufferSize = 8192;
        final int flushThreshold = 7 * 1024;
        final int flushIntervalMs = 60 * 1000;
        /**
         * A running count that is never reset, appended to each record as idx.
         */
        private long sequence = 0;
        /**
         * True while flushTask is posted, so add schedules at most one timer.
         */
        private boolean flushScheduled = false;
        private Object lock = new Object();

        public ReportBucket(String url, String extra) {
            this.url = url;
            this.extra = extra;
            this.buffer = new StringBuilder(bufferSize);
            Logger2.info(tag, "createBucket," + extra);
            Logger2.info(tag, "url," + url);
        }

        public void setExtra(String newExtra) {

            synchronized (lock) {
                // Flushes only when both old and new values are non-null and differ, so leftover
                // lines still carry the old env header.
                if (newExtra != null && extra != null && newExtra.compareTo(extra) != 0) {
                    // 切换了上报环境，立即把上一环境剩余数据上报，避免最后一批数据上报错环境
                    flush();
                }

                this.extra = newExtra;
            }

            Logger2.info(tag, "resetExtra," + newExtra);
        }

        public void add(QueryBuilder record) {
            if (this.buffer == null || record == null) {
                return;
            }

            synchronized (lock) {
                if (this.buffer == null || record == null) {
                    return;
                }

                // The caller's QueryBuilder itself gains the idx and timestamp keys, so adding the
                // same object twice appends them again. timestamp is server time once synced,
                // local time otherwise.
                sequence++;
                record.appendLong("idx", sequence);
                record.appendLong("timestamp", instance.getServerTime());
                buffer.append(record + "\n");
                // More than 7 * 1024 = 7168 characters triggers an immediate flush; smaller
                // buffers wait for the timer.
                if (buffer.length() > flushThreshold) {
                    flush();
                } else if (!flushScheduled) {
                    Logger2.info(tag, "auto flush start ...");
                    flushScheduled = true;
                    instance.postDelayed(this.flushTask, flushIntervalMs);
                }
            }
            Logger2.info(tag, "" + record);
        }

        public void close() {
            synchronized (lock) {
                flush();
                url = extra = null;
                flushScheduled = false;
                instance.cancel(this.flushTask);
            }
        }

        /**
         * Runs on the handler's thread. It clears the flag and re-arms only if data was actually
         * sent, so an idle bucket stops its timer until the next add.
         */
        private Runnable flushTask = new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    flushScheduled = false;
                    if (url == null) {
                        // was closed
                        return;
                    }

                    if (flush()) {
                        // data was flushed, schedule next flush in 60 seconds
                        flushScheduled = true;
                        instance.postDelayed(flushTask, flushIntervalMs);
                    }
                }
            }
        };

        /**
         * Callers hold lock. It returns false when nothing is buffered; otherwise it queues the
         * whole buffer as one report and starts a new empty buffer.
         */
        private boolean flush() {
            if (this.buffer == null || buffer.length() <= 0) {
                return false;
            }

            String data = this.buffer.toString();
            instance.report(this.url, data, this.extra);

            this.buffer = new StringBuilder(bufferSize);
            Logger2.info(tag, "flush,bytes:" + data.length());
            return true;
        }
    }
}
