/*
 * Matches requests to responses for the gateway socket. send stamps each packet with the next
 * sequence number in reservedH and, when a callback is given, keeps a PendingRequest under that
 * number; dispatch routes packets whose reservedE is 2 to the matching entry and all other packets
 * to the push listener. Every callback runs as a post on one HandlerThread, which also runs a
 * once-per-second timeout sweep while entries remain. start must run before any traffic, because
 * results are posted through sendHandler.
 */
package com.lorrenia.framework.smgateway.manager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.callback.PacketListener;
import com.lorrenia.framework.smgateway.callback.PendingRequest;
import com.lorrenia.framework.smgateway.callback.RequestCallback;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PacketDispatcher {
    private SocketManager client;

    /**
     * Starts at 0, so the first sequence sent is 1; stop sets it back to 0.
     */
    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Every access synchronizes on this map, because sending, the sweep, disconnect handling and
     * response matching all change it.
     */
    private final SparseArray<PendingRequest> pending = new SparseArray<>();
    private PacketListener pushListener;

    private HandlerThread thread;
    private Handler sendHandler;
    private Handler pushHandler;

    /**
     * Re-entry guard for checkTimeouts, set and cleared only inside it.
     */
    private boolean checking = false;

    public PacketDispatcher(SocketManager client) {
        this.client = client;
    }

    public void start() {
        thread = new HandlerThread("Socket-Handler-Thread");
        thread.start();
        sendHandler = new Handler(thread.getLooper());
        // Both handlers share this thread's looper, so callbacks and timeout sweeps run one at a
        // time on the same thread.
        initHandler(thread.getLooper());
    }

    public void stop() {
        // Entries are dropped here without notifying their callbacks, unlike onDisconnect.
        synchronized (pending) { pending.clear(); }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (pushHandler != null) {
            pushHandler.removeCallbacksAndMessages(null);
        }
        if (thread != null) {
            thread.quit();
        }
        sequence.getAndSet(0);
    }

    public void onDisconnect() {
        failAllPending();
    }

    private void initHandler(Looper looper) {
        pushHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 is the timeout sweep, sent by send and by the sweep itself.
                if (1 == msg.what) {
                    checkTimeouts();
                }
            }
        };
    }

    private synchronized void checkTimeouts() {
        if (checking) {
            return;
        }

        checking = true;
        long now = System.currentTimeMillis();
        synchronized (pending) {
            List<Integer> removeList = new LinkedList<>();
            // Removals are collected and applied after the loop, because removing by index while
            // iterating would shift later entries and skip some of them.
            for (int i = 0; i < pending.size(); i++) {
                try {
                    int sq = pending.keyAt(i);
                    PendingRequest pd = pending.get(sq);
                    if (pd != null) {
                        // Example: an entry sent at 1000 with the default 60000 timeout times out
                        // at the first sweep where now exceeds 61000; the test is strictly
                        // greater, so exactly 61000 still waits.
                        if (now - pd.sentTime > pd.callback.timeoutMillis) {
                            GatewayManager.log("发送的消息未收到反馈，超时，sequence=%s", sq);
                            sendHandler.post(() -> notifyTimeout(pd));
                            removeList.add(sq);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (Integer sq : removeList) {
                // The Integer unboxes to the int key, so this removes by sequence number.
                pending.remove(sq);
            }
            checking = false;
            // The sweep reschedules itself every second only while requests are outstanding, and
            // goes idle once the map is empty.
            if (pending.size() > 0 && pushHandler != null) {
                pushHandler.sendEmptyMessageDelayed(1, 1000L);
            }
        }
    }

    private static void notifyTimeout(PendingRequest pd) {
        pd.callback.onFailure(-3, "msg time out");
    }

    private void failAllPending() {
        synchronized (pending) {
            if (pending.size() == 0) {
                return;
            }

            GatewayManager.log("连接失败,将等待重发的消息清空并一一通知上层,共%s条", pending.size());
            for (int i = 0; i < pending.size(); i++) {
                PendingRequest pd = pending.valueAt(i);
                if (pd != null) {
                    if (pd.callback !=  null) {
                        // Callbacks are posted rather than called, so they run on the handler
                        // thread after the lock is released.
                        sendHandler.post(() -> notifyDisconnect(pd));
                    }
                }
            }
            pending.clear();
        }
    }

    private static void notifyDisconnect(PendingRequest pd) {
        pd.callback.onFailure(-2, "disconnect");
    }

    public void send(byte[] bytes, int reservedF, RequestCallback callback) {
        GatewayPacket packet = GatewayPacket.empty();
        packet.reservedF = reservedF;
        packet.body = bytes;
        packet.length = packet.body.length;
        packet.reservedH = sequence.incrementAndGet();
        // The entry is registered before writing, so a response that arrives quickly still finds
        // it; without a callback nothing is tracked and any failure is silent.
        if (callback != null) {
            synchronized (pending) {
                pending.put(packet.reservedH, new PendingRequest(packet.reservedH, callback));
                // Each registration also triggers an immediate sweep, which restarts the
                // one-second cycle if it was idle.
                if (pushHandler != null) pushHandler.sendEmptyMessage(1);
            }
        }
        if (!client.sendPacket(packet) ) {
            if (callback != null) {
                // If start has not run there is no thread to post to, and the failure goes
                // unreported.
                if (sendHandler != null)
                {
                    sendHandler.post(() -> notifyWriteFailure(callback));
                }

                // Removing the entry keeps the sweep from later reporting the same request as a
                // timeout.
                synchronized (pending) { pending.remove(packet.reservedH); }
            }
        }
    }

    private static void notifyWriteFailure(RequestCallback callback) {
        callback.onFailure(-2, "socket write packet failed");
    }

    public void dispatch(GatewayPacket packet) {
        if (null == packet) {
            return;
        }

        if (2 == packet.reservedE) {
            handleResponse(packet);
        } else {
            routePush(packet);
        }
    }

    private void handleResponse(GatewayPacket packet) {
        synchronized (pending) {
            PendingRequest req = pending.get(packet.reservedH);
            if (req != null) {
                // reservedG selects the outcome: 0 is success, 1 a system error (code 1), 2 a
                // logic error that still goes to onSuccess with the body, and 3 a token error
                // (code 3). Any other value notifies nothing, yet the entry is still removed
                // below.
                switch (packet.reservedG) {
                    case 0:
                        sendHandler.post(() -> deliverSuccess(req, packet));
                        break;
                    case 1:
                        sendHandler.post(() -> notifySystemError(req));
                        break;
                    case 2:
                        sendHandler.post(() -> deliverLogicError(req, packet));
                        break;
                    case 3:
                        GatewayManager.log("receivedMsg but need login, will retry login");
                        sendHandler.post(() -> notifyTokenError(req));
                        break;
                }

                pending.remove(packet.reservedH);
            } else {
                // Responses with no pending entry, such as those already timed out or sent without
                // a callback, are only logged.
                switch (packet.reservedG) {
                    case 0:
                        break;
                    case 1:
                        GatewayManager.log("receivedMsg but system fail, will reconnect");
                        break;
                    case 2:
                        GatewayManager.log("receivedMsg but logic fail, will do nothing");
                        break;
                    case 3:
                        GatewayManager.log("receivedMsg but need login, will retry login");
                        break;
                }
            }
        }
    }

    private static void deliverSuccess(PendingRequest req, GatewayPacket packet) {
        req.callback.onSuccess(packet.body, packet.reservedF);
    }

    private static void notifySystemError(PendingRequest req) {
        req.callback.onFailure(1, "system error");
    }

    private static void deliverLogicError(PendingRequest req, GatewayPacket packet) {
        req.callback.onSuccess(packet.body, packet.reservedF);
    }

    private static void notifyTokenError(PendingRequest req) {
        req.callback.onFailure(3, "token error");
    }

    private void routePush(GatewayPacket packet) {
        // The listener is read when the post runs, so a listener set later still receives packets
        // already queued.
        sendHandler.post(() -> pushPacket(packet));
    }

    private void pushPacket(GatewayPacket packet) {
        if (this.pushListener != null && packet != null) {
            this.pushListener.onPacket(packet.body, packet.reservedF);
        }
    }

    public void setListener(final PacketListener listener) {
        this.pushListener = listener;
    }

    public void clearPending() {
        // Drops every entry without notifying anyone.
        synchronized (pending) { pending.clear(); }
    }
}
