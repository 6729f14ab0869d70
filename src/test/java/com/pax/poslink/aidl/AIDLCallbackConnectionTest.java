package com.pax.poslink.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import android.content.ComponentName;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentApp;
import standin.PaymentAppInstaller;

/** The step-by-step channel to the payment app: events, input area, verdicts, failure and the reply. */
@RunWith(RobolectricTestRunner.class)
public class AIDLCallbackConnectionTest {
    private final List<String> seen = new CopyOnWriteArrayList<>();

    @Test
    public void stepsReachTheCallbackAndAnAbortEndsTheRequest() throws Exception {
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos", PaymentApp.ACTION_POSLINK, PaymentApp.PosLinkService.class,
                PaymentApp.ACTION_STEPS, PaymentApp.StepService.class);
        AIDLConnectionFactory.setStepCallback(new AIDLCallbackConnection.AIDLCallback() {
            @Override
            public void onEvent(String reqJson, AIDLCallbackConnection.MessageSender sender) {
                seen.add(reqJson);
                if (reqJson.equals("{\"state\":\"INPUT_ACCOUNT\"}")) {
                    assertTrue(sender.sendInputArea("INPUT_ACCOUNT", "{\"width\":300,\"height\":60}"));
                } else if (reqJson.contains("STATE_DELETE_SECURITY_CHAR")) {
                    sender.send("INPUT_ACCOUNT", "{\"code\":-3}");
                }
            }

            @Override
            public void onForward(String channelInfoJson) {
                seen.add("forward " + channelInfoJson);
            }

            @Override
            public void onFail(String reason) {
                seen.add("fail " + reason);
            }

            @Override
            public void onNotify(String message) {
                seen.add(message);
            }
        });
        IAIDLConnection connection = AIDLConnectionFactory.create(RuntimeEnvironment.getApplication(), "");
        assertTrue(connection instanceof AIDLCallbackConnection);

        assertEquals("SUCC", connection.connect(5000));
        String reply = connection.doCommunication(String.join("\u001c", "\u0002A50", "1.60", "01", "01", "1250", "0", "1",
                "0", "0", "0", "0", "0", "0", "0\u001f0\u001f0", "\u0003"));
        connection.disconnect();

        assertTrue(reply, reply.startsWith("\u00020\u001cA51\u001c1.60\u001c100002\u001cABORTED"));
        assertEquals("{\"state\":\"INPUT_ACCOUNT\"}", seen.get(0));
        assertEquals(seen.toString(), 7, seen.size());
        assertTrue(seen.contains("{\"state\":\"INPUT_ACCOUNT\",\"event\":\"PLEASE KEY IN THE CARD NUMBER\"}"));
        assertEquals(2, Collections.frequency(seen, "{\"state\":\"STATE_ADD_SECURITY_CHAR\"}"));
        assertEquals(1, Collections.frequency(seen, "{\"state\":\"STATE_DELETE_SECURITY_CHAR\"}"));
        JSONObject verdict = new JSONObject(seen.get(5));
        assertEquals(-3, verdict.getInt("code"));
        assertEquals("INPUT_ACCOUNT", verdict.getString("state"));
        assertEquals("fail ABORTED", seen.get(6));
    }

    private static final String ACCOUNT_REQUEST = String.join("\u001c", "\u0002A50", "1.60", "01", "01", "1250", "0", "1",
            "0", "0", "0", "0", "0", "0", "0\u001f0\u001f0", "\u0003");

    /** A callback that stops the request at its first state, or, with abort false, answers nothing. */
    private static AIDLCallbackConnection.AIDLCallback stepCallback(final boolean abort) {
        return new AIDLCallbackConnection.AIDLCallback() {
            @Override
            public void onEvent(String reqJson, AIDLCallbackConnection.MessageSender sender) {
                if (abort) {
                    sender.send("INPUT_ACCOUNT", "{\"code\":-3}");
                }
            }

            @Override
            public void onForward(String channelInfoJson) {
            }

            @Override
            public void onFail(String reason) {
            }

            @Override
            public void onNotify(String message) {
            }
        };
    }

    /** The app's service goes away as when its process dies. */
    private static void serviceDies() {
        shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().get(0)
                .onServiceDisconnected(new ComponentName("com.pax.us.pay.std.broadpos", PaymentApp.StepService.class.getName()));
    }

    @Test
    public void aRequestAfterTheServiceWentAwayEndsWithAnError() throws Exception {
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos", PaymentApp.ACTION_POSLINK, PaymentApp.class,
                PaymentApp.ACTION_STEPS, PaymentApp.StepService.class);
        AIDLConnectionFactory.setStepCallback(stepCallback(false));
        final IAIDLConnection connection = AIDLConnectionFactory.create(RuntimeEnvironment.getApplication(), "");
        assertEquals("SUCC", connection.connect(5000));
        serviceDies();

        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setDaemon(true);
            return thread;
        });
        Future<String> reply = executor.submit(() -> connection.doCommunication(ACCOUNT_REQUEST));
        try {
            assertEquals("ERROR: SERVICE CONNECT EXCEPTION", reply.get(5, TimeUnit.SECONDS));
        } finally {
            executor.shutdownNow();
            connection.disconnect();
        }
    }

    @Test
    public void aConnectAfterTheServiceWentAwayBindsAgain() throws Exception {
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos", PaymentApp.ACTION_POSLINK, PaymentApp.class,
                PaymentApp.ACTION_STEPS, PaymentApp.StepService.class);
        AIDLConnectionFactory.setStepCallback(stepCallback(true));
        IAIDLConnection connection = AIDLConnectionFactory.create(RuntimeEnvironment.getApplication(), "");
        assertEquals("SUCC", connection.connect(5000));
        serviceDies();

        assertEquals("SUCC", connection.connect(5000));
        String reply = connection.doCommunication(ACCOUNT_REQUEST);
        connection.disconnect();

        assertTrue(reply, reply.startsWith("\u00020\u001cA51\u001c1.60\u001c100002\u001cABORTED"));
    }
}
