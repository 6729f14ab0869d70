/*
 * A passing notice within the security-entry state: entersState is false, so the event never goes
 * on the state stack. onStep ignores the event's content and the callback argument, and posts one
 * call of onAddedSecurityCharacter through the runner.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.BaseEnterSecurityCallback;

import org.json.JSONObject;

/**
 * STATE_ADD_SECURITY_CHAR: the customer typed a character into the input area.
 */
public class AddedSecurityCharStep implements IOneStep {
    private final BaseEnterSecurityCallback securityCallback;

    public AddedSecurityCharStep(BaseEnterSecurityCallback securityCallback) {
        this.securityCallback = securityCallback;
    }

    @Override
    public boolean entersState(JSONObject event) {
        return false;
    }

    @Override
    public void onStep(JSONObject event, BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                securityCallback.onAddedSecurityCharacter();
            }
        });
    }
}
