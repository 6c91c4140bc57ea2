package com.lorrenia.framework.network.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ab;
import okhttp3.ad;

import retrofit2.e;
import retrofit2.m;

public class RawBodyConverterFactory extends e.a_2 {

    public static final RawBodyConverterFactory create() {
        return new RawBodyConverterFactory();
    }

    private RawBodyConverterFactory() {
    }

    @Override
    public e<?, ab> a(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, m retrofit) {
        // Handles only request bodies declared as RawBody. Responses and string conversions return
        // null, so the next factory is tried.
        if (RawBody.class.equals(type)) {
            return new e<RawBody, ab>() {
                @Override
                public ab a(RawBody value) throws IOException {
                    // mediaType and content are passed on as they are, with no encoding step here.
                    return ab.a(value.mediaType, value.content);
                }
            };
        }
        return null;
    }

    @Override
    public e<ad, ?> a(Type type, Annotation[] annotations, m retrofit) {
        return null;
    }

    @Override
    public e<?, String> b(Type type, Annotation[] annotations, m retrofit) {
        return null;
    }
}
