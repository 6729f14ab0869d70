package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * WARN_REMOVE_CARD: the terminal asks the customer to remove the card; it gives the verdict once the card is out.
 */
public class InputAccountRemoveCardStep implements IOneStep {
    @Override
    public void onStep(JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                ((InputAccount.InputAccountCallback) callback).onWarnRemoveCard();
            }
        });
    }

    @Override
    public boolean canSendBack() {
        return false;
    }
}
