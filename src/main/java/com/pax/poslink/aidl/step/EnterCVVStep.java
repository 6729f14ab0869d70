/*
 * Opens the security-code state through the default entersState and tells the caller through
 * onEnterCVV. The callback must be an InputAccountCallback, or the posted runnable throws
 * ClassCastException. canSendArea lets an input area be placed on this screen.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * VCODE: the terminal asks for the card's security code.
 */
public class EnterCVVStep implements IOneStep {
    @Override
    public void onStep(JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                ((InputAccount.InputAccountCallback) callback).onEnterCVV();
            }
        });
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
