/*
 * Captures an OkHttp request's URL, headers, method and tag as strings; a null request leaves
 * every field null.
 */
package com.lorrenia.quasato.publish.request;

import okhttp3.Request;

public class RequestSnapshot {

    private String url;
    private String headers;
    private String method;
    private String tag;

    public RequestSnapshot(Request request) {
        if (request == null) {
            return;
        }
        if (null != request.url()) {
            this.url = request.url().toString();
        }
        if (null != request.headers()) {
            this.headers = request.headers().toString();
        }
        this.method = request.method();
        // The tag is stored through its toString, so the saved text depends on that object's own
        // toString.
        if (null != request.tag()) {
            this.tag = request.tag().toString();
        }

    }
}
