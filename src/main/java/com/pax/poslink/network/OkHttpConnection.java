/*
 * Builds the URL once from the host, port and scheme. initClient must run before either postSync,
 * because both use the client it builds. Each post sends the body as UTF-8 JSON, blocks until the
 * reply arrives and returns the response to the caller.
 */
package com.pax.poslink.network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP(S) link posting PJ JSON bodies to the terminal at destIP:destPort with okhttp.
 */
public class OkHttpConnection implements IOkHttpConnection {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String url;
    private OkHttpClient client;

    public OkHttpConnection(String destIP, String destPort, boolean https) {
        this.url = (https ? "https://" : "http://") + destIP + ":" + destPort + "/";
    }

    @Override
    public int initClient(int timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A timeout of 0 or less leaves okhttp's own default timeouts in place.
        if (timeout > 0) {
            builder.connectTimeout(timeout, TimeUnit.MILLISECONDS).readTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        // Each call replaces the previous client.
        client = builder.build();
        return 0;
    }

    @Override
    public Response postSync(String body) throws IOException {
        return post(client, body);
    }

    /** With the reply timeout of this request (the last package's), when it is set. */
    @Override
    public Response postSync(String body, int timeout) throws IOException {
        // newBuilder shares the base client's connection pool and changes only the read timeout.
        // The connect timeout set in initClient still applies.
        return post(timeout > 0 ? client.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS).build() : client,
                body);
    }

    /**
     * execute runs the call on the calling thread.
     */
    private Response post(OkHttpClient httpClient, String body) throws IOException {
        return httpClient.newCall(new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build())
                .execute();
    }
}
