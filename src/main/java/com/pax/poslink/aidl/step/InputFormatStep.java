/*
 * A notice, not a state: entersState is false. onStep passes the event's "msg" to the card-event
 * listener, so format errors reach the caller on the same channel as card events. A missing "msg"
 * arrives as "" through optString.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * STATE_INPUT_FORMAT_ERROR: what was entered has the wrong format ("msg").
 */
public class InputFormatStep implements IOneStep {
    private final InputAccount.CardEventListener cardEventListener;

    public InputFormatStep(InputAccount.CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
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
                cardEventListener.onEvent(event.optString("msg"));
            }
        });
    }
}
