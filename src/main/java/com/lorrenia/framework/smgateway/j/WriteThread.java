/*
 * Serialises queued packets onto the socket sink on its own thread, one header of magic, reservedB
 * and reservedC followed by the body, flushed after each packet. enqueue() may be called from any
 * thread while running; run() blocks on take() until a packet arrives. close() lowers the flag,
 * drops the listener and unsent packets, closes the sink and interrupts the thread so take() ends
 * the loop.
 */
package com.lorrenia.framework.smgateway.j;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;

import okio.BufferedSink;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 写线程
 *
 */

public class WriteThread extends Thread {

    private SocketConnector.ConnectListener listener;
    private BufferedSink output;

    private LinkedBlockingQueue<PacketHeader> queue;
    private boolean running = false;

    WriteThread(BufferedSink output, SocketConnector.ConnectListener listener) {
        super("SMGatewaySocketWriteThread");
        this.output = output;
        this.listener = listener;
    }

    /**
     * Lazily created under this object's lock so enqueue and run share one queue.
     */
    private synchronized LinkedBlockingQueue<PacketHeader> getQueue() {
        if (queue == null) {
            queue = new LinkedBlockingQueue<>();
        }
        return queue;
    }

    @Override
    public synchronized void start() {
        running = true;
        super.start();
    }

    public void enqueue(PacketHeader packet) {
        // Packets given before start() or after close() are dropped.
        if (!running) {
            return;
        }
        synchronized (getQueue()) {
            try {
                getQueue().put(packet);
            } catch (InterruptedException e) {
                CrashReport.postCatchedException(new GatewayCommonException("socket_write_packet", e));
            }
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            while (running && !interrupted()) {
                final PacketHeader packet = getQueue().take();
                if (packet == null) {
                    return;
                }
                //写Header
                output.writeInt(packet.magic);
                output.writeInt(packet.reservedB);
                // reservedC is written as stored, not recomputed from reservedD, so the sender
                // must keep it equal to the body length that ReadThread reads.
                output.writeInt(packet.reservedC);
                //写Body
                output.write(packet.reservedD);
                output.flush();
            }
        } catch (Exception e) {
            // An interrupt is the normal exit after close(), so only other failures are reported;
            // close() also nulls the listener first, so that exit calls no onError.
            if (!(e instanceof InterruptedException)) {
                CrashReport.postCatchedException(new GatewayCommonException("socket_write_run", e));
            }
            if (listener != null) {
                listener.onError(-1, e);
            }
        }
    }

    public void close() throws Exception {
        running = false;
        listener = null;
        // Unsent packets are discarded, not flushed.
        getQueue().clear();
        output.close();
        interrupt();
    }

}
