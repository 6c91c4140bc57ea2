/*
 * Checks host mapping at two levels. HostMapping's lookup gives the configured address for the
 * mapped API host and null for any other host. HostMappingInterceptor rewrites a request to a
 * mapped host so that its URL names the address, while a Host header keeps the original name. The
 * second interceptor records each request and answers 200 itself, so no connection is made.
 */
package com.lorrenia.framework.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrenia.framework.network.interceptor.HostMappingInterceptor;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The build runs tests with the setting hostmapping.address=127.0.0.1 (pom.xml), so the mapped API
 * host leads to this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HostMappingTest {

    @Test
    public void aMappedHostLooksUpTheAddressTheSettingGives() {
        HostMapping mapping = new HostMapping();

        assertEquals(List.of("127.0.0.1"), mapping.lookup("api.appserver.example"));
        // A host without a mapping gives null, not an empty list.
        assertNull(mapping.lookup("m.app.example"));
    }

    @Test
    public void requestsToAMappedHostGoToItsAddressAndKeepTheHostHeader() throws Exception {
        List<Request> sent = new ArrayList<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostMappingInterceptor())
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(MediaType.parse("text/plain"), "ok")).build();
                })
                .build();

        // close releases each response body so nothing is left open.
        client.newCall(new Request.Builder().url("https://api.appserver.example/v1/feed?page=2").build()).execute().close();
        client.newCall(new Request.Builder().url("https://m.app.example/faq").build()).execute().close();

        // Only the host is replaced; the scheme, path and query stay as they were.
        assertEquals("https://127.0.0.1/v1/feed?page=2", sent.get(0).url().toString());
        assertEquals("api.appserver.example", sent.get(0).header("Host"));
        assertEquals("https://m.app.example/faq", sent.get(1).url().toString());
        // Application interceptors run before OkHttp adds its own Host header, so a Host header
        // here could only come from the mapping, and the unmapped request has none.
        assertNull(sent.get(1).header("Host"));
    }
}
