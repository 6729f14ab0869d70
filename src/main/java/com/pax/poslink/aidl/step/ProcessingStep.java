/*
 * Covers both the processing state and its message updates, split on the "line1" key. Without
 * "line1", the event opens the state and onProcessing gets "msg" and "amt". With it, the event is
 * a passing update, and the update callback gets "line1" and "line2", each "" when missing.
 * canSendBack is false, so the caller cannot answer or abort this state.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import org.json.JSONObject;

/**
 * STATE_PROCESSING: the terminal processes the card ("msg", "amt"); later events with "line1" and
 * "line2" update the message shown.
 */
public class ProcessingStep implements IOneStep {
    private final InputAccount.ProcessingMessageUpdateCallback updateCallback;

    public ProcessingStep(InputAccount.ProcessingMessageUpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    @Override
    public boolean entersState(JSONObject event) {
        // This test must match the has("line1") test in onStep, or an update could be pushed as a
        // new state.
        return !event.has("line1");
    }

    @Override
    public void onStep(final JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                if (event.has("line1")) {
                    updateCallback.onUpdate(event.optString("line1"), event.optString("line2"));
                } else {
                    ((InputAccount.InputAccountCallback) callback).onProcessing(event.optString("msg"), event.optString("amt"));
                }
            }
        });
    }

    @Override
    public boolean canSendBack() {
        return false;
    }
}
