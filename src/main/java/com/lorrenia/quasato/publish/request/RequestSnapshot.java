package com.lorrenia.quasato.publish.request;

import okhttp3.aa;

/**
 * Captures the request as strings for later inspection.
 */
public class RequestSnapshot {

    private String url;
    private String headers;
    private String method;
    private String tag;

    /**
     * A null request leaves every field null. Each other field also stays null when its source
     * value is null.
     */
    public RequestSnapshot(aa request) {
        if (request == null) {
            return;
        }
        if (null != request.a()) {
            this.url = request.a().toString();
        }
        if (null != request.c()) {
            this.headers = request.c().toString();
        }
        this.method = request.b();
        if (null != request.d()) {
            this.tag = request.d().toString();
        }

    }
}
