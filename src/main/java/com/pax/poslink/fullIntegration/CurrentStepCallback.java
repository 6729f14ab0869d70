package com.pax.poslink.fullIntegration;

/**
 * The terminal's verdict on the caller's answer to one state.
 */
public interface CurrentStepCallback {
    void onSuccess();

    void onFail(String code, String msg);
}
