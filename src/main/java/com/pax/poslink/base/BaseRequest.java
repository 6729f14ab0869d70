package com.pax.poslink.base;

/**
 * Base of the requests; each request declares pack(), which hands back the request ready to pack.
 */
public abstract class BaseRequest<T> {
    protected abstract T pack();
}
