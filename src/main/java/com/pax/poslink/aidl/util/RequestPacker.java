/*
 * Builds the JSON text sent back to the terminal: code/value answers to a step, and where to place
 * an input area. Each packer catches JSONException, logs it and returns "", so callers get empty
 * text instead of an exception. Both input-area packers start from area(), which sets the state
 * and geometry keys.
 */
package com.pax.poslink.aidl.util;

import android.util.Base64;

import com.pax.poslink.fullIntegration.InputAccount;
import com.pax.poslink.util.LogStaticWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON of the caller's answers to the terminal's steps and of the input areas.
 */
public class RequestPacker {

    /**
     * The code and value of the caller's answer; its fields are private and are read only by
     * packCodeValueJson.
     */
    public static class TransResult<T> {
        private final int code;
        private final T value;

        public TransResult(int code, T value) {
            this.code = code;
            this.value = value;
        }
    }

    /** {"code":code,"value":value}; a null value is left out. */
    public static String packCodeValueJson(TransResult<String> result) {
        try {
            // With code 0 and value "1" this gives {"code":0,"value":"1"}.
            return new JSONObject().put("code", result.code).put("value", result.value).toString();
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "";
        }
    }

    public static String packInputAreaJson(InputAccount.InputAreaParams params, String state) {
        try {
            // The styling keys are layered onto area()'s keys; a null hint leaves the "hint" key
            // out.
            JSONObject json = area(params.width, params.height, params.offsetX, params.offsetY, state)
                    .put("strokeColor", params.strokeColor).put("strokeWidth", params.strokeWidth)
                    .put("cornerRadius", params.cornerRadius).put("paddingTop", params.paddingTop)
                    .put("paddingBottom", params.paddingBottom).put("paddingLeft", params.paddingLeft)
                    .put("paddingRight", params.paddingRight).put("hint", params.hint)
                    .put("imgWidth", params.imgWidth).put("imgHeight", params.imgHeight);
            if (params.leftImg != null) {
                // NO_WRAP keeps line breaks out of the Base64 text inside the JSON string; the key
                // is absent when there is no image.
                json.put("leftImg", Base64.encodeToString(params.leftImg, Base64.NO_WRAP));
            }
            return json.toString();
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "";
        }
    }

    /**
     * Sends only the state and the four geometry keys, with no styling.
     */
    public static String packInputAreaJson(int width, int height, int offsetX, int offsetY, String state) {
        try {
            return area(width, height, offsetX, offsetY, state).toString();
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return "";
        }
    }

    private static JSONObject area(int width, int height, int offsetX, int offsetY, String state) throws JSONException {
        return new JSONObject().put("state", state).put("width", width).put("height", height)
                .put("offsetX", offsetX).put("offsetY", offsetY);
    }
}
