package com.pax.poslink.aidl;

/**
 * Receives the response of an asynchronous request, on the thread that made the request when it
 * has a Looper.
 */
public interface BasePOSLinkCallback<T> {
    void onFinish(T response);
}
