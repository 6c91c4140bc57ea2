/*
 * Lets a Retrofit method declare EmptyResponse as its result: the body is closed without being
 * read and an empty instance is returned. Every other type gets null, so Retrofit tries the next
 * factory.
 */
package com.lorrenia.framework.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EmptyResponseConverterFactory extends Converter.Factory {
    public static EmptyResponseConverterFactory create() {
        return new EmptyResponseConverterFactory();
    }

    private EmptyResponseConverterFactory() {
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Only an exact class match is handled; a subclass or a generic such as
        // List<EmptyResponse> is not.
        if (EmptyResponse.class.equals(type)) {
            return new Converter<ResponseBody, EmptyResponse>() {
                @Override
                public EmptyResponse convert(ResponseBody value) throws IOException {
                    // Closing releases the connection; the content, even if it is invalid JSON, is
                    // never parsed.
                    value.close();
                    return new EmptyResponse();
                }
            };
        }
        return null;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
