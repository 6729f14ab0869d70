package com.pax.poslink.fullIntegration;

import org.json.JSONObject;

/**
 * A step callback that takes the whole verdict on success (for INPUT_ACCOUNT, "value2" holds the
 * account number); onSuccess(JSONObject) is called in place of onSuccess().
 */
public interface FatCurrentStepCallback extends CurrentStepCallback {
    void onSuccess(JSONObject object);
}
