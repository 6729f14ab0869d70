package com.pax.poslink.aidl;

import android.content.Context;

/**
 * Makes the link to the payment app for a ProcessTrans over "AIDL": the one-shot bridge, or,
 * when a full-integration call has handed over its callback, the step-by-step Messenger channel.
 */
public class AIDLConnectionFactory {
    /** Service of the payment app that walks a full-integration request step by step. */
    public static final String STEP_SERVICE_ACTION = "com.pax.us.std.poslink.aidl.callback";

    private static volatile AIDLCallbackConnection.AIDLCallback stepCallback;

    /** The next link made goes step by step to this callback; null goes back to the bridge. */
    public static void setStepCallback(AIDLCallbackConnection.AIDLCallback callback) {
        stepCallback = callback;
    }

    public static IAIDLConnection create(Context context, String overridePackage) {
        AIDLCallbackConnection.AIDLCallback callback = stepCallback;
        stepCallback = null;
        if (callback == null) {
            return new PaxAIDLConnection(context, overridePackage);
        }
        return new AIDLCallbackConnection(context, new AIDLCallbackConnection.ConnectParam(STEP_SERVICE_ACTION),
                overridePackage, callback);
    }
}
