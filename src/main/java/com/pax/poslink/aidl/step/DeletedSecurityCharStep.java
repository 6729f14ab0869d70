/*
 * The counterpart of the added-character notice: entersState is false, so the event stays off the
 * state stack. onStep ignores the event and the callback argument, and posts one call of
 * onDeletedSecurityCharacter through the runner.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.BaseEnterSecurityCallback;

import org.json.JSONObject;

/**
 * STATE_DELETE_SECURITY_CHAR: the customer deleted a character in the input area.
 */
public class DeletedSecurityCharStep implements IOneStep {
    private final BaseEnterSecurityCallback securityCallback;

    public DeletedSecurityCharStep(BaseEnterSecurityCallback securityCallback) {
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
                securityCallback.onDeletedSecurityCharacter();
            }
        });
    }
}
