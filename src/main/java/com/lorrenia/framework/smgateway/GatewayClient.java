/*
 * Wraps one gateway connection: the constructor builds a socket, a login manager that reports
 * through an inner listener, and a heartbeat bound to the socket. login starts the socket, and on
 * login success the inner listener starts the heartbeat. Each login event is forwarded to the
 * external listener. send and dispatch go straight to the socket. logout stops the heartbeat, the
 * login manager's timeout and the socket, in that order.
 */
package com.lorrenia.framework.smgateway;

import android.text.TextUtils;

import com.lorrenia.framework.smgateway.settings.GatewayDefaults;
import com.lorrenia.framework.smgateway.callback.PacketListener;
import com.lorrenia.framework.smgateway.callback.RequestCallback;
import com.lorrenia.framework.smgateway.callback.SessionListener;
import com.lorrenia.framework.smgateway.manager.LoginManager;
import com.lorrenia.framework.smgateway.heartbeat.HeartBeat;

import java.util.UUID;

public class GatewayClient {

    private GatewaySocket session;
    private LoginManager connection;
    private boolean running = false;
    public HeartBeat sender;
    private SessionListener listener;
    private GatewayConfig config;
    /**
     * Random per instance; it appears in log lines to tell client instances apart.
     */
    public String clientId = UUID.randomUUID().toString();

    GatewayClient(GatewayConfig config) {
        this.config = config;

        session = new GatewaySocket(this.config);
        // The inner listener reads the listener field when each event fires, so setListener may be
        // called after construction but must come before the events it should receive.
        connection = new LoginManager(this.config, session, new SessionListener() {
            @Override
            public void onConnected() {
                GatewayManager.log("onLoginStart clientId: " + clientId);
                if (listener != null) {
                    listener.onConnected();
                }
            }

            @Override
            public void onLoggedIn(String result) {
                GatewayManager.log("onLoginSucceed clientId: " + clientId);
                if (sender != null) {
                    // The interval comes from the static GatewayDefaults.protocolVersion, so
                    // setProtocolVersion on any client changes what the next login success uses.
                    sender.setIntervalSeconds(GatewayDefaults.protocolVersion);
                    sender.startBeat();
                }
                if (listener != null) {
                    listener.onLoggedIn(result);
                }
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                GatewayManager.log("onLoginFailed clientId: " + clientId);
                if (listener != null) {
                    listener.onLoginFailed(code, msg);
                }
                // The external listener hears the failure before the socket receives it as an
                // error.
                session.onError(code, new Throwable(msg));
            }

            @Override
            public void onSessionReset(int from, String msg) {
                GatewayManager.log("onLogout clientId: " + clientId + " -- status: " + from + " , msg: " + msg);
                if (listener != null) {
                    listener.onSessionReset(from, msg);
                }
            }
        });

        sender = new HeartBeat(session);
    }

    public boolean isLoggedIn() {
        return connection != null && connection.isLoggedIn();
    }

    public boolean isConnected() {
        return session != null && session.isConnected();
    }

    public void login() {
        GatewayManager.log("gateway login");
        running = true;
        session.start();
    }

    public void logout() {
        // A second logout without a new login returns here, so teardown runs once.
        if (!running) {
            GatewayManager.log("gateway is not running");
            return;
        }
        GatewayManager.log("gateway logout mLogoutRunnable: ");
        running = false;
        if (sender != null) {
            sender.destroy();
        }
        // sender and connection are created only in the constructor, so after logout a client
        // stays without them; GatewayManager.open builds a fresh client instead.
        sender = null;

        if (connection != null) {
            connection.cancelTimeout();
        }
        connection = null;

        if (session != null) {
            session.stop();
        }

        listener = null;
    }

    public void send(byte[] data, int timeout, RequestCallback callback) {
        // Calls made before login or after logout fail with code -2 without touching the socket.
        if (!running) {
            if (callback != null) {
                callback.onFailure(-2, "gateway client not running");
            }
            return;
        }
        if (session != null) {
            session.send(data, timeout, callback);

            if (sender != null) {
                sender.requestReconnect();
            }
        }
    }

    public void setToken(String token) {
        // Null or empty tokens are ignored and the previous token stays; the change lands on the
        // config object that was also handed to the socket and login manager.
        if (config != null && !TextUtils.isEmpty(token)) {
            config.token = token;
        }
    }

    public void setExtra(String extra) {
        if (config != null) {
            config.extra = TextUtils.isEmpty(extra) ? "" : extra;
        }
    }

    public void setProtocolVersion(int version) {
        GatewayDefaults.protocolVersion = version;
    }

    public void setListener(SessionListener connectionListener) {
        this.listener = connectionListener;
    }

    public void dispatch(PacketListener packetListener) {
        session.sendPacket(packetListener);
    }

    public void pause() {
        session.pause();
    }

    public void resume() {
        session.resume();
    }
}
