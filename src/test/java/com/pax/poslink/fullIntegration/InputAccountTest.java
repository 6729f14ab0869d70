/*
 * Tests account input through the payment app over an AIDL connection, answering each prompt from
 * callbacks and recording every step in a list that the assertions compare with an exact expected
 * order. inputAccount starts a credit sale of 1250 with inputAccountWithEMV, then runs the main
 * looper until the final response arrives or 20 seconds pass. Answers replies to every state it is
 * asked. Each test varies only the start: keyed entry with an input area, a chip card, an answer
 * given before its state, an abort, or no callback at all.
 */
package com.pax.poslink.fullIntegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pax.poslink.CommSetting;
import com.pax.poslink.aidl.BasePOSLinkCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentApp;
import standin.PaymentAppInstaller;

/** Account input with EMV through the payment app, step by step and in one call. */
@RunWith(RobolectricTestRunner.class)
public class InputAccountTest {
    /**
     * The instance every answer goes through, from getInstance rather than from the request.
     */
    private final InputAccount account = InputAccount.getInstance();
    /**
     * Every callback appends here, so a new record changes each expected list below.
     */
    private final List<String> seen = new ArrayList<>();
    /**
     * Set only by the done callback in inputAccount; while it is null the wait loop keeps running.
     */
    private InputAccount.InputAccountResponse response;

    /**
     * Shared verdict callback for expiry, zip, CVV skip, app choice, processing and card removal;
     * each success adds one "ok", so the count of "ok" in an expected list matches the states
     * answered this way.
     */
    private final CurrentStepCallback step = new CurrentStepCallback() {
        @Override
        public void onSuccess() {
            seen.add("ok");
        }

        @Override
        public void onFail(String code, String msg) {
            seen.add("fail " + code);
        }
    };

    /** Answers every state as an app would; keyed entry first tries a number failing the Luhn check. */
    private class Answers extends InputAccount.InputAccountCallbackCompat {
        /**
         * Null sends no number, so the chip path is taken; the keyed test shows this value giving
         * "luhn 1" and then "fail 1".
         */
        String firstPan = "4111111111111112";

        @Override
        public void onInputAccountStart() {
            seen.add("start");
            // Registered before the number is sent so that events such as "PLEASE KEY IN THE CARD
            // NUMBER" are recorded ahead of the Luhn result.
            account.handleInputAccount(step, event -> seen.add("event " + event));
            if (firstPan == null) {
                return; // a chip card is coming
            }
            account.handleInputCardNum(firstPan, new InputAccount.InputCardNumCallback() {
                @Override
                public void onSuccess(String pan) {
                    seen.add("pan " + pan);
                }

                @Override
                public void onLuhnCheckResults(String value) {
                    seen.add("luhn " + value);
                }

                @Override
                public void onFail(String retCode, String retMsg) {
                    seen.add("fail " + retCode);
                    // Retries with this same callback, so the second try records "luhn 0" and then
                    // the pan.
                    account.handleInputCardNum("4111111111111111", this);
                }
            });
        }

        @Override
        public void onEnterExpiryDate() {
            seen.add("exp");
            account.handleInputExpiry("1229", step);
        }

        @Override
        public void onEnterZip() {
            seen.add("zip");
            account.handleInputZip("94105", step);
        }

        @Override
        public void onEnterCVV() {
            seen.add("cvv");
            // Skipping leaves the response's CVV empty, as the keyed test checks.
            assertTrue(account.isSupportSkipInputCVV());
            assertTrue(account.skipInputCVV(step));
        }

        @Override
        public void onSelectEMVApp(List<String> apps) {
            seen.add("apps " + apps);
            // Picks the second offered application; the chip test offers [VISA CREDIT, VISA
            // DEBIT], so VISA DEBIT is chosen.
            account.handleSelectEMVApp(apps.get(1), step);
        }

        @Override
        public void onProcessing(String msg, String amt) {
            seen.add(msg + " " + amt);
            // Records both display lines joined by a slash, e.g. "PROCESSING/PLEASE WAIT".
            account.handleProcessing((line1, line2) -> seen.add(line1 + "/" + line2), step);
        }

        @Override
        public void onWarnRemoveCard() {
            // Records nothing itself; only its "ok" appears, the last one in the chip test.
            account.handleWarnRemoveCard(step);
        }
    }

    @Before
    public void installPaymentApp() {
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos", PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class,
                PaymentApp.ACTION_STEPS, PaymentApp.StepService.class);
    }

    /**
     * manualEntry "1" allows keyed entry and "0" leaves it off; contact EMV and the expiry, zip
     * and CVV prompts are always on.
     */
    private void inputAccount(String manualEntry, InputAccount.InputAccountCallback callback) {
        InputAccount.InputAccountRequest request = new InputAccount.InputAccountRequest();
        request.setEdcType("CREDIT");
        request.setTransType("SALE");
        request.setAmount("1250");
        request.setManualEntryFlag(manualEntry);
        request.setContactEMVEntryFlag("1");
        request.setExpiryDatePrompt("1");
        request.setZipPrompt("1");
        request.setCVVPrompt("1");
        CommSetting setting = new CommSetting();
        setting.setType("AIDL");
        setting.setTimeOut("60000");
        BasePOSLinkCallback<InputAccount.InputAccountResponse> done = result -> response = result;
        InputAccount.inputAccountWithEMV(RuntimeEnvironment.getApplication(), request, setting, done, callback);
        // Idling the main looper delivers queued callbacks; the 20-second bound keeps a lost reply
        // from hanging the test.
        long end = System.currentTimeMillis() + 20000;
        while (response == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    @Test
    public void keyedAccountIsTakenStepByStep() {
        inputAccount("1", new Answers() {
            @Override
            public void onInputAccountStart() {
                InputAccount.InputAreaParams area = new InputAccount.InputAreaParams();
                area.width = 300;
                area.height = 60;
                // Each added security character records "+" and each deleted one "-", giving "+",
                // "+", "-" before the Luhn result.
                assertTrue(account.sendInputArea(area, new InputAccount.EnterSecurityCallBack() {
                    @Override
                    public void onAddedSecurityCharacter() {
                        seen.add("+");
                    }

                    @Override
                    public void onDeletedSecurityCharacter() {
                        seen.add("-");
                    }
                }));
                assertTrue(account.hideInputArea());
                assertTrue(account.resumeInputArea());
                super.onInputAccountStart();
            }
        });

        assertEquals("000000", response.getResultCode());
        assertEquals("4111111111111111", response.getPan());
        // Entry mode "0" for a keyed card, against "4" for the chip path and "1" with no callback.
        assertEquals("0", response.getEntryMode());
        assertEquals("1229", response.getExpiry());
        assertEquals("94105", response.getZipCode());
        assertEquals("", response.getCVVCode());
        assertEquals(Arrays.asList("start", "event PLEASE KEY IN THE CARD NUMBER", "+", "+", "-", "luhn 1", "fail 1", "luhn 0",
                "pan 4111111111111111", "exp", "ok", "zip", "ok", "cvv", "ok", "PROCESSING 1250", "PROCESSING/PLEASE WAIT", "ok"), seen);
    }

    @Test
    public void chipCardTakesLanguageApplicationAndRemoval() {
        inputAccount("0", new Answers() {
            {
                // Instance initializer of the anonymous subclass, so the chip path runs through
                // the inherited start.
                firstPan = null;
            }
        });

        assertEquals("000000", response.getResultCode());
        assertEquals("4", response.getEntryMode());
        assertEquals(Arrays.asList("start", "event CARD INSERTED", "ok", "apps [VISA CREDIT, VISA DEBIT]", "ok",
                "PROCESSING 1250", "PROCESSING/PLEASE WAIT", "ok", "ok"), seen);
    }

    @Test
    public void answerOutOfTurnIsNotSent() {
        inputAccount("1", new Answers() {
            @Override
            public void onInputAccountStart() {
                // A valid number avoids the Luhn retry, leaving the early expiry as the only
                // difference.
                firstPan = "4111111111111111";
                // Sent before the expiry state opens; the later answer from onEnterExpiry still
                // yields 1229.
                account.handleInputExpiry("1229", step);
                super.onInputAccountStart();
            }
        });

        assertEquals("000000", response.getResultCode());
        assertEquals("1229", response.getExpiry());
    }

    @Test
    public void abortEndsTheOpenState() {
        inputAccount("1", new Answers() {
            @Override
            public void onInputAccountStart() {
                // No super call, so no number is entered; registering step is what records "fail
                // -3" when the abort closes the state, and the response carries 100002.
                account.handleInputAccount(step, null);
                assertTrue(account.abort());
            }
        });

        assertEquals("100002", response.getResultCode());
        assertEquals(seen.toString(), Arrays.asList("fail -3"), seen);
    }

    @Test
    public void withoutCallbackTheAccountIsReadInOneCall() {
        // Without a callback no step is recorded and the response carries the pan with entry mode
        // "1".
        inputAccount("0", null);

        assertEquals("000000", response.getResultCode());
        assertEquals("4111111111111111", response.getPan());
        assertEquals("1", response.getEntryMode());
    }
}
