/*
 * Opens the language state and passes "msg" (or "") to onSelectLanguage. Every BaseAIDLCallback
 * has that method, so no cast is needed, and the interface default does nothing.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;

import org.json.JSONObject;

/**
 * CHOOSE_LANGUAGE: the terminal asks for the customer's language ("msg").
 */
public class SelectLanguageStep implements IOneStep {
    @Override
    public void onStep(final JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        runner.run(new Runnable() {
            @Override
            public void run() {
                callback.onSelectLanguage(event.optString("msg"));
            }
        });
    }
}
