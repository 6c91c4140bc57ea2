/*
 * Stand-in for Firebase Performance's OkHttp wrapper (com.google.firebase:firebase-perf, not served
 * by the registry). Firebase would time the call for its dashboard; here the call is simply run.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }

    public static void enqueue(Call call, Callback callback) {
        call.enqueue(callback);
    }
}
