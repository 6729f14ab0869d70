/*
 * Opens the expiry-date state through the default entersState and calls onEnterExpiryDate. The
 * callback must be an InputAccountCallback, or the posted cast fails. canSendArea lets an input
 * area be placed on this screen.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * EXP_DATE: the terminal asks for the expiry date (MMYY).
 */
public class EnterExpiryStep implements IOneStep {
    @Override
    public void onStep(JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                ((InputAccount.InputAccountCallback) callback).onEnterExpiryDate();
            }
        });
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
