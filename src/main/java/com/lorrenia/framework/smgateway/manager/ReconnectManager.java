/*
 * Schedules and runs reconnect attempts for a SocketManager on the main looper. scheduleReconnect
 * waits a jittered delay, then disconnects and connects again. Once armed, a connectivity
 * broadcast triggers an immediate attempt when the network returns and cancels scheduled ones when
 * it drops. The reconnecting and reconnectScheduled flags keep attempts from overlapping. start
 * must run first, since it creates the handler and opens the started gate.
 */
package com.lorrenia.framework.smgateway.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lorrenia.framework.App;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.utils.NetworkUtil;

import java.util.Random;

public class ReconnectManager {
    private boolean started = false;
    private Handler handler;

    private int attempts = 0;
    private int fixedDelaySeconds = 6;
    /**
     * Indexed by attempts and clamped to the last entry, so attempts of 4 and above all use 30
     * seconds.
     */
    private int[] backoffSeconds = new int[] { 6, 6, 10, 20, 30 };
    private boolean useFixedDelay;
    private Runnable reconnectTask = this::runReconnect;
    private SocketManager socketManager;
    /**
     * Set when an attempt starts and cleared only by the early-exit paths, arm, armAndSchedule,
     * cancelScheduled and stop, so after a connect the caller must clear it before another
     * schedule is accepted.
     */
    private volatile boolean reconnecting = false;
    private boolean reconnectScheduled = false;
    // lets the connectivity receiver trigger reconnects
    private boolean networkArmed = false;

    public ReconnectManager(SocketManager client) {
        this.socketManager = client;
    }

    private void runReconnect() {
        attemptReconnect(false);
    }

    public void stop() {
        started = false;
        cancelScheduled();
        reconnecting = false;
        reconnectScheduled = false;
        try {
            App.INSTANCE.unregisterReceiver(netReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    public void start() {
        handler = new Handler(Looper.getMainLooper());
        // While this is set, scheduleReconnect uses the fixed 6-second base instead of the backoff
        // table.
        useFixedDelay = true;

        try {
            // Registration failures are swallowed, which leaves reconnects to explicit calls.
            App.INSTANCE.registerReceiver(netReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        } catch (Exception e) {
            // ignore
        }
        started = true;
    }

    public void arm() {
        reconnecting = false;
        networkArmed = true;
    }

    public void reconnectNow() {
        if (reconnecting || socketManager.isConnected()) {
            return;
        }
        handler.removeCallbacks(reconnectTask);
        // Resetting the counter makes the backoff start again from its first entry.
        resetAttempts();
        GatewayManager.log("立即重连操作被激活,之前的重连计划被清空");
        attemptReconnect(false);
    }

    private void attemptReconnect(boolean force) {
        if (!started) {
            return;
        }

        reconnecting = true;
        reconnectScheduled = false;

        if (socketManager == null) {
            GatewayManager.log("mClientManager or mSocketManager is null");
            reconnecting = false;
            return;
        }

        // The old connection is torn down before a new one is created.
        if (force || !socketManager.isConnected()) {
            socketManager.disconnect();
            GatewayManager.log("已进行了 %s 次重连,现在是第 %s 次", attempts, attempts + 1);
            attempts++;
            socketManager.connect();
        } else {
            GatewayManager.log("当前已经是连接状态,不需要重连了");
            reconnecting = false;
        }
    }

    private void resetAttempts() {
        attempts = 0;
    }

    private synchronized void scheduleReconnect() {
        // Only one scheduled or running attempt is allowed at a time.
        if (reconnectScheduled || reconnecting) {
            return;
        }

        if (socketManager != null && !socketManager.isConnected()) {
            // 是否接入网络
            if (NetworkUtil.isNetworkAvailable(App.INSTANCE)) {
                reconnectScheduled = true;
                // 抖动
                Random rand = new Random();
                // nextInt(11) yields 0 to 10, so jitter runs from -5 to +5; with the 6-second base
                // the delay is 1 to 11 seconds.
                int jitter = rand.nextInt(10 + 1) - 5;
                int baseDelay = (useFixedDelay) ? fixedDelaySeconds :
                        backoffSeconds[(attempts >= backoffSeconds.length) ? backoffSeconds.length - 1 : attempts];
                int delay = baseDelay + jitter;
                GatewayManager.log("%s秒后进行重连", delay);
                handler.removeCallbacks(reconnectTask);
                handler.postDelayed(reconnectTask, delay * 1000);
            }
        }
    }

    public void cancelScheduled() {
        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }
        reconnectScheduled = false;
        // Also clears reconnecting, which lets scheduleReconnect and the receiver act again.
        reconnecting = false;
    }

    public void armAndSchedule() {
        reconnecting = false;
        networkArmed = true;
        scheduleReconnect();
    }
    private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GatewayManager.log("NetStatusReceiver onReceive");

            // Broadcasts are ignored until arm or armAndSchedule has run, and while an attempt is
            // in progress.
            if (networkArmed && !reconnecting) {
                GatewayManager.log("NetStatusReceiver check net state");
                if (NetworkUtil.isNetworkAvailable(App.INSTANCE)) {
                    // 网络连接成功的场合，可唤醒网络重连
                    reconnectNow();
                } else {
                    cancelScheduled();
                }
            }
        }
    };
}
