/*
 * Owns the single SocketConnector used to reach the gateway, creates a fresh one on each connect,
 * and hands encoded packets to it. The connected flag changes only through onConnected,
 * onDisconnected and disconnect, so whoever receives the connect listener's events must call the
 * first two. The connecting flag blocks overlapping connect calls until one of those callbacks
 * runs.
 */
package com.lorrenia.framework.smgateway.manager;

import android.text.TextUtils;

import com.lorrenia.framework.smgateway.GatewayConfig;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.settings.GatewayDefaults;
import com.lorrenia.framework.smgateway.codec.PacketEncoder;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.protocol.PacketHeader;
import com.lorrenia.framework.smgateway.j.SocketConnector;

public class SocketManager {
    private volatile boolean connected = false;
    private volatile boolean connecting = false;
    private GatewayConfig config;
    private SocketConnector.ConnectListener listener;
    private PacketEncoder encoder;
    private SocketConnector socketThread;

    public SocketManager(GatewayConfig config, SocketConnector.ConnectListener listener) {
        this.config = config;
        this.listener = listener;
        this.encoder = new PacketEncoder(config.userId);
    }

    public void onConnected() {
        connected = true;
        connecting = false;
    }

    public void onDisconnected() {
        connected = false;
        connecting = false;
    }

    public synchronized void connect() {
        if (connecting) {
            return;
        }

        // appId must be non-empty and protocolType must lie from 0 to 65535; otherwise nothing
        // connects and connecting stays false.
        if (TextUtils.isEmpty(config.appId) || config.protocolType < 0 || (config.protocolType > 65535)) {
            GatewayManager.log("SMGatewaySocketManager : 服务器地址或端口不合法");
            return;
        }

        connecting = true;
        // Any previous connector is shut down first, so only one is active.
        if (socketThread != null) {
            socketThread.disconnect();
            socketThread = null;
        }

        GatewayManager.log("connect socket server");
        socketThread = new SocketConnector(config.appId, config.protocolType, listener);
        socketThread.connect();
    }

    /**
     * Unlike onDisconnected, this leaves connecting untouched, so a connect still in progress
     * keeps blocking new ones.
     */
    public void disconnect() {
        if (socketThread != null) {
            socketThread.disconnect();
            socketThread = null;
        }
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    boolean sendPacket(GatewayPacket packet) {
        if (socketThread == null) {
            GatewayManager.log("the mGatewaySocketThread is null");
            return false;
        }

        // The encoder was built with config.userId at construction.
        PacketHeader header = encoder.encode(packet);

        boolean debugEnabled = GatewayDefaults.debugEnabled;

        if (socketThread != null) {
            socketThread.sendPacket(header);
        }

        // Returns true whenever a connector exists; only a missing connector makes the dispatcher
        // report a write failure.
        return true;
    }
}
