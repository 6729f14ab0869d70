package com.pax.poslink.base;

/**
 * Base of the responses.
 */
public abstract class BaseResponse<T> {
    protected abstract void unpack(T response);
}
