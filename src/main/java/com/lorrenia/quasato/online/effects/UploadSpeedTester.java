/*
 * Measures upload speed. It fetches a test configuration (address, size in MB, time limit in
 * seconds), writes a zero-filled file of that size to the cache directory, and posts it through
 * OkHttp. Every outcome becomes a message for ResultHandler carrying an Object[] of three values:
 * what 1 is progress, 2 is success, 3 is failure. ResultHandler forwards each to the SpeedListener
 * and calls stop() after 2 or 3. stop() clears the listener, removes pending messages and cancels
 * the call, so whichever terminal message arrives first decides the result. A timer posted at
 * upload start sends a failure once the time limit passes, so an unfinished upload is reported
 * with the bytes sent so far.
 */
package com.lorrenia.quasato.online.effects;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.lorrenia.framework.App;
import com.lorrenia.framework.network.interceptor.HeaderInterceptor;
import com.lorrenia.framework.network.kit.ApiSubscriber;
import com.lorrenia.framework.network.kit.ProgressRequestBody;
import com.lorrenia.framework.utils.Logger2;
import com.lorrenia.framework.utils.rx.RxCache;
import com.lorrenia.quasato.online.bean.SpeedConfigBean;
import com.lorrenia.quasato.online.network.OnlineApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadSpeedTester {

    public enum SizeUnit {
        KB,
        MB,
        GB
    }

    /**
     * Length from the most recent progress message, reset by start(). Failure reports use it
     * instead of the full test size.
     */
    private long totalBytes;

    private Call currentCall;

    private Context context;

    /**
     * Created with Handler's no-argument constructor, so it binds to the looper of the thread that
     * builds the tester; that thread needs a looper.
     */
    private Handler handler;

    private SpeedListener listener;

    public UploadSpeedTester(Context context) {
        this.context = context;
        handler = new ResultHandler();
    }

    /**
     * Resetting totalBytes keeps a previous run's progress out of this run's failure report.
     */
    public void start(SpeedListener listener) {
        this.listener = listener;
        totalBytes = 0;
        testSpeed();
    }

    /**
     * Removing messages also removes the pending time-limit runnable. Cancelling the call makes
     * its callbacks return early, so nothing more reaches the listener.
     */
    public void stop() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * Any configuration failure, including a null bean, sends a failure message with zero times,
     * so the listener gets onFailure(0, totalBytes).
     */
    public void testSpeed() {
        ApiSubscriber<SpeedConfigBean> subscriber = new ApiSubscriber<SpeedConfigBean>() {
            @Override
            public void onSuccess(SpeedConfigBean bean) {
                handleConfig(bean);
            }

            @Override
            public void onApiError(int errorCode, String msg) {
                Message resultMsg = Message.obtain();
                resultMsg.what = 3;
                resultMsg.obj = new Object[] {0L, 0L, 0L};
                handler.sendMessage(resultMsg);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onNetError() {
                Message resultMsg = Message.obtain();
                resultMsg.what = 3;
                resultMsg.obj = new Object[] {0L, 0L, 0L};
                handler.sendMessage(resultMsg);
            }

            public void handleConfig(SpeedConfigBean bean) {
                if (bean != null) {
                    uploadFile(App.INSTANCE, bean.url, bean.size, bean.time);
                } else {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 3;
                    resultMsg.obj = new Object[] {0L, 0L, 0L};
                    handler.sendMessage(resultMsg);
                }
            }
        };
        OnlineApiClient.INSTANCE.getApi3().ktvGetUploadSpeedConfig().a(RxCache.passThroughTransformer()).subscribe(subscriber);
    }

    private void uploadFile(Context context, String url, int size, int time) {
        long startTime = SystemClock.elapsedRealtime();
        // Converts MB to bytes, e.g. size 5 gives 5 * 1024 * 1024 = 5,242,880.
        long sizeBytes = size * 1024 * 1024;
        try {
            // The time limit is in seconds, e.g. time 10 posts this after 10,000 ms. It is posted
            // before the file is created, so even a failed createTestFile still ends in a failure
            // report.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 3;
                    resultMsg.obj = new Object[] {startTime, SystemClock.elapsedRealtime(), sizeBytes};
                    handler.sendMessage(resultMsg);
                }
            }, time * 1000);
            File testFile = createTestFile(context.getCacheDir() + File.separator + "speed_test_file.bin", size, SizeUnit.MB);
            if (testFile == null) {
                return;
            }

            RequestBody fileBody = RequestBody.create(MediaType.b("application/octet-stream"), testFile);
            Request.Builder requestBuilder = new Request.Builder().a(url);
            // Progress arrives on OkHttp's thread and is passed to the handler as {percent,
            // uploaded length, sizeBytes}.
            Request request = requestBuilder.a(new ProgressRequestBody(fileBody, new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(int progress, long length) {
                    Logger2.debug("upload", "percent:" + progress + ", byteLength:" + length);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = new Object[] {progress, length, sizeBytes};
                    handler.sendMessage(msg);
                }
            })).a();
            OkHttpClient okHttpClient = createClient(60, TimeUnit.SECONDS);
            Call call = okHttpClient.newCall(request);
            // Stored so stop() can cancel the upload.
            currentCall = call;
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A cancelled call was ended by stop(), which already finished the run, so
                    // nothing is reported.
                    if (call.isCanceled()) {
                        return;
                    }
                    long endTime = SystemClock.elapsedRealtime();
                    Logger2.error("upload", "upload photo to cloud fail " + url);
                    Message resultMsg = Message.obtain();
                    resultMsg.what = 3;
                    resultMsg.obj = new Object[] {startTime, endTime, sizeBytes};
                    handler.sendMessage(resultMsg);
                    // deleteOnExit only marks the file for deletion when the VM exits; it stays in
                    // the cache directory until then.
                    testFile.deleteOnExit();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (call.isCanceled()) {
                        response.close();
                        return;
                    }
                    long endTime = SystemClock.elapsedRealtime();
                    Logger2.debug("upload", "upload photo to cloud success " + url + ", response = " + response);

                    Message resultMsg = Message.obtain();
                    // Success (what 2) when response.d() is true, otherwise failure (what 3); both
                    // carry the same start, end and size values.
                    if (response.d()) {
                        resultMsg.what = 2;
                        resultMsg.obj = new Object[] {startTime, endTime, sizeBytes};
                    } else {
                        Logger2.debug("upload", " upload failure(resp.code != 200~300)!!!");
                        resultMsg.what = 3;
                        resultMsg.obj = new Object[] {startTime, endTime, sizeBytes};
                    }
                    // The response is closed before the message is sent, on every path past the
                    // cancel check.
                    response.close();
                    handler.sendMessage(resultMsg);
                    testFile.deleteOnExit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OkHttpClient createClient(long timeout, TimeUnit unit) {
        List<Protocol> list = new ArrayList<>();
        list.add(Protocol.HTTP_1_1);
        // HTTP/1.1 only, with the given timeout applied through the builder, and a
        // HeaderInterceptor added to every request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().a(list).a(timeout, unit).c(timeout, unit).b(timeout, unit);
        builder.a(new HeaderInterceptor());
        return builder.a();
    }

    /**
     * Returns null on an IOException, which uploadFile treats as a reason to skip the upload.
     */
    public static File createTestFile(String filePath, long size, SizeUnit sizeUnit) {

        long sizeInB = size;

        // 逐级贯穿换算为字节
        switch (sizeUnit) {
        // Cases fall through on purpose: GB multiplies by 1024 three times, MB twice, KB once.
        case GB:
            sizeInB *= 1024L;
        case MB:
            sizeInB *= 1024L;
        case KB:
            sizeInB *= 1024L;
            break;
        default:
            break;
        }
        FileOutputStream fos = null;
        File file = new File(filePath);

        try {
            // createNewFile leaves an existing file in place, but FileOutputStream below truncates
            // it, so each run starts from zero length.
            file.deleteOnExit();
            file.createNewFile();
            // Chunk size: the whole file when it is at most 1024 bytes, 1 KiB up to 1 MiB, 1 MiB
            // above that, and 10 MiB above 10 MiB. Example: 5 MB is 5,242,880 bytes, so 1 MiB
            // chunks, 5 of them, with no remainder.
            long bufsize = 1024L;
            if (sizeInB <= 1024L) {
                bufsize = sizeInB;
            }
            if (sizeInB > 1024L * 1024) {
                bufsize = 1024L * 1024;
            }
            if (sizeInB > 10L * 1024 * 1024) {
                bufsize = 10L * 1024 * 1024;
            }
            // Example: 1500 bytes gives one 1024-byte chunk and a 476-byte remainder.
            long bufNum = sizeInB / bufsize;
            long lastBufSize = sizeInB % bufsize;

            fos = new FileOutputStream(file);
            FileChannel channel = fos.getChannel();
            for (int i = 0; i < bufNum; i++) {
                // ByteBuffer.allocate returns a zero-filled buffer, so the file's content is all
                // zero bytes.
                ByteBuffer b = ByteBuffer.allocate((int) bufsize);
                channel.write(b);
            }
            if (lastBufSize != 0) {
                ByteBuffer b = ByteBuffer.allocate((int) lastBufSize);
                channel.write(b);
            }

            fos.close();
            // Nulling fos after a successful close stops the finally block from closing it twice.
            fos = null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;

    }

    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            long startTime, endTime, sizeBytes;

            switch (msg.what) {
                case 1:
                    // The progress values are boxed, Integer for the percent and Long for the
                    // lengths, matching what onProgress put in the array.
                    int progress = (int) ((Object[]) msg.obj)[0];
                    totalBytes = (Long) ((Object[]) msg.obj)[1];
                    sizeBytes = (Long) ((Object[]) msg.obj)[2];
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                    break;
                case 2:
                    startTime = (Long) ((Object[]) msg.obj)[0];
                    endTime = (Long) ((Object[]) msg.obj)[1];
                    sizeBytes = (Long) ((Object[]) msg.obj)[2];

                    if (listener != null) {
                        // Reports elapsed milliseconds and the full test size in bytes, passed
                        // into float parameters.
                        listener.onSuccess(endTime - startTime, sizeBytes);
                    }
                    stop();
                    break;
                case 3:
                    startTime = (Long) ((Object[]) msg.obj)[0];
                    endTime = (Long) ((Object[]) msg.obj)[1];
                    sizeBytes = (Long) ((Object[]) msg.obj)[2];

                    if (listener != null) {
                        // Reports elapsed milliseconds and the bytes uploaded so far, 0 if no
                        // progress arrived, rather than the test size.
                        listener.onFailure(endTime - startTime, totalBytes);
                    }
                    stop();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Time values are milliseconds and size values are bytes, despite the parameter names.
     */
    public interface SpeedListener {
        void onSuccess(float costtime, float mb);

        void onProgress(int percent);

        void onFailure(float costtime, float mb);
    }
}
