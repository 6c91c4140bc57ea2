package com.lorrenia.framework.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ab;
import okhttp3.ad;

import retrofit2.e;
import retrofit2.m;

public class EmptyResponseConverterFactory extends e.a_2 {
    public static EmptyResponseConverterFactory create() {
        return new EmptyResponseConverterFactory();
    }

    private EmptyResponseConverterFactory() {
    }

    @Override
    public e<ad, ?> a(Type type, Annotation[] annotations, m retrofit) {
        // Only the exact EmptyResponse type is handled. Returning null lets Retrofit try the next
        // factory.
        if (EmptyResponse.class.equals(type)) {
            return new e<ad, EmptyResponse>() {
                @Override
                public EmptyResponse a(ad value) throws IOException {
                    // Closes the body unread and always returns a new, empty object.
                    value.close();
                    return new EmptyResponse();
                }
            };
        }
        return null;
    }

    @Override
    public e<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // Request bodies and string conversions are declined.
        return null;
    }

    @Override
    public e<?, String> b(Type type, Annotation[] annotations, m retrofit) {
        return null;
    }
}
