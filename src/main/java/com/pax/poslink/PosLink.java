package com.pax.poslink;

import android.content.Context;

import com.pax.poslink.proxy.ProxyFactory;

/**
 * The terminal library's entry point: set one request field and the CommSetting, then call
 * ProcessTrans() and read the matching response field.
 */
public class PosLink extends AbstractPosLink {
    public PosLink() {
        this(null);
    }

    public PosLink(Context context) {
        super(new ProcessFactoryDefault(context), new ProxyFactory());
    }

    @Override
    protected void beforeProcessTrans() {
    }

    @Override
    protected void afterProcessTrans() {
    }
}
