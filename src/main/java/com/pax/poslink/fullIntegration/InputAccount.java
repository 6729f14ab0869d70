/*
 * Runs a card account-capture transaction on a background task and lets the app answer each
 * interactive step as it comes up. inputAccountWithEMV packs an InputAccountRequest and takes one
 * of two paths. The step-by-step path maps state names such as "INPUT_ACCOUNT", "EXP_DATE" or
 * "VCODE" to step objects from createStateSteps. The plain path only forwards status codes. Both
 * paths end in the same finish callback, which runs ProcessTrans and unpacks the ManageResponse
 * into an InputAccountResponse. The handle methods register a step callback for a state and send
 * the user's value only while that state is on top of the inherited state stack; the listener
 * fields they set on the shared singleton are read by the step wrappers when each event arrives.
 */
package com.pax.poslink.fullIntegration;

import android.content.Context;

import com.pax.poslink.AbstractPosLink;
import com.pax.poslink.CommSetting;
import com.pax.poslink.ManageRequest;
import com.pax.poslink.ManageResponse;
import com.pax.poslink.POSLinkCommon;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.VASResponseInfo;
import com.pax.poslink.aidl.BaseAIDLCallback;
import com.pax.poslink.aidl.BasePOSLinkCallback;
import com.pax.poslink.aidl.step.AddedSecurityCharStep;
import com.pax.poslink.aidl.step.DeletedSecurityCharStep;
import com.pax.poslink.aidl.step.EnterCVVStep;
import com.pax.poslink.aidl.step.EnterExpiryStep;
import com.pax.poslink.aidl.step.EnterZipStep;
import com.pax.poslink.aidl.step.IOneStep;
import com.pax.poslink.aidl.step.InputAccountRemoveCardStep;
import com.pax.poslink.aidl.step.InputAccountStep;
import com.pax.poslink.aidl.step.InputFormatStep;
import com.pax.poslink.aidl.step.LuhnCheckResultStep;
import com.pax.poslink.aidl.step.ProcessingStep;
import com.pax.poslink.aidl.step.SelectEMVAIDStep;
import com.pax.poslink.aidl.step.SelectLanguageStep;
import com.pax.poslink.aidl.util.RequestPacker;
import com.pax.poslink.base.BaseRequest;
import com.pax.poslink.base.BaseResponse;
import com.pax.poslink.internal.TaskExecutor;
import com.pax.poslink.internal.util.NumberParser;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Used as a singleton: the static entry point and the compat callback both go through
 * getInstance(), so every listener field below is shared by all callers and all transactions.
 */
public class InputAccount extends FullIntegrationBase {
    /**
     * The wrappers built in createStateSteps read this field and the four below it at the moment
     * each event arrives, not when the map is built. Replacing a listener in the middle of a
     * transaction therefore affects the next event of that state, and a null listener makes the
     * event drop silently.
     */
    private CardEventListener cardEventListener;
    private EnterSecurityCallBack enterSecurityCallback;
    private ProcessingMessageUpdateCallback processingMessageUpdateCallback;
    private InputCardNumCallback inputCardNumCallback;
    /**
     * Consulted only by the plain path in inputAccountWithEMV; the step-by-step path never reads
     * it.
     */
    private ReportStatusListener reportStatusListener;

    private static InputAccount instance;

    /**
     * Synchronized lazy creation, so two threads calling this for the first time at once still
     * share one instance.
     */
    public static synchronized InputAccount getInstance() {
        if (instance == null) {
            instance = new InputAccount();
        }
        return instance;
    }

    /**
     * Returns at once; all communication runs on a TaskExecutor task. The response and any failure
     * reach the app only through callback, and step prompts reach it through inputAccountCallback.
     */
    public static void inputAccountWithEMV(
            final Context context,
            final InputAccountRequest request,
            final CommSetting commSetting,
            final BasePOSLinkCallback<InputAccountResponse> callback,
            final InputAccountCallback inputAccountCallback) {
        // Created and initialized on the calling thread before the task is queued, then handed to
        // whichever path runs.
        final IOneStep.HandlerRunnerContainer container = new IOneStep.HandlerRunnerContainer();
        container.init();

        // Shared by both paths and run when communication ends. The returned response carries the
        // ProcessTransResult together with every field unpacked from poslink.ManageResponse.
        final CommunicateFinishCallback communicateFinishCallback = new CommunicateFinishCallback() {
            @Override
            public BaseResponse onFinish(PosLink poslink) {
                // ManageResponse is unpacked only after ProcessTrans has returned, so this order
                // must be kept.
                ProcessTransResult result = poslink.ProcessTrans();
                InputAccountResponse response = new InputAccountResponse();
                response.setProcessTransResult(result);
                response.unpack(poslink.ManageResponse);
                return response;
            }
        };

        // The step path needs both a non-null inputAccountCallback and a comm type exactly equal
        // to "AIDL" (case-sensitive). For example, type "TCP", type "aidl" or a null callback all
        // go to the plain path. A null type also goes there, because "AIDL".equals(null) is false.
        if (inputAccountCallback != null && "AIDL".equals(commSetting.getType())) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // A fresh step map is built for each transaction, but its wrappers all read
                    // the singleton's fields.
                    getInstance().communicateWithCallback(context,
                            request.pack(), commSetting, callback, inputAccountCallback, container,
                            InputAccount.getInstance().createStateSteps(), communicateFinishCallback);
                }
            });
        } else {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each status code is passed to whatever reportStatusListener the singleton
                    // holds when that code arrives. If none is set, the code is dropped.
                    getInstance().communicateWithoutCallback(
                            context, request.pack(), commSetting, callback, container, communicateFinishCallback, new AbstractPosLink.ReportStatusListener() {
                                @Override
                                public void onReportStatus(final int statusCode) {
                                    if (getInstance().reportStatusListener != null) {
                                        getInstance().reportStatusListener.onReportStatus(statusCode);
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * Stores the callback that the STATE_PROCESSING wrapper forwards its two display lines to,
     * then registers the step callback. Nothing is sent to the state, so there is no top-of-stack
     * check here.
     */
    public void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback callback) {
        this.processingMessageUpdateCallback = processingMessageUpdateCallback;
        LogStaticWrapper.getLog().v("handleProcessing");
        setCurrentStepCallback("STATE_PROCESSING", callback);
    }

    /**
     * Only registers. The stored listener receives events from both the INPUT_ACCOUNT and the
     * STATE_INPUT_FORMAT_ERROR wrappers, because both forward to the same field.
     */
    public void handleInputAccount(final CurrentStepCallback callback, final CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
        LogStaticWrapper.getLog().v("handleInputAccount");
        setCurrentStepCallback("INPUT_ACCOUNT", callback);
    }

    /**
     * Replies with code 0 and the typed number. The callback is registered even when INPUT_ACCOUNT
     * is not the top state, but in that case sendMessageToState sends nothing.
     */
    public void handleInputCardNum(String value, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleInputCardNum");
        setCurrentStepCallback("INPUT_ACCOUNT", callback);
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, value)), "INPUT_ACCOUNT");
    }

    /**
     * This overload adapts the reply for a caller that wants the number back. It also keeps
     * callback in inputCardNumCallback, so that both Luhn check states later report through it.
     */
    public void handleInputCardNum(final String value, final InputCardNumCallback callback) {
        LogStaticWrapper.getLog().v("handleInputCardNum");
        this.inputCardNumCallback = callback;
        setCurrentStepCallback("INPUT_ACCOUNT", new FatCurrentStepCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onSuccess(JSONObject object) {
                // optString returns an empty string when "value2" is missing, so onSuccess gets ""
                // rather than null in that case.
                callback.onSuccess(object.optString("value2"));
            }

            @Override
            public void onFail(final String code, final String msg) {
                callback.onFail(code, msg);
            }
        });
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<>(0, value)), "INPUT_ACCOUNT");
    }

    /**
     * This method and the ones below for zip, CVV and EMV app all follow one pattern: register a
     * callback under one state name, then send code 0 with the value to that same state. The state
     * name in both calls must match, or the reply is dropped.
     */
    public void handleInputExpiry(String value, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleInputExpiry");
        setCurrentStepCallback("EXP_DATE", callback);
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, value)), "EXP_DATE");
    }

    public void handleInputZip(String value, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleInputZip");
        setCurrentStepCallback("ZIP_CODE", callback);
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, value)), "ZIP_CODE");
    }

    /**
     * "VCODE" is also the state that skipInputCVV answers, so the callback passed here can be
     * replaced by a later skip call.
     */
    public void handleInputCVV(String value, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleInputCVV");
        setCurrentStepCallback("VCODE", callback);
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, value)), "VCODE");
    }

    /**
     * The chosen application is passed as a plain string; this method does not check that it is
     * one of the options offered.
     */
    public void handleSelectEMVApp(String value, CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleSelectEMVAID");
        setCurrentStepCallback("CHOOSE_EMV_APP", callback);
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, value)), "CHOOSE_EMV_APP");
    }

    public void handleSelectLanguage(CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleSelectLanguage");
        setCurrentStepCallback("CHOOSE_LANGUAGE", callback);
        // The language state is answered with code 0 and an empty value; no choice is passed.
        sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, "")), "CHOOSE_LANGUAGE");
    }

    /**
     * Only registers for "WARN_REMOVE_CARD"; the state expects no reply from here.
     */
    public void handleWarnRemoveCard(CurrentStepCallback callback) {
        LogStaticWrapper.getLog().v("handleWarnRemoveCard");
        setCurrentStepCallback("WARN_REMOVE_CARD", callback);
    }

    /**
     * Has two cases. With no active state, the transaction is cancelled through posLink. Otherwise
     * code -3 with a null value goes to whichever state is on top, if that state allows a reply.
     * Returns true only when one of these was actually done; for example, an empty stack with a
     * null posLink returns false.
     */
    public boolean abort() {
        boolean isSuccessInvoke = false;
        if (currentStateStack.isEmpty()) {
            if (null != posLink) {
                posLink.CancelTrans();
                isSuccessInvoke = true;
            }
        } else {
            IOneStep.CurrentStateInfo info = currentStateStack.peek();
            if (null != messageSender && info.canSendBack()) {
                messageSender.send(info.getState(), RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(-3, null)));
                isSuccessInvoke = true;
            }
        }

        return isSuccessInvoke;
    }

    /**
     * Makes the same version check as skipInputCVV, hideInputArea and resumeInputArea, so a result
     * of false means those methods will return false too.
     */
    public boolean isSupportSkipInputCVV() {
        return null != messageSender && messageSender.getVersionCode() > 0;
    }

    /**
     * Registers the VCODE callback even when it then returns false. A result of true means the
     * version check passed; sendMessageToState still drops "BY_PASS" unless VCODE is the top
     * state.
     */
    public boolean skipInputCVV(CurrentStepCallback callback) {
        boolean isSuccessInvoke = false;
        LogStaticWrapper.getLog().v("skipInputCVV");
        setCurrentStepCallback("VCODE", callback);
        if (null != messageSender && messageSender.getVersionCode() > 0) {
            sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, "BY_PASS")), "VCODE");
            isSuccessInvoke = true;
        }

        return isSuccessInvoke;
    }

    /**
     * send inputArea information
     *
     * @param params input area params
     * @return is successful
     */
    public boolean sendInputArea(InputAreaParams params) {
        // Acts only on the state at the top of the stack, and only if that state accepts area
        // data. The result comes from messageSender.sendInputArea, so false can also mean the send
        // itself failed.
        boolean isSuccessInvoke = false;
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo info = currentStateStack.peek();
            if (null != messageSender && info.canSendArea()) {
                isSuccessInvoke = messageSender.sendInputArea(info.getState(), RequestPacker.packInputAreaJson(params, info.getState()));
            }
        }
        return isSuccessInvoke;
    }

    /**
     * send inputArea information
     *
     * @param params   input area params
     * @param callback add/delete security character callback
     * @return is successful
     */
    public boolean sendInputArea(InputAreaParams params, final EnterSecurityCallBack callback) {
        // The callback is stored before sending and stays set even when the send returns false. It
        // is read by the add and delete security character wrappers.
        this.enterSecurityCallback = callback;
        return sendInputArea(params);
    }

    /**
     * send input area information
     *
     * @param offsetX  the x offset
     * @param offsetY  the y offset
     * @param width    width
     * @param height   height
     * @return is successful
     */
    public boolean sendInputArea(int offsetX, int offsetY, int width, int height) {
        // Sends geometry only. Note that packInputAreaJson takes width and height before the
        // offsets, which is the reverse of this method's parameter order.
        boolean isSuccessInvoke = false;
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo info = currentStateStack.peek();
            if (null != messageSender && info.canSendArea()) {
                isSuccessInvoke = messageSender.sendInputArea(info.getState(), RequestPacker.packInputAreaJson(width, height, offsetX, offsetY, info.getState()));
            }
        }
        return isSuccessInvoke;
    }

    /**
     * hide input area
     *
     * @return is successful
     */
    public boolean hideInputArea() {
        // Has the same top-state and area checks as sendInputArea, plus the version check. The
        // command goes as a code 0 message to the top state's own name, so the state-name check in
        // sendMessageToState always passes here.
        boolean isSuccessInvoke = false;
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo info = currentStateStack.peek();
            if (null != messageSender && info.canSendArea() && messageSender.getVersionCode() > 0) {
                sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, "HIDE_FLOATVIEW")), info.getState());
                isSuccessInvoke = true;
            }
        }
        return isSuccessInvoke;
    }

    /**
     * resume input area
     *
     * @return is successful
     */
    public boolean resumeInputArea() {
        // Counterpart of hideInputArea, with the same three checks and the value
        // "RESUME_FLOATVIEW".
        boolean isSuccessInvoke = false;
        if (!currentStateStack.isEmpty()) {
            IOneStep.CurrentStateInfo info = currentStateStack.peek();
            if (null != messageSender && info.canSendArea() && messageSender.getVersionCode() > 0) {
                sendMessageToState(RequestPacker.packCodeValueJson(new RequestPacker.TransResult<String>(0, "RESUME_FLOATVIEW")), info.getState());
                isSuccessInvoke = true;
            }
        }
        return isSuccessInvoke;
    }

    /**
     * Takes effect only for transactions that run on the plain path.
     */
    public void setReportStatusListener(final ReportStatusListener reportStatusListener) {
        this.reportStatusListener = reportStatusListener;
    }

    /**
     * Clears only three of the listeners. inputCardNumCallback and reportStatusListener keep their
     * values after this call.
     */
    @Override
    protected void unregisterAll() {
        super.unregisterAll();
        this.cardEventListener = null;
        this.enterSecurityCallback = null;
        this.processingMessageUpdateCallback = null;
    }

    /**
     * Drops the message silently when no state is active or when the top state has a different
     * name. For example, calling handleInputExpiry while "VCODE" is on top sends nothing.
     */
    private void sendMessageToState(String message, String state) {
        if (!currentStateStack.isEmpty() && state.equals(currentStateStack.peek().getState())) {
            messageSender.send(state, message);
        }
    }

    /**
     * Builds an anonymous HashMap subclass (double-brace initialization) keyed by state name. The
     * subclass and its wrappers hold a reference to this InputAccount instance, which is why they
     * can read its listener fields at event time.
     */
    private Map<String, IOneStep> createStateSteps() {
        return new HashMap<String, IOneStep>() {{
            put("INPUT_ACCOUNT", new InputAccountStep(new CardEventListener() {
                @Override
                public void onEvent(String message) {
                    if (null != cardEventListener) {
                        cardEventListener.onEvent(message);
                    }
                }
            }));

            put("EXP_DATE", new EnterExpiryStep());

            put("ZIP_CODE", new EnterZipStep());

            put("VCODE", new EnterCVVStep());

            put("CHOOSE_EMV_APP", new SelectEMVAIDStep());

            put("WARN_REMOVE_CARD", new InputAccountRemoveCardStep());

            put("STATE_PROCESSING", new ProcessingStep(new ProcessingMessageUpdateCallback() {
                @Override
                public void onUpdate(final String firstLine, final String secondLine) {
                    if (processingMessageUpdateCallback != null) {
                        processingMessageUpdateCallback.onUpdate(firstLine, secondLine);
                    }
                }
            }));

            put("CHOOSE_LANGUAGE", new SelectLanguageStep());

            // Each security character state forwards only its own event and leaves the other
            // method empty. One EnterSecurityCallBack passed to sendInputArea therefore gets
            // additions from this state and deletions from the next.
            put("STATE_ADD_SECURITY_CHAR", new AddedSecurityCharStep(new EnterSecurityCallBack() {
                @Override
                public void onAddedSecurityCharacter() {
                    if (null != enterSecurityCallback) {
                        enterSecurityCallback.onAddedSecurityCharacter();
                    }
                }

                @Override
                public void onDeletedSecurityCharacter() {
                    //nothing
                }
            }));

            put("STATE_DELETE_SECURITY_CHAR", new DeletedSecurityCharStep(new EnterSecurityCallBack() {
                @Override
                public void onDeletedSecurityCharacter() {
                    if (null != enterSecurityCallback) {
                        enterSecurityCallback.onDeletedSecurityCharacter();
                    }
                }

                @Override
                public void onAddedSecurityCharacter() {
                    //nothing
                }
            }));

            // Format errors go to the same cardEventListener as INPUT_ACCOUNT events, so one
            // listener sees both kinds.
            put("STATE_INPUT_FORMAT_ERROR", new InputFormatStep(new CardEventListener() {
                @Override
                public void onEvent(String message) {
                    if (null != cardEventListener) {
                        cardEventListener.onEvent(message);
                    }
                }
            }));

            // The OK and ERROR Luhn states are told apart only by their map key. Both forward the
            // value to onLuhnCheckResults on the same callback, and both leave onSuccess and
            // onFail empty.
            put("STATE_INPUT_LUHN_CHECK_OK", new LuhnCheckResultStep(new InputCardNumCallback() {
                @Override
                public void onSuccess(String pan) {
                }

                @Override
                public void onLuhnCheckResults(String value) {
                    LogStaticWrapper.getLog().v("onLuhnCheckResults:" + value);
                    if (null != inputCardNumCallback) {
                        inputCardNumCallback.onLuhnCheckResults(value);
                    }
                }

                @Override
                public void onFail(String retCode, String retMsg) {
                }
            }));

            // Identical to the OK wrapper above; only the state key differs.
            put("STATE_INPUT_LUHN_CHECK_ERROR", new LuhnCheckResultStep(new InputCardNumCallback() {
                @Override
                public void onSuccess(String pan) {
                }

                @Override
                public void onLuhnCheckResults(String value) {
                    LogStaticWrapper.getLog().v("onLuhnCheckResults:" + value);
                    if (null != inputCardNumCallback) {
                        inputCardNumCallback.onLuhnCheckResults(value);
                    }
                }

                @Override
                public void onFail(String retCode, String retMsg) {
                }
            }));
        }};
    }

    public interface CardEventListener {
        void onEvent(String event);
    }

    public interface ProcessingMessageUpdateCallback {
        void onUpdate(String firstLine, String secondLine);
    }

    /**
     * onLuhnCheckResults has an empty default, so implementers that only need the card number can
     * leave it out.
     */
    public interface InputCardNumCallback {
        void onSuccess(String pan);

        default void onLuhnCheckResults(String value) {

        }

        void onFail(String retCode, String retMsg);
    }

    public interface EnterSecurityCallBack extends BaseEnterSecurityCallback {
    }

    public interface ReportStatusListener {

        void onReportStatus(int reportStatus);
    }

    /**
     * Public mutable fields that the params overload of sendInputArea packs through
     * RequestPacker.packInputAreaJson together with the top state's name.
     */
    public static class InputAreaParams {
        public String strokeColor;
        public int strokeWidth;
        public int cornerRadius;
        public int paddingTop;
        public int paddingBottom;
        public int paddingLeft;
        public int paddingRight;
        public String hint;
        public int width;
        public int height;
        public int offsetX;
        public int offsetY;
        public byte[] leftImg;
        public int imgWidth;
        public int imgHeight;
    }

    /**
     * Prompts through this interface arrive only on the step path, that is, when it is passed
     * non-null and the comm type is "AIDL".
     */
    public interface InputAccountCallback extends BaseAIDLCallback {
        void onInputAccountStart();

        void onProcessing(String msg, String amt);

        void onSelectEMVApp(List<String> apps);

        void onWarnRemoveCard();

        void onEnterExpiryDate();

        void onEnterCVV();

        void onEnterZip();
    }

    public abstract static class InputAccountCallbackCompat implements InputAccountCallback {
        /**
         * The default handling answers the language state straight away with an empty value and
         * ignores both outcomes; subclasses can override it to show a real choice.
         */
        public void onSelectLanguage(String msg) {
            InputAccount.getInstance().handleSelectLanguage(new CurrentStepCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFail(String errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * String fields default to "", except the scanner and camera flags, which default to "0", and
     * trackDataSentinel, which defaults to "1". pack copies every value without checking it.
     */
    public static class InputAccountRequest extends BaseRequest<ManageRequest> {
        private String edcType = "";
        private String transType = "";
        private String amount = "";
        private String cashBackAmt = "";
        private String magneticSwipeEntryFlag = "";
        private String manualEntryFlag = "";
        private String fallbackSwipeEntryFlag = "";
        private String contactlessEntryFlag = "";
        private String contactEMVEntryFlag = "";
        private String laserScannerFlag = "0";
        private String frontCameraFlag = "0";
        private String rearCameraFlag = "0";
        private String fallbackInsertEntryFlag = "";
        private String expiryDatePrompt = "";
        private String cvvPrompt = "";

        private String zipPrompt = "";

        private String encryptionFlag = "";

        private String keySlot = "";

        /**
         * Each int limit is paired with a string form and a set flag. The int is sent only after
         * the int setter has been called; otherwise the string is sent as given.
         */
        private int minAccountLength = 10;

        private String minAccountLengthStr = "";

        private int maxAccountLength = 19;

        private String maxAccountLengthStr = "";
        private TerminalConfiguration terminalConfiguration = new TerminalConfiguration();

        private String tagList = "";

        private int timeOut;

        private String timeOutStr = "";
        private String continuousScreen = "";

        private String amountLine = "";

        private String cardTypeBitmap = "";

        private String paddingChar = "";

        private String trackDataSentinel = "1";

        /**
         * Boolean objects compared with Boolean.TRUE.equals, so a null here reads as not set.
         */
        private Boolean timeOutSet = Boolean.FALSE;

        private Boolean minAccountLengthSet = Boolean.FALSE;

        private Boolean maxAccountLengthSet = Boolean.FALSE;

        private String ksnFlag = "";

        private String reportStatus = "";

        /**
         * Starts as an empty list and is passed to ManageRequest.CustomData as the same reference.
         */
        private List<String> customData = Collections.emptyList();

        public void setContinuousScreen(final String continuousScreen) {
            this.continuousScreen = continuousScreen;
        }

        public void setFallbackInsertEntryFlag(final String fallbackInsertEntryFlag) {
            this.fallbackInsertEntryFlag = fallbackInsertEntryFlag;
        }

        public void setReportStatus(final String reportStatus) {
            this.reportStatus = reportStatus;
        }

        public String getAmountLine() {
            return amountLine;
        }

        public String getContinuousScreen() {
            return continuousScreen;
        }

        public String getFallbackInsertEntryFlag() {
            return fallbackInsertEntryFlag;
        }

        public String getReportStatus() {
            return reportStatus;
        }

        public void setCustomData(final List<String> customData) {
            this.customData = customData;
        }

        public List<String> getCustomData() {
            return customData;
        }

        public String getTransType() {
            return transType;
        }

        public String getEdcType() {
            return edcType;
        }

        public String getAmount() {
            return amount;
        }

        public String getCashBackAmt() {
            return cashBackAmt;
        }

        public String getMagneticSwipeEntryFlag() {
            return magneticSwipeEntryFlag;
        }

        public String getManualEntryFlag() {
            return manualEntryFlag;
        }

        public String getContactlessEntryFlag() {
            return contactlessEntryFlag;
        }

        public String getLaserScannerFlag() {
            return laserScannerFlag;
        }

        public String getFrontCameraFlag() {
            return frontCameraFlag;
        }

        public String getRearCameraFlag() {
            return rearCameraFlag;
        }

        public String getExpiryDatePrompt() {
            return expiryDatePrompt;
        }

        public String getEncryptionFlag() {
            return encryptionFlag;
        }

        public String getKeySLot() {
            return keySlot;
        }

        /**
         * When the int setter was not used, this parses the string and writes the result into the
         * int field without setting the flag. The call changes state, but pack still sends the
         * string.
         */
        public int getMinAccountLength() {
            int minAccountLength;
            if (Boolean.TRUE.equals(minAccountLengthSet)) {
                minAccountLength = this.minAccountLength;
            } else {
                minAccountLength = NumberParser.parseInt(minAccountLengthStr);
                this.minAccountLength = minAccountLength;
            }
            return minAccountLength;
        }

        /**
         * Same rule as getMinAccountLength, applied to the maximum length.
         */
        public int getMaxAccountLength() {
            int maxAccountLength;
            if (Boolean.TRUE.equals(maxAccountLengthSet)) {
                maxAccountLength = this.maxAccountLength;
            } else {
                maxAccountLength = NumberParser.parseInt(maxAccountLengthStr);
                this.maxAccountLength = maxAccountLength;
            }
            return maxAccountLength;
        }

        public TerminalConfiguration getTerminalConfiguration() {
            return terminalConfiguration;
        }

        /**
         * Same rule for the timeout: the parsed string is cached in timeOut while timeOutSet stays
         * false.
         */
        public int getTimeOut() {
            int timeOut;
            if (Boolean.TRUE.equals(timeOutSet)) {
                timeOut = this.timeOut;
            } else {
                timeOut = NumberParser.parseInt(timeOutStr);
                this.timeOut = timeOut;
            }
            return timeOut;
        }

        public String getContactEMVEntryFlag() {
            return contactEMVEntryFlag;
        }

        public void setTransType(String transType) {
            this.transType = transType;
        }

        public void setEdcType(String edcType) {
            this.edcType = edcType;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCashBackAmt(String cashBackAmt) {
            this.cashBackAmt = cashBackAmt;
        }

        public void setMagneticSwipeEntryFlag(String magneticSwipeEntryFlag) {
            this.magneticSwipeEntryFlag = magneticSwipeEntryFlag;
        }

        public void setManualEntryFlag(String manualEntryFlag) {
            this.manualEntryFlag = manualEntryFlag;
        }

        public void setContactlessEntryFlag(String contactlessEntryFlag) {
            this.contactlessEntryFlag = contactlessEntryFlag;
        }

        public void setContactEMVEntryFlag(String contactEMVEntryFlag) {
            this.contactEMVEntryFlag = contactEMVEntryFlag;
        }

        public void setLaserScannerFlag(String laserScannerFlag) {
            this.laserScannerFlag = laserScannerFlag;
        }

        public void setFrontCameraFlag(String frontCameraFlag) {
            this.frontCameraFlag = frontCameraFlag;
        }

        public void setRearCameraFlag(String rearCameraFlag) {
            this.rearCameraFlag = rearCameraFlag;
        }

        public void setExpiryDatePrompt(String expiryPrompt) {
            expiryDatePrompt = expiryPrompt;
        }

        public void setCVVPrompt(String cvvPrompt) {
            this.cvvPrompt = cvvPrompt;
        }

        public void setZipPrompt(String zipPrompt) {
            this.zipPrompt = zipPrompt;
        }

        public void setEncryptionFlag(String encryptionFlag) {
            this.encryptionFlag = encryptionFlag;
        }

        public void setKeySLot(String keySLot) {
            keySlot = keySLot;
        }

        /**
         * Does not clear the set flag. For example, setMinAccountLength(8) followed by
         * setMinAccountLength("12") makes pack send "8".
         */
        public void setMinAccountLength(String minAccountLengthStr) {
            this.minAccountLengthStr = minAccountLengthStr;
        }

        /**
         * Once this is called, every later string setter for the minimum is ignored by pack.
         */
        public void setMinAccountLength(int minAccountLength) {
            this.minAccountLength = minAccountLength;
            minAccountLengthSet = Boolean.TRUE;
        }

        public void setMaxAccountLength(String maxAccountLengthStr) {
            this.maxAccountLengthStr = maxAccountLengthStr;
        }

        public void setMaxAccountLength(int maxAccountLength) {
            this.maxAccountLength = maxAccountLength;
            maxAccountLengthSet = Boolean.TRUE;
        }

        public void setFallbackSwipeEntryFlag(String fallbackSwipeEntryFlag) {
            this.fallbackSwipeEntryFlag = fallbackSwipeEntryFlag;
        }

        public void setTagList(String tagList) {
            this.tagList = tagList;
        }

        /**
         * Setting the timeout through this overload makes pack send String.valueOf(timeOut) from
         * then on, whatever the string setter is given later.
         */
        public void setTimeOut(final int timeOut) {
            this.timeOut = timeOut;
            timeOutSet = Boolean.TRUE;
        }

        public void setTimeOut(String timeOut) {
            timeOutStr = timeOut;
        }

        public void setPaddingChar(String paddingChar) {
            this.paddingChar = paddingChar;
        }

        public void setTrackDataSentinel(String trackDataSentinel) {
            this.trackDataSentinel = trackDataSentinel;
        }

        public void setKsnFlag(final String ksnFlag) {
            this.ksnFlag = ksnFlag;
        }

        @Override
        protected ManageRequest pack() {
            ManageRequest manageRequest = new ManageRequest();
            manageRequest.EDCType = manageRequest.ParseEDCType(edcType);
            manageRequest.Trans = manageRequest.ParseTrans(transType);
            manageRequest.TransType = manageRequest.ParseTransType("INPUTACCOUNTWITHEMV");
            manageRequest.Amount = amount;
            manageRequest.CashBackAmt = cashBackAmt;
            manageRequest.MagneticSwipeEntryFlag = magneticSwipeEntryFlag;
            manageRequest.ManualEntryFlag = manualEntryFlag;
            manageRequest.ContactlessEntryFlag = contactlessEntryFlag;
            manageRequest.ContactEMVEntryFlag = contactEMVEntryFlag;
            manageRequest.FallbackSwipeEntryFlag = fallbackSwipeEntryFlag;
            // The request's laser scanner flag goes to the field named ScannerEntryFlag.
            manageRequest.ScannerEntryFlag = laserScannerFlag;
            manageRequest.FrontCameraFlag = frontCameraFlag;
            manageRequest.RearCameraFlag = rearCameraFlag;
            manageRequest.ExpiryDatePrompt = expiryDatePrompt;
            manageRequest.CVVPrompt = cvvPrompt;
            manageRequest.ZipCodePrompt = zipPrompt;
            manageRequest.EncryptionFlag = encryptionFlag;
            manageRequest.KeySlot = keySlot;
            manageRequest.PaddingChar = paddingChar;
            manageRequest.TrackDataSentinel = trackDataSentinel;
            manageRequest.ContinuousScreen = continuousScreen;
            manageRequest.FallbackInsertEntryFlag = fallbackInsertEntryFlag;

            // Example: setMinAccountLength(8) gives "8", while setting only the string "12" sends
            // "12" unchanged.
            manageRequest.MINAccountLength = Boolean.TRUE.equals(minAccountLengthSet) ? String.valueOf(minAccountLength) : minAccountLengthStr;
            manageRequest.MAXAccountLength = Boolean.TRUE.equals(maxAccountLengthSet) ? String.valueOf(maxAccountLength) : maxAccountLengthStr;
            // Copies the eight EMV terminal values only when a configuration object is present;
            // otherwise those request fields keep their defaults.
            if (terminalConfiguration != null) {
                manageRequest.EmvKernelConfigurationSelection = terminalConfiguration.getEmvKernelConfigurationSelection();
                manageRequest.TransactionDate = terminalConfiguration.getTransactionDate();
                manageRequest.TransactionTime = terminalConfiguration.getTransactionTime();
                manageRequest.CurrencyCode = terminalConfiguration.getCurrencyCode();
                manageRequest.CurrencyExponent = terminalConfiguration.getCurrencyExponent();
                manageRequest.MerchantCategoryCode = terminalConfiguration.getMerchantCategoryCode();
                manageRequest.TransactionSequenceNumber = terminalConfiguration.getTransactionSequenceNumber();
                manageRequest.TransactionCVMLimit = terminalConfiguration.getTransactionCVMLimit();
            }
            manageRequest.TagList = tagList;

            manageRequest.TimeOut = Boolean.TRUE.equals(timeOutSet) ? String.valueOf(timeOut) : timeOutStr;

            // The three extended fields are concatenated in this order through the inherited
            // addExtDataField helper.
            manageRequest.ExtData = addExtDataField("AmountLine", amountLine)
                    + addExtDataField("ReportStatus", reportStatus)
                    + addExtDataField("CardTypeBitmap", cardTypeBitmap);

            manageRequest.KSNFlag = ksnFlag;
            manageRequest.CustomData = customData;
            return manageRequest;
        }
    }

    /**
     * Holds the unpacked result. Fields without an initializer stay null, and the others stay "",
     * until unpack receives a non-null ManageResponse.
     */
    public static class InputAccountResponse extends BaseResponse<ManageResponse> {
        private String entryMode;
        private String track1Data;
        private String track2Data;
        private String track3Data;
        private String pan;
        private String maskedPan;
        private String barcodeType;
        private String barcodeData;
        private String ksn;
        private String encryptionTransmissionBlock;
        private String emvData = "";
        private String encryptedEmvTlvData = "";
        private String encryptedSensitiveTlvData = "";
        private String expiry = "";
        private String cvvCode = "";
        private String zipCode = "";
        private String cardholder = "";
        private String serviceCode = "";
        private String contactlessTransactionPath = "";
        private String authorizationResult = "";
        private String signatureFlag = "";
        private String onlinePinFlag = "";
        private String vasCode;
        private String[] vasData;
        private String ndefData;

        private String cvm = "";
        private String pinpadType = "";
        private String luhnValidationResult = "";
        private List<String> customEncryptedData = Collections.emptyList();

        public String hmacResult = "";

        public String getPinpadType() {
            return pinpadType;
        }

        public List<String> getCustomEncryptedData() {
            return customEncryptedData;
        }

        public String getLuhnValidationResult() {
            return luhnValidationResult;
        }

        public String getCvm() {
            return cvm;
        }

        public String getEntryMode() {
            return entryMode;
        }

        public String getTrack1Data() {
            return track1Data;
        }

        public String getTrack2Data() {
            return track2Data;
        }

        public String getTrack3Data() {
            return track3Data;
        }

        public String getPan() {
            return pan;
        }

        public String getMaskedPAN() {
            return maskedPan;
        }

        public String getBarcodeType() {
            return barcodeType;
        }

        public String getBarcodeData() {
            return barcodeData;
        }

        public String getKsn() {
            return ksn;
        }

        public String getEncryptionTransmissionBlock() {
            return encryptionTransmissionBlock;
        }

        public String getContactlessTransactionPath() {
            return contactlessTransactionPath;
        }

        public String getAuthorizationResult() {
            return authorizationResult;
        }

        public String getSignatureFlag() {
            return signatureFlag;
        }

        public String getOnlinePINFlag() {
            return onlinePinFlag;
        }

        public String getEmvData() {
            return emvData;
        }

        public String getEncryptedEMVTLVData() {
            return encryptedEmvTlvData;
        }

        public String getEncryptedSensitiveTLVData() {
            return encryptedSensitiveTlvData;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getCVVCode() {
            return cvvCode;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getCardholder() {
            return cardholder;
        }

        public String getServiceCode() {
            return serviceCode;
        }

        public String getHmacResult() {
            return hmacResult;
        }

        /**
         * A null pack leaves every field at its default value. Otherwise each value is copied
         * straight from the response, except CVM, which is read out of ExtData.
         */
        @Override
        public void unpack(ManageResponse pack) {
            if (pack != null) {
                resultCode = pack.ResultCode;
                resultTxt = pack.ResultTxt;
                entryMode = pack.EntryMode;
                track1Data = pack.Track1Data;
                track2Data = pack.Track2Data;
                track3Data = pack.Track3Data;
                pan = pack.PAN;
                maskedPan = pack.MaskedPAN;
                barcodeType = pack.BarcodeType;
                barcodeData = pack.BarcodeData;
                ksn = pack.KSN;
                encryptionTransmissionBlock = pack.EncryptionTransmissionBlock;
                contactlessTransactionPath = pack.ContactlessTransactionPath;
                authorizationResult = pack.AuthorizationResult;
                signatureFlag = pack.SignatureFlag;
                onlinePinFlag = pack.OnlinePINFlag;
                emvData = pack.EMVData;
                encryptedEmvTlvData = pack.EncryptedEMVTLVData;
                encryptedSensitiveTlvData = pack.EncryptedSensitiveTLVData;
                expiry = pack.ExpiryDate;
                cardholder = pack.CardHolderName;
                serviceCode = pack.ServiceCode;
                cvvCode = pack.CVVCode;
                zipCode = pack.ZipCode;
                //vas info
                VASResponseInfo vasResponseInfo = pack.VASResponseInfo;
                vasCode = vasResponseInfo.VASCode;
                vasData = vasResponseInfo.VASData;
                ndefData = vasResponseInfo.NDEFData;
                //extend info
                cvm = POSLinkCommon.readFromExt(pack.ExtData, "CVM");
                pinpadType = pack.PinpadType;
                luhnValidationResult = pack.LuhnValidationResult;
                customEncryptedData = pack.CustomEncryptedData;
                hmacResult = pack.HMACResult;
            }
        }

        public String getVASCode() {
            return vasCode;
        }

        public String[] getVASData() {
            return vasData;
        }

        public String getNDEFData() {
            return ndefData;
        }
    }
}
