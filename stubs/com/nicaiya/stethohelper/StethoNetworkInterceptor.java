/*
 * Stand-in for the Stetho helper's OkHttp network interceptor (com.nicaiya.stethohelper; neither
 * it nor Stetho is served by the registry). Stetho shows traffic in Chrome's developer tools; with
 * no such inspector here, requests pass through unchanged.
 */
package com.nicaiya.stethohelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoNetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
