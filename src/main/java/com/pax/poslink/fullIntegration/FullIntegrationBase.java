/*
 * Drives one request through a freshly built PosLink and relays step traffic between the payment
 * app and the caller. communicate resets per-request state, runs the finish callback
 * synchronously, then posts the response to the caller's runner. While the request runs, onEvent
 * hands each state to its step, and onNotify and onFail deliver verdicts to callbacks registered
 * through setCurrentStepCallback, always by way of the runner. Steps, runner and AIDL callback are
 * fields set by communicateWithCallback and read from the AIDL callbacks.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.AbstractPosLink;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.PosLink;
import com.pax.poslink.aidl.AIDLCallbackConnection;
import com.pax.poslink.aidl.AIDLConnectionFactory;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.internal.ModeChecker;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs a full-integration request on a PosLink. Over AIDL with a callback, the payment app walks
 * the request state by state: an event {"state":name,...} (onEvent) goes to that state's step and,
 * when it opens the state, onto currentStateStack; the caller answers through messageSender; the
 * verdict {"state":name,"code":0|other,"msg":...} (onNotify) goes to the callback registered for
 * the state, and a success takes the state off the stack.
 */
public abstract class FullIntegrationBase implements AIDLCallbackConnection.AIDLCallback {
    /**
     * Open states, newest on top. Stack methods lock the stack itself, so the loops below that
     * lock it explicitly are not disturbed by a concurrent push from onEvent.
     */
    protected final Stack<IOneStep.CurrentStateInfo> currentStateStack = new Stack<>();
    protected volatile AIDLCallbackConnection.MessageSender messageSender;
    protected volatile PosLink posLink;
    /**
     * Holds one callback per state name; registering again replaces the earlier one. Each callback
     * is removed as its verdict is delivered, so it fires at most once per registration.
     */
    private final Map<String, CurrentStepCallback> stepCallbacks = Collections.synchronizedMap(new HashMap<String, CurrentStepCallback>());
    /**
     * Starts empty. Until communicateWithCallback sets it, every event finds no step and is only
     * logged.
     */
    private volatile Map<String, IOneStep> steps = Collections.emptyMap();
    private volatile BaseAIDLCallback aidlCallback;
    private volatile IOneStep.HandlerRunnerContainer runner;

    /** "<name>value</name>", or "" for an empty value. */
    protected static String addExtDataField(String name, String value) {
        // For example, ("TIP", "100") gives "<TIP>100</TIP>"; null and "" both give "", so absent
        // values add nothing when results are concatenated.
        return value == null || value.isEmpty() ? "" : "<" + name + ">" + value + "</" + name + ">";
    }

    public void setCurrentStepCallback(String state, CurrentStepCallback callback) {
        // A null callback is stored as it is, and the verdict lookup then treats it like no
        // registration.
        stepCallbacks.put(state, callback);
    }

    /**
     * Called at the start and at the end of each request, so callbacks and open states from one
     * request cannot reach the next.
     */
    protected void unregisterAll() {
        stepCallbacks.clear();
        currentStateStack.clear();
    }

    protected <T extends BaseResponse> void communicateWithCallback(Context context, ManageRequest request,
            CommSetting commSetting, BasePOSLinkCallback<T> callback, BaseAIDLCallback aidlCallback,
            IOneStep.HandlerRunnerContainer runner, Map<String, IOneStep> steps, CommunicateFinishCallback finishCallback) {
        this.aidlCallback = aidlCallback;
        this.steps = steps;
        this.runner = runner;
        // Registers this object as the receiver of step traffic before the request runs;
        // communicate unregisters it once the finish callback returns or throws.
        AIDLConnectionFactory.setStepCallback(this);
        communicate(context, request, commSetting, callback, runner, finishCallback, null);
    }

    protected <T extends BaseResponse> void communicateWithoutCallback(Context context, ManageRequest request,
            CommSetting commSetting, BasePOSLinkCallback<T> callback, IOneStep.HandlerRunnerContainer runner,
            CommunicateFinishCallback finishCallback, AbstractPosLink.ReportStatusListener reportStatusListener) {
        // This path passes no step receiver, so onEvent sees no steps unless an earlier
        // communicateWithCallback left some.
        communicate(context, request, commSetting, callback, runner, finishCallback, reportStatusListener);
    }

    private <T extends BaseResponse> void communicate(Context context, ManageRequest request, CommSetting commSetting,
            final BasePOSLinkCallback<T> callback, IOneStep.HandlerRunnerContainer runner,
            CommunicateFinishCallback finishCallback, AbstractPosLink.ReportStatusListener reportStatusListener) {
        // Clears state before building the new PosLink, so a stale verdict cannot match this
        // request's states.
        unregisterAll();
        posLink = new PosLink(context);
        posLink.SetCommSetting(commSetting);
        posLink.ManageRequest = request;
        posLink.setReportStatusListener(reportStatusListener);
        ModeChecker.setActive(true);
        final BaseResponse response;
        try {
            // Blocks until the finish callback has run the request, while events and verdicts
            // arrive through onEvent and onNotify. If it throws, the exception propagates, the
            // step receiver is still unregistered, and the caller's callback is never called.
            response = finishCallback.onFinish(posLink);
        } finally {
            AIDLConnectionFactory.setStepCallback(null);
        }
        // on the caller's thread, after the verdicts still queued there
        runner.run(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Drops any callback still registered after the last verdict, so it cannot fire
                // during the next request.
                unregisterAll();
                // The cast is unchecked: if the finish callback returns a response of another type
                // than T, a ClassCastException surfaces inside the caller's onFinish.
                callback.onFinish((T) response);
            }
        });
    }

    @Override
    public void onEvent(String reqJson, AIDLCallbackConnection.MessageSender sender) {
        // Stored before parsing, so the latest sender is kept even when the event is dropped
        // below.
        messageSender = sender;
        try {
            JSONObject event = new JSONObject(reqJson);
            // getString throws JSONException when "state" is missing, and the event is then only
            // logged.
            String state = event.getString("state");
            IOneStep step = steps.get(state);
            if (step == null) {
                LogStaticWrapper.getLog().v("no step for state " + state);
                return;
            }
            // Only events that open a state are pushed; later events for an open state reach its
            // step without a new entry. The entry records the step's canSendBack and canSendArea
            // answers.
            if (step.entersState(event)) {
                currentStateStack.push(new IOneStep.CurrentStateInfo(state, step.canSendBack(), step.canSendArea()));
            }
            step.onStep(event, aidlCallback, runner);
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    @Override
    public void onNotify(String message) {
        try {
            final JSONObject verdict = new JSONObject(message);
            final String state = verdict.getString("state");
            // optString gives "" when "code" is absent, and that counts as a failure here and
            // below.
            final String code = verdict.optString("code");
            if ("0".equals(code)) {
                synchronized (currentStateStack) {
                    // Scans from the top and removes only the newest entry for the state, so a
                    // state opened twice needs two successes to leave the stack.
                    for (int i = currentStateStack.size() - 1; i >= 0; i--) {
                        if (state.equals(currentStateStack.get(i).getState())) {
                            currentStateStack.remove(i);
                            break;
                        }
                    }
                }
            }
            // looked up on the caller's thread, after the state's own callback had its chance to register
            runner.run(new Runnable() {
                @Override
                public void run() {
                    // Removed rather than read, so a second verdict for the same state finds
                    // nothing unless the caller has registered again.
                    CurrentStepCallback callback = stepCallbacks.remove(state);
                    if (callback == null) {
                        return;
                    }
                    // Any code other than "0", including "", fails with the verdict's "msg", or
                    // with "" when that is absent.
                    if (!"0".equals(code)) {
                        callback.onFail(code, verdict.optString("msg"));
                    } else if (callback instanceof FatCurrentStepCallback) {
                        ((FatCurrentStepCallback) callback).onSuccess(verdict);
                    } else {
                        callback.onSuccess();
                    }
                }
            });
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    /** The payment app gave up the request: every open state fails with the reason. */
    @Override
    public void onFail(final String reason) {
        LogStaticWrapper.getLog().e("full integration failed: " + reason);
        // Drains the whole stack under its lock, newest state first, and queues each state's
        // failure on the runner with code "-1". A state with no registered callback is dropped
        // without notice.
        synchronized (currentStateStack) {
            while (!currentStateStack.isEmpty()) {
                final String state = currentStateStack.pop().getState();
                runner.run(new Runnable() {
                    @Override
                    public void run() {
                        CurrentStepCallback callback = stepCallbacks.remove(state);
                        if (callback != null) {
                            callback.onFail("-1", reason);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onForward(String channelInfoJson) {
        // Forwarded channel data is only logged and not acted on here.
        LogStaticWrapper.getLog().v("onForward: " + channelInfoJson);
    }
}
