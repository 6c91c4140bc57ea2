/*
 * Checks how ApiSubscriber passes an Rx result to its callbacks. A value goes to onData, or to
 * onSuccess in its place when that is overridden, and onFinish follows. An exception thrown from
 * onData becomes an error report, still followed by onFinish. An HTTP 500 whose body holds no
 * error object is shown as error code −1. Recorder logs each callback as text, so the tests
 * compare both order and content.
 */
package com.lorrenia.framework.network.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiSubscriberTest {

    static class Recorder<M> extends ApiSubscriber<M> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void showError(int errorCode, String error) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onNetworkError() {
            calls.add("network");
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    @Test
    public void dataReachesOnDataOrAnOverriddenOnSuccess() {
        Recorder<String> byOnData = new Recorder<String>() {
            @Override
            public void onData(String t) {
                calls.add("data " + t);
            }
        };
        Recorder<String> byOnSuccess = new Recorder<String>() {
            @Override
            public void onData(String t) {
                calls.add("data " + t);
            }

            @Override
            public void onSuccess(String t) {
                calls.add("success " + t);
            }
        };

        // Observable.just emits synchronously on this thread, so all callbacks have run before the
        // next line.
        Observable.just("song").subscribe(byOnData);
        Observable.just("song").subscribe(byOnSuccess);

        assertEquals("[data song, finish]", byOnData.calls.toString());
        assertTrue(byOnData.getMode());
        // Overriding onSuccess means onData is not heard at all for this subscriber.
        assertEquals("[success song, finish]", byOnSuccess.calls.toString());
    }

    @Test
    public void aFailingOnDataIsReportedAsAnErrorAndStillFinishes() {
        Recorder<String> failing = new Recorder<String>() {
            @Override
            public void onData(String t) {
                throw new IllegalStateException("bad model");
            }
        };

        Observable.just("song").subscribe(failing);

        // Only the "error" prefix of the first entry is checked, not the code it carries.
        assertTrue(failing.calls.toString(), failing.calls.get(0).startsWith("error"));
        assertTrue(failing.calls.contains("finish"));
    }

    @Test
    public void anHttpErrorWithoutAnErrorObjectStillShowsAnError() {
        Recorder<String> recorder = new Recorder<>();
        // The body "{}" holds no error fields, which is the case expected to fall back to code −1.
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/upload").build())
                .protocol(Protocol.HTTP_1_1).code(500).message("Server Error")
                .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();

        Observable.<String>error(new HttpException(response)).subscribe(recorder);

        assertEquals("[error -1, finish]", recorder.calls.toString());
    }
}
