/*
 * Adapts OkHttp to FileDownloader's connection interface, one request per object. The constructor
 * prepares a request builder, addHeader adds to it, and execute builds the request once and runs
 * it through the Firebase performance wrapper. The response getters and getInputStream read the
 * stored response and need execute to have run first. ending clears request and response so the
 * object can be executed again.
 */
package com.lorrenia.framework.download;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.lorrenia.framework.utils.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpConnection implements FileDownloadConnection {
    private OkHttpClient client;
    private Request.Builder requestBuilder;
    private Request request;
    private Response response;

    /**
     * If the URL is rejected the exception is only logged and both builder and client stay null;
     * addHeader then does nothing, execute sends nothing, and getResponseCode throws
     * IllegalStateException.
     */
    public OkHttpConnection(String url, OkHttpClient client) {
        try {
            requestBuilder = new Request.Builder().url(url);
            this.client = client;
        } catch (Exception e) {
            Logger2.e(e.getMessage());
        }
    }

    /**
     * Returning false leaves the resume offset to the caller, which then sends it as a header
     * through addHeader.
     */
    @Override
    public boolean dispatchAddResumeOffset(String name, long value) {
        return false;
    }

    /**
     * The method is accepted but never applied to the builder, so each request keeps OkHttp's
     * default GET.
     */
    @Override
    public boolean setRequestMethod(String method) throws ProtocolException {
        return true;
    }

    @Override
    public void addHeader(String name, String value) {
        if (requestBuilder != null) {
            requestBuilder.addHeader(name, value);
        }
    }

    @Override
    public InputStream getInputStream() throws IOException {
        if (response == null) throw new IllegalStateException("Please invoke #execute first!");
        return response.body().byteStream();
    }

    /**
     * Building the request here also caches it, so headers added afterwards are not sent until
     * ending clears it; without a builder an empty case-insensitive map is returned.
     */
    @Override
    public Map<String, List<String>> getRequestHeaderFields() {
        if (request == null && requestBuilder != null) {
            request = requestBuilder.build();
        }
        if (request != null) return request.headers().toMultimap();
        return new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    }

    @Override
    public Map<String, List<String>> getResponseHeaderFields() {
        if (response == null) return null;
        return response.headers().toMultimap();
    }

    @Override
    public String getResponseHeaderField(String name) {
        if (response == null) return null;
        return response.header(name);
    }

    @Override
    public void execute() throws IOException {
        if (request == null && requestBuilder != null) {
            request = requestBuilder.build();
        }
        // A null client means the constructor failed, and response stays null.
        if (client != null) {
            response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        if (response == null)
            throw new IllegalStateException("Please invoke #execute first!");
        return response.code();
    }

    @Override
    public void ending() {
        // Closes the response body, then drops the request and response. A later execute
        // rebuilds the request from the same builder.
        if (response != null && response.body() != null) {
            response.body().close();
        }
        request = null;
        response = null;
    }

    public static class OkHttpConnectionCreator implements FileDownloadHelper.ConnectionCreator {
        private OkHttpClient client;
        private OkHttpClient.Builder requestBuilder;

        public OkHttpConnectionCreator() {
        }

        public OkHttpConnectionCreator(OkHttpClient.Builder builder) {
            requestBuilder = builder;
        }

        @Override
        public FileDownloadConnection create(String url) throws IOException {
            return createConnection(url);
        }

        /**
         * Double-checked on a class-wide lock: the first call builds the client from the stored
         * builder, or a default client if none was given, then drops the builder; later calls
         * share that one client.
         */
        public OkHttpConnection createConnection(String url) throws IOException {
            if (client == null) {
                synchronized (OkHttpConnectionCreator.class) {
                    if (client == null) {
                        client = requestBuilder != null ? requestBuilder.build() : new OkHttpClient();
                        requestBuilder = null;
                    }
                }
            }

            return new OkHttpConnection(url, client);
        }
    }
}
