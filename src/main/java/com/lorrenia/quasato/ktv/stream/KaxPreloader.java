/*
 * Initializes the streaming SDK and hands it the current user's credentials and device details. It
 * also sets a player timeout of 15000 and registers the KTV access host. The method is static and
 * runs the whole setup again on each call, including once per new KtvStreamer.
 */
package com.lorrenia.quasato.ktv.stream;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.lorrenia.framework.App;
import com.lorrenia.framework.utils.DeviceUtils;
import com.lorrenia.framework.utils.NetworkUtil;
import com.lorrenia.framework.utils.ScreenUtils2;

import sdk.stari.net.ClientInfo;
import sdk.stari.net.Stream;
import sdk.stari.net.Streamer;

public class KaxPreloader {
    public static void setClientInfo(String uidStr, String accessToken) {
        Streamer.initialize();

        String network = NetworkUtil.getNetworkType(App.INSTANCE.getApplicationContext());
        String os = Build.VERSION.RELEASE;
        String version = "" + ScreenUtils2.getVersionCode();
        String model = Build.MODEL;
        String imei = DeviceUtils.getDeviceId();
        Log.i("KaxStreamPreloader", "loadKax,setClientInfo,in," + uidStr);

        // The version is the app version code turned into a string; the carrier slot gets a fixed
        // literal.
        Stream.setClientInfo(new ClientInfo(uidStr, accessToken, version, os, network,
                model, "carrier", imei));
        Stream.setPlayerMaxTimeout(15000);

        Uri ktvUri = Uri.parse("https://ktv.karaoke.example");
        Stream.addStreamAccessHost(Stream.Type.KTV, ktvUri);
        Log.i("KaxStreamPreloader", "loadKax,setClientInfo,out");
    }
}
