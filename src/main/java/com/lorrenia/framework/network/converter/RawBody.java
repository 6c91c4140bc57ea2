/*
 * Media type and bytes that RawBodyConverterFactory sends as a request body.
 */
package com.lorrenia.framework.network.converter;

import okhttp3.MediaType;

public class RawBody {
    public MediaType mediaType;
    public byte[] content;
}
