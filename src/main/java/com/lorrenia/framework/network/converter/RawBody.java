package com.lorrenia.framework.network.converter;

import okhttp3.v;

/**
 * Request body given as raw bytes with its media type, for RawBodyConverterFactory.
 */
public class RawBody {
    public v mediaType;
    public byte[] content;
}
