package com.pax.poslink.aidl.step;

import android.os.Handler;
import android.os.Looper;

import com.pax.poslink.aidl.BaseAIDLCallback;

import org.json.JSONObject;

/**
 * What the caller is told for one state the terminal reports during a full-integration request.
 * An event {"state":name,...} either opens the state (a screen the terminal stays on until it gives
 * its verdict) or is a passing notice within it.
 */
public interface IOneStep {

    /** Hands the event to the caller's callbacks through the runner. */
    void onStep(JSONObject event, BaseAIDLCallback callback, HandlerRunnerContainer runner);

    /** True when the event opens the state; it then goes on the state stack until its verdict. */
    default boolean entersState(JSONObject event) {
        return true;
    }

    /** The caller may answer the state (and abort it). */
    default boolean canSendBack() {
        return true;
    }

    /** The caller may place an input area on the state's screen. */
    default boolean canSendArea() {
        return false;
    }

    /** Runs the callbacks on the thread that started the request, when it has a Looper; else at once. */
    class HandlerRunnerContainer {
        private Handler handler;

        public void init() {
            Looper looper = Looper.myLooper();
            handler = looper == null ? null : new Handler(looper);
        }

        public void run(Runnable runnable) {
            if (handler == null) {
                runnable.run();
            } else {
                handler.post(runnable);
            }
        }
    }

    class CurrentStateInfo {
        private final String state;
        private final boolean canSendBack;
        private final boolean canSendArea;

        public CurrentStateInfo(String state, boolean canSendBack, boolean canSendArea) {
            this.state = state;
            this.canSendBack = canSendBack;
            this.canSendArea = canSendArea;
        }

        public String getState() {
            return state;
        }

        public boolean canSendBack() {
            return canSendBack;
        }

        public boolean canSendArea() {
            return canSendArea;
        }
    }
}
