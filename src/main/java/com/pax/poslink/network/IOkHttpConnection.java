package com.pax.poslink.network;

import java.io.IOException;

import okhttp3.Response;

/**
 * An HTTP link posting PJ JSON bodies to the terminal.
 */
public interface IOkHttpConnection {
    int initClient(int timeout);

    Response postSync(String body) throws IOException;

    Response postSync(String body, int timeout) throws IOException;
}
