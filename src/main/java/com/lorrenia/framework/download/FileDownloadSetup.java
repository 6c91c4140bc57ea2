/*
 * Configures one OkHttp builder and registers it with FileDownloader, together with a
 * single-connection policy, when the application starts.
 */
package com.lorrenia.framework.download;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.lorrenia.framework.network.interceptor.CdnSwitchInterceptor;
import com.lorrenia.framework.network.kit.DebugNetworkConfigurer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FileDownloadSetup {

    public static void init(Application application) {
        // okhttp client
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new CdnSwitchInterceptor());
        // Reads and writes may stall up to 300 seconds each before failing; a connection attempt
        // fails after 30.
        builder.readTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);
        DebugNetworkConfigurer.configure(builder);
        // The builder is handed over unbuilt and the creator builds it on the first connection, so
        // it must be fully configured before any download starts.
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(new OkHttpConnection.OkHttpConnectionCreator(builder))
                .connectionCountAdapter(new FileDownloadConnectListener())
                .commit();
        FileDownloader.setGlobalPost2UIInterval(50);
    }
}
