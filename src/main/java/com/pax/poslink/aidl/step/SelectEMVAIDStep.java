/*
 * Copies the event's "apps" array into a list of strings before posting, so the callback gets a
 * plain List rather than JSON. The callback must be an InputAccountCallback for the cast in the
 * runnable.
 */
package com.pax.poslink.aidl.step;

import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.fullIntegration.InputAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CHOOSE_EMV_APP: the chip card holds several applications ("apps"); the caller answers with one.
 */
public class SelectEMVAIDStep implements IOneStep {
    @Override
    public void onStep(JSONObject event, final BaseAIDLCallback callback, HandlerRunnerContainer runner) {
        final List<String> apps = new ArrayList<>();
        JSONArray array = event.optJSONArray("apps");
        // The null check sits in the loop condition, so an event without "apps" gives an empty
        // list instead of failing.
        for (int i = 0; array != null && i < array.length(); i++) {
            apps.add(array.optString(i));
        }
        runner.run(new Runnable() {
            @Override
            public void run() {
                ((InputAccount.InputAccountCallback) callback).onSelectEMVApp(apps);
            }
        });
    }
}
