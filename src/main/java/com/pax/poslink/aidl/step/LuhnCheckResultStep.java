/*
 * Serves both the OK and the ERROR notice and never enters a state. The state name is not passed
 * on, so onLuhnCheckResults receives only the event's "value" text, or "" when that key is absent.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * STATE_INPUT_LUHN_CHECK_OK / _ERROR: the Luhn check of the keyed account number ("value").
 */
public class LuhnCheckResultStep implements IOneStep {
    private final InputAccount.InputCardNumCallback inputCardNumCallback;

    public LuhnCheckResultStep(InputAccount.InputCardNumCallback inputCardNumCallback) {
        this.inputCardNumCallback = inputCardNumCallback;
    }

    @Override
    public boolean entersState(JSONObject event) {
        return false;
    }

    @Override
    public void onStep(final JSONObject event, BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                inputCardNumCallback.onLuhnCheckResults(event.optString("value"));
            }
        });
    }
}
