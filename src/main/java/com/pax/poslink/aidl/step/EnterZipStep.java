/*
 * Opens the zip-code state through the default entersState and calls onEnterZip. The callback must
 * be an InputAccountCallback, or the posted cast fails. canSendArea lets an input area be placed
 * on this screen.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * ZIP_CODE: the terminal asks for the zip code.
 */
public class EnterZipStep implements IOneStep {
    @Override
    public void onStep(JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                ((InputAccount.InputAccountCallback) callback).onEnterZip();
            }
        });
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
