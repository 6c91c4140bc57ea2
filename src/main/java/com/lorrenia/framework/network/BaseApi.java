package com.lorrenia.framework.network;

import android.content.Context;

import io.reactivex.q;
import io.reactivex.v;

public abstract class BaseApi {

    /**
     * initialize runs from this constructor, before the subclass's own field initializers have
     * run.
     */
    public BaseApi(Context context) {
        initialize(context);
    }

    public abstract void initialize(Context context);

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected <T> void subscribeIoMain(q<T> observable, v<T> observer) {
        observable
                .b(io.reactivex.g.a_2.b())
                .a(io.reactivex.a.b.a_2.a())
                .subscribe(observer);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void subscribeWithOperators(q observable, v observer, io.reactivex.c.f... operators) {
        observable = observable
                .b(io.reactivex.g.a_2.b())
                .a(io.reactivex.a.b.a_2.a());
        // Operators are applied in array order, after the same two calls that subscribeIoMain
        // makes. With no operators, the two methods behave alike.
        for (io.reactivex.c.f operator : operators) {
            observable = observable.c(operator);
        }
        observable.subscribe(observer);
    }
}
