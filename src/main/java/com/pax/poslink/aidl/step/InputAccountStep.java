package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * INPUT_ACCOUNT: the terminal waits for a card or a keyed account number. Events carrying "event"
 * are card events within the state (card inserted, swipe error, ...).
 */
public class InputAccountStep implements IOneStep {
    private final InputAccount.CardEventListener cardEventListener;

    public InputAccountStep(InputAccount.CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public boolean entersState(JSONObject event) {
        return !event.has("event");
    }

    @Override
    public void onStep(final JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                if (event.has("event")) {
                    cardEventListener.onEvent(event.optString("event"));
                } else {
                    ((InputAccount.InputAccountCallback) callback).onInputAccountStart();
                }
            }
        });
    }

    @Override
    public boolean canSendArea() {
        return true;
    }
}
