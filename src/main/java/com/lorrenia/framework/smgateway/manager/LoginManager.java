/*
 * Drives gateway login over a shared socket. When the socket reports a connection it sends a
 * protobuf login request, arms a 15-second timeout on the main looper, and turns the response into
 * a session that is saved into the config and reported to the session listener. A socket error or
 * a timeout clears the login state and reports a session reset, so the next connection logs in
 * again. The pending flag keeps repeated connection events from sending overlapping logins.
 */
package com.lorrenia.framework.smgateway.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.protobuf.InvalidProtocolBufferException;
import com.tencent.bugly.crashreport.CrashReport;
import com.lorrenia.log.AppLogger;
import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.smgateway.GatewayConfig;
import com.lorrenia.framework.smgateway.GatewayManager;
import com.lorrenia.framework.smgateway.GatewaySocket;
import com.lorrenia.framework.smgateway.exception.GatewayCommonException;
import com.lorrenia.framework.smgateway.callback.RequestCallback;
import com.lorrenia.framework.smgateway.callback.SessionListener;
import com.lorrenia.framework.smgateway.protocol.GatewayPacket;
import com.lorrenia.framework.smgateway.proto.GatewayProto;
import com.lorrenia.framework.utils.ScreenUtils2;
import com.lorrenia.framework.utils.DeviceInfo;

public class LoginManager {
    private GatewayConfig config;
    private GatewaySocket socketManager;
    private SessionListener listener;

    /**
     * loginPending is set in sendLogin and cleared only by resetLogin and onLoginSuccess.
     */
    private boolean loggedIn = false;
    private boolean loginPending = false;
    /**
     * Uptime in ms at which the current login was sent; reset and success set it back to zero.
     */
    private long loginStartTime;
    private Handler handler;
    private Runnable timeoutTask;

    public LoginManager(GatewayConfig config, GatewaySocket socketManager, SessionListener listener) {
        this.config = config;
        this.socketManager = socketManager;
        this.listener = listener;
        // The socket listener is registered during construction, so the manager reacts to
        // connections right away.
        start();
    }

    private void start() {
        // 使用主线程 Looper 即可
        handler = new Handler(Looper.getMainLooper());
        // One Runnable instance is kept so removeCallbacks cancels exactly the timeout that was
        // posted.
        timeoutTask = this::checkTimeout;
        socketManager.addListener(new GatewaySocket.GatewayListener() {
            @Override
            public void onConnected() {
                sendLogin();
            }

            @Override
            public void onError(int errorCode, Throwable tx) {
                // 异常
                if (handler != null) {
                    // Cancel the timeout before resetting so it cannot fire for a login that no
                    // longer exists.
                    handler.removeCallbacks(timeoutTask);
                }
                resetLogin(2, "socket disconnect");
            }
        });
    }

    public void cancelTimeout() { if (handler != null) handler.removeCallbacks(timeoutTask); }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private void sendLogin() {
        // A login already in flight absorbs repeated connection events.
        if (loginPending) {
            return;
        }

        loginStartTime = SystemClock.uptimeMillis();
        loginPending = true;
        listener.onConnected();
        // Removing before posting leaves at most one timeout queued.
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 15000L);

        GatewayPacket packet = GatewayPacket.empty();
        packet.reservedF = 16777474;
        GatewayProto.ProtoRequestHeader header = GatewayProto.ProtoRequestHeader.newBuilder().build();

        GatewayProto.LoginRequest request = GatewayProto.LoginRequest.newBuilder().setHeader(header)
            .setUid(config.userId)
            .setSession(config.extra)
            .setAppVersion(GatewayManager.getAppVersion())
            .setDeviceId(DeviceInfo.getDeviceId())
            .setToken(config.token)
            .setAppName(AppConfig.INSTANCE.getAppName())
            .setTimeZoneOffset(ScreenUtils2.getTimeZoneOffset())
            .setClientType(2)
            .build();

        // The token is never logged; a fixed mask is printed in its place.
        AppLogger.info("SMGateway",
            "login params [ uid: %d, token: %s, appversion: %d, deviceId: %s, session: %s]",
            request.getUid(), "***", request.getAppVersion(),
            request.getDeviceId(), request.getSession());

        packet.body = request.toByteArray();
        packet.length = packet.body.length;
        // The serialized request goes to the socket with the same type value, and the answer
        // arrives through the callback below.
        socketManager.send(request.toByteArray(), 16777474, new RequestCallback() {
            @Override
            public void onSuccess(byte[] body, int reservedF) {
                // If parsing fails, the exception is reported and this initial value is still
                // passed on, so a parse error still counts as a successful login.
                String session = "";
                try {
                    GatewayProto.LoginResponse resp = GatewayProto.LoginResponse.parseFrom(body);
                    session = resp.getSession();
                } catch (InvalidProtocolBufferException e) {
                    CrashReport.postCatchedException(new GatewayCommonException("loginResp", e));
                }
                onLoginSuccess(session);
            }

            @Override
            public void onFailure(int errCode, String errMessage) {
                onLoginFail();
            }
        });
    }

    private void checkTimeout() {
        // Example: a login sent at uptime 100000 and checked at 115000 gives elapsed 15000, which
        // meets the limit and fails the login.
        long elapsed = SystemClock.uptimeMillis() - loginStartTime;

        if (loginPending || !loggedIn) {
            if (elapsed >= 15000L) {
                GatewayManager.log("login time out");
                // The listener hears a login failure with code 2 and then a session reset with
                // code 3.
                listener.onLoginFailed(2, "login time out");
                resetLogin(3, "login time out");
            }
        }
    }

    private void resetLogin(int erroCode, String errorMsg) {
        // Clearing loginPending lets the next onConnected send a fresh login.
        loggedIn = false;
        loginPending = false;
        loginStartTime = 0L;

        listener.onSessionReset(erroCode, errorMsg);
    }

    public void onLoginSuccess(String session) {
        loggedIn = true;
        loginPending = false;
        loginStartTime = 0;
        // Stored so the next login request sends this session back through
        // setSession(config.extra).
        config.extra = session;
        if (handler != null) handler.removeCallbacks(timeoutTask);
        listener.onLoggedIn(session);
    }

    public void onLoginFail() {
        if (handler != null) handler.removeCallbacks(timeoutTask);
        listener.onLoginFailed(3, "login fail");
    }
}
