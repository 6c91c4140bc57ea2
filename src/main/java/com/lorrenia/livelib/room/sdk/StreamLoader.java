/*
 * Prepares the streaming SDK for the current user. initialize builds a loader and runs preLoad,
 * which reads the current user id and OAuth token from UserPreferences, skips when the id matches
 * the one recorded on that loader, and otherwise records both. loadKax is a separate static entry
 * point: it initializes Streamer, passes client and device details to Stream, sets a player
 * timeout and registers one access host, chosen by the isKtv flag.
 */
package com.lorrenia.livelib.room.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lorrenia.config.AppConfig;
import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.quasato.user.UserPreferences;

import sdk.stari.net.ClientInfo;
import sdk.stari.net.Stream;
import sdk.stari.net.Streamer;

public class StreamLoader {
    public final static String TAG = StreamLoader.class.getSimpleName();

    private int state = 0;
    private LoadCallback callback;
    //上次预加载的用户id
    private String lastUserId;
    //上次预加载的token
    private String lastToken;

    protected StreamLoader(Context context, LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call creates a new loader, so the last-user fields start out null and preLoad's skip
     * check starts fresh on every call.
     */
    public static void initialize(Context context, LoadCallback callback) {
        Log.d(TAG, "initialize");
        StreamLoader loader = new StreamLoader(context, callback);
        loader.preLoad();
    }

    public interface LoadCallback {
    }

    private void preLoad() {
        Log.d(TAG, "preLoad");
        //先主动预加载一次
        String userId = UserPreferences.instance.getCurrentUserId();
        String token = UserPreferences.instance.getOauthToken();
        //预加载前判断用户有没有改变，如果没有变就跳过
        if (lastUserId != null && userId.compareTo(lastUserId) == 0) {
            Log.d(TAG, "preLoad,skip");
            return;
        }
        lastUserId = userId;
        lastToken = token;

        preLoadKax();
    }

    private void preLoadKax() {
        Log.i(TAG, "preLoadKax");
    }

    public static void loadKax(String userId, String token, boolean isKtv) {
        Log.i(TAG, "loadKax");
        // Streamer is initialized before any Stream setting is applied on each call.
        Streamer.initialize();
        String carrier = NetworkUtil.getNetworkType(App.INSTANCE);
        String os = android.os.Build.VERSION.RELEASE;
        String version = AppConfig.INSTANCE.getAppName();
        String mobile = Build.MANUFACTURER + '/' + Build.MODEL;
        String udid = DeviceUtils.getDeviceId();

        Log.i(TAG, "loadKax,setClientInfo,in," + userId);
        // The device fields come from the network type, the OS release, manufacturer/model and the
        // device id, and are passed in the constructor's argument order.
        Stream.setClientInfo(new ClientInfo(userId, token, "1", os, carrier, mobile, "carrier", udid));

        Stream.setPlayerMaxTimeout(15000);
        Log.i(TAG, "loadKax,setClientInfo,out");

        // Only one host is registered per call: the KTV host for a KTV room, otherwise the
        // live-stream host.
        Stream.addStreamAccessHost(isKtv ? Stream.Type.KTV : Stream.Type.LIVE,
                Uri.parse(isKtv ? "https://ktv.studio.example" : "https://stream.studio.example"));
    }
}
