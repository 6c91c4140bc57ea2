/*
 * Owns one TCP connection to host and port. connect() starts a ConnectThread that opens the
 * socket, wraps it in okio streams, starts a ReadThread and a WriteThread that share the current
 * listener, then calls onConnected. A timeout check posted on the main looper 10 seconds after the
 * connect attempt starts disconnects and reports an error if the connected flag is still false.
 * sendPacket queues only while connected, and disconnect() clears the flag, closes the threads in
 * the background and drops this object's listener reference.
 */
package com.lorrenia.framework.smgateway.j;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.IOException;
import java.net.Socket;

/**
 * 长链 SOCKET
 *
 */
public class SocketConnector {

    private final String host;
    private final int port;
    private boolean connected = false;
    private ConnectThread connectThread;
    private ReadThread readThread;
    private WriteThread writeThread;

    private ConnectListener listener;

    private Handler handler;
    private long connectStartTime;
    private Runnable timeoutRunnable;

    public SocketConnector(String host, int port, ConnectListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
        // Kept in one field so removeCallbacks can cancel the same instance that was posted.
        timeoutRunnable = () -> checkTimeout();
    }

    /**
     * 连接SOCKET
     */
    public void connect() {
        // A previous connect attempt is interrupted before a new thread replaces the field.
        if (connectThread != null) {
            connectThread.interrupt();
        }
        try {
            connectThread = new ConnectThread();
            connectThread.start();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            GatewayManager.log("connect create thread:" + error.getMessage());
            if (listener != null) {
                listener.onError(-1, error);
            }
        }
    }

    public void disconnect() {
        // Cleared first so sendPacket stops queuing at once and a pending timeout check does
        // nothing.
        connected = false;
        if(handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        try {
            // Closing runs on a new thread, since closing the okio sink can flush buffered data to
            // the socket and disconnect() can run on the main thread from checkTimeout.
            new Thread(() -> closeResources()).start();
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            GatewayManager.log("disconnect create thread:" + error.getMessage());
        }
        listener = null;
    }

    /**
     * One try block covers all three steps, so an exception from an earlier close skips the later
     * ones.
     */
    private void closeResources() {
        try {
            if (readThread != null) {
                readThread.close();
            }
            if (writeThread != null) {
                writeThread.close();
            }
            if (connectThread != null) {
                connectThread.interrupt();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkTimeout() {
        // connectStartTime of 0 means no attempt has started; example: a start at 5000 ms and a
        // check at 15000 ms gives 10000 ≥ 10000, so it times out.
        if (!connected && connectStartTime != 0 && SystemClock.uptimeMillis() - connectStartTime >= 10000) {
            GatewayManager.log("connect time out");
            // Captured before disconnect() nulls the field, so the caller still gets onError.
            ConnectListener timeoutListener = listener;
            disconnect();
            if (timeoutListener != null) {
                timeoutListener.onError(-1, null);
            }
        }
    }

    public void sendPacket(PacketHeader packet) {
        // Packets sent while not connected are dropped without notice.
        if (!connected) {
            return;
        }
        if (writeThread != null) {
            writeThread.enqueue(packet);
        }
    }

    /**
     * Callbacks come from the connect, read and write threads or from the main thread on timeout,
     * so implementations cannot assume one thread; reason is -1 in every call shown.
     */
    public interface ConnectListener {
        void onError(int reason, Throwable error);

        void onPacket(PacketHeader packet);

        void onConnected();

    }

    private class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Timestamp and timeout are set before the blocking socket constructor, so a slow
                // connect still triggers checkTimeout.
                connectStartTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, 10000);
                Socket socket = new Socket(host, port);
                BufferedSink sink = Okio.buffer(Okio.sink(socket));
                BufferedSource source = Okio.buffer(Okio.source(socket));
                // Set before the I/O threads start, so a later timeout check sees it and returns.
                connected = true;

                //开启读写线程
                readThread = new ReadThread(source, listener);
                readThread.start();

                writeThread = new WriteThread(sink, listener);
                writeThread.start();

                if (listener != null) {
                    listener.onConnected();
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new GatewayCommonException("socket_connect", e));
                GatewayManager.log("connectService:" + e.getMessage());
                if (listener != null) {
                    // The exception is logged and reported but not passed on; the listener gets a
                    // null Throwable.
                    listener.onError(-1, null);
                }
            } catch (OutOfMemoryError error) {
                CrashReport.postCatchedException(new GatewayCommonException("socket_connect", error));
                GatewayManager.log("connectService:" + error.getMessage());
                if (listener != null) {
                    listener.onError(-1, null);
                }
            }
        }
    }

}
