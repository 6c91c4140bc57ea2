/*
 * Reads framed packets from a socket stream on its own thread and passes each one to the
 * connection listener. Each frame is a magic int, a properties int whose low 16 bits become
 * reservedB and whose bits 16 to 23 pick gzip or raw, a body length int kept in reservedC, then
 * that many body bytes kept in reservedD. start() raises the running flag before the thread
 * begins, and close() lowers it and unblocks the read. The first exception or OutOfMemoryError
 * ends the loop and reaches onError at most once.
 */
package com.lorrenia.framework.smgateway.j;

import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.utils.GzipUtils;

import okio.BufferedSource;

import java.io.IOException;

/**
 * 接收线程
 *
 */

public class ReadThread extends Thread {

    private BufferedSource input;
    private SocketConnector.ConnectListener listener;
    private boolean running = false;

    public ReadThread(BufferedSource input, SocketConnector.ConnectListener listener) {
        super("SMSocketReadThread");
        this.input = input;
        this.listener = listener;
    }

    @Override
    public synchronized void start() {
        // Set before super.start() so the loop condition already holds when run() begins.
        running = true;
        super.start();
    }

    public void close() throws Exception {
        running = false;
        listener = null;
        input.close();
        // The listener is nulled first, so the read error that closing the input provokes in run()
        // reaches no listener.
        interrupt();
    }

    @Override
    public void run() {
        super.run();
        try {
            while (running && !interrupted()) {
                final int magicNumber = input.readInt();
                if (1470577171 != magicNumber) {
                    GatewayManager.log("receivePacket magicNumber is error: " + magicNumber);
                    CrashReport.postCatchedException(new GatewayCommonException("resp_header_error"));
                    // A mismatched magic only skips those four bytes and reads the next int as a
                    // new magic, stepping through the stream one int at a time.
                    continue;
                }
                GatewayManager.log("--------- read packet start ---------");
                PacketHeader packet = PacketHeader.create();
                final int properties = input.readInt();
                packet.reservedB = properties & 0xFFFF;
                // Example: properties 0x0001ABCD gives reservedB 0xABCD and flag 0x01, so the body
                // is gunzipped.
                final int protocalResv = (properties >> 16) & 0xFF;
                packet.reservedC = input.readInt();
                // A negative length throws, which ends the read loop through the catch below and
                // calls onError.
                if (packet.reservedC < 0) {
                    throw new IOException("receivePacket body length is error: " + packet.reservedC);
                }
                byte[] body = new byte[packet.reservedC];
                // Blocks until the whole body has arrived; if the stream ends first, okio throws
                // EOFException and the loop ends.
                input.readFully(body);
                if (protocalResv != 0x01) {
                    packet.reservedD = body;
                } else {
                    packet.reservedD = GzipUtils.decompress(body);
                    // A failed or empty decompression is only reported, and the packet is still
                    // delivered with a null or empty reservedD.
                    if (packet.reservedD == null || packet.reservedD.length == 0) {
                        CrashReport.postCatchedException(new GatewayCommonException("socket_gzip_format_error_1"));
                    }
                }
                // close() can null the listener from another thread, so it is checked before each
                // delivery.
                if (listener != null) {
                    listener.onPacket(packet);
                }
            }
        } catch (Exception e) {
            CrashReport.postCatchedException(new GatewayCommonException("socket_read", e));
            if (listener != null) {
                listener.onError(-1, e);
            }
        } catch (OutOfMemoryError error) {
            CrashReport.postCatchedException(new GatewayCommonException("socket_read", error));
            GatewayManager.log("receivePacket:" + error.getMessage());
            if (listener != null) {
                listener.onError(-1, error);
            }
        }
    }
}
