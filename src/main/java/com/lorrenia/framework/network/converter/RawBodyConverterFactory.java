/*
 * Lets a Retrofit request-body parameter be a RawBody, which is sent as its bytes with its media
 * type. Other types, all responses and all strings get null, so later factories handle them.
 */
package com.lorrenia.framework.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class RawBodyConverterFactory extends Converter.Factory {

    public static final RawBodyConverterFactory create() {
        return new RawBodyConverterFactory();
    }

    private RawBodyConverterFactory() {
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (RawBody.class.equals(type)) {
            return new Converter<RawBody, RequestBody>() {
                @Override
                public RequestBody convert(RawBody value) throws IOException {
                    // The bytes go out as given; a null mediaType yields a body with no content
                    // type of its own.
                    return RequestBody.create(value.mediaType, value.content);
                }
            };
        }
        return null;
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
