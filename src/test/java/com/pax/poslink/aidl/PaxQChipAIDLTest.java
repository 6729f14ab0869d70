/*
 * Robolectric tests of PaxQChipAIDL, which binds to the payment app's quick-chip service and
 * reports detected cards. A ConnectCallback and a QChipListener both push what they receive into
 * one queue, so each test reads events in arrival order. The flow is connect, then doQchip with a
 * mode byte, then stopQChip and disconnect. Without an installed app, connect reports the failure
 * through onError.
 */
package com.pax.poslink.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pax.us.pay.std.ecr.QChipListener;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PaymentApp;
import standin.PaymentAppInstaller;

@RunWith(RobolectricTestRunner.class)
public class PaxQChipAIDLTest {
    /**
     * Capacity 10; add throws once the queue is full, which would fail the test.
     */
    private final BlockingQueue<String> events = new ArrayBlockingQueue<>(10);
    private final PaxQChipAIDL.ConnectCallback connectCallback = new PaxQChipAIDL.ConnectCallback() {
        @Override
        public void onConnect() {
            events.add("connect");
        }

        @Override
        public void onDisconnect(boolean isQchipExceptionDisconnection) {
            events.add("disconnect");
        }

        @Override
        public void onError(String msg) {
            events.add(msg);
        }
    };
    private final QChipListener listener = new QChipListener.Stub() {
        @Override
        public void onResult(String resultJson) {
            events.add(resultJson);
        }
    };

    @Test
    public void detectsTheInsertedCardInQuickChipModeThenStops() throws Exception {
        PaymentAppInstaller.install("com.pax.us.pay.std.broadpos", PaymentApp.ACTION_QCHIP, PaymentApp.QChipService.class);
        PaxQChipAIDL qChip = PaxQChipAIDL.getInstance(RuntimeEnvironment.getApplication());
        qChip.connect(connectCallback);
        // poll without a timeout needs onConnect to have run already inside connect.
        assertEquals("connect", events.poll());

        assertEquals("SUCC", qChip.doQchip((byte) 1, listener));
        // The card result arrives asynchronously, so it is awaited up to 5 seconds.
        JSONObject card = new JSONObject(events.poll(5, TimeUnit.SECONDS));
        assertEquals(1, card.getInt("qchipMode"));
        assertTrue(card.getBoolean("cardInserted"));

        // Mode 7 is refused with this text, while 0 and 1 return "SUCC".
        assertEquals("ERROR:BroadPOS does not support this Detect mode.", qChip.doQchip((byte) 7, listener));
        assertEquals("SUCC", qChip.doQchip((byte) 0, listener));
        qChip.stopQChip();
        qChip.disconnect();
        // Nothing arrives within 300 ms, not even a "disconnect" event from onDisconnect.
        assertEquals(null, events.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void tellsWhenNoPaymentAppIsInstalled() {
        PaxQChipAIDL.getInstance(RuntimeEnvironment.getApplication()).connect(connectCallback);
        // No service is bound, so onError gets this message and onConnect never runs.
        assertEquals("ERROR:BROADPOS NOT FOUND", events.poll());
    }
}
