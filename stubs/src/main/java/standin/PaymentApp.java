/* Stand-in: the payment app on the same terminal that POSLink reaches over AIDL. Its services answer
 * the actions the library binds: the POSLink bridge (an account input in one call; payments, batch and
 * reports handed to the stand-in CardTerminal on loopback, the abort passed on as its cancel),
 * the Messenger service older apps take the cancel on, the full-integration service that walks an
 * account input step by step over Messenger (keyed when ManualEntryFlag is 1, else its chip card), and
 * quick-chip card detection. The app's own card is 4111111111111111, 12/29. Tests register the services
 * with Robolectric's package manager under a package name of their choice (one app, or several). */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.us.pay.std.ecr.POSLinkBridge;
import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentApp {
    public static final String ACTION_POSLINK = "com.pax.us.std.poslink.aidl";
    public static final String ACTION_MESSENGER = "com.pax.POSLinkMessengerService";
    public static final String ACTION_STEPS = "com.pax.us.std.poslink.aidl.callback";
    public static final String ACTION_QCHIP = "com.pax.us.std.ecr.aidl.qchip";
    static final String[] EMV_APPS = {"VISA CREDIT", "VISA DEBIT"};
    static final char FS = 0x1c;
    static final char US = 0x1f;
    static final String PAN = "4111111111111111";
    static final String EXPIRY = "1229";
    /** version_name the app reports; below 1 POSLink cancels through the Messenger service. */
    public static volatile int version = 1;
    /** Time the stand-in card takes to be inserted once quick-chip detection starts. */
    static final long CARD_INSERT_MS = 100;
    private static int terminalPort;
    /** Link to the stand-in terminal while it runs a request. */
    private static volatile Socket relay;

    private PaymentApp() {
    }

    /** Answers one POSLink request frame with the reply frame: an account input itself, the rest as the stand-in terminal does. */
    static String answer(String frame) {
        String[] f = frame.substring(1, frame.lastIndexOf('\u0003')).split(String.valueOf(FS), -1);
        if ("A50".equals(f[0])) {
            return inputAccountReply(f[1], "1", PAN, EXPIRY, "", "");
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), terminalPort())) {
            relay = socket;
            socket.getOutputStream().write(frame.getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            if (in.read() != 0x06) {
                throw new IOException("no ACK");
            }
            while (true) {
                StringBuilder reply = new StringBuilder();
                int b;
                while ((b = in.read()) != 0x03) {
                    if (b < 0) {
                        throw new IOException("link closed");
                    }
                    reply.append((char) b);
                }
                reply.append((char) b).append((char) in.read());
                // status frames are the app's own business
                if (!reply.toString().contains(FS + "A35" + FS)) {
                    return reply.toString();
                }
            }
        } catch (IOException e) {
            return reply(f[0].charAt(0) + String.format(Locale.US, "%02d", Integer.parseInt(f[0].substring(1)) + 1), f[1], "100001", "TERMINAL ERROR");
        } finally {
            relay = null;
        }
    }

    private static synchronized int terminalPort() throws IOException {
        if (terminalPort == 0) {
            terminalPort = CardTerminal.start(0);
        }
        return terminalPort;
    }

    /** Passes the cancel (A14) on to the stand-in terminal while it runs a request. */
    static void abort() {
        Socket socket = relay;
        if (socket != null) {
            try {
                socket.getOutputStream().write(frame("A14" + FS + "1.60").getBytes(StandardCharsets.ISO_8859_1));
            } catch (IOException e) {
                // the request has ended
            }
        }
    }

    /** A51 reply in ManageUnpacker's order: entry mode, tracks 1-3, PAN, masked PAN, 11 card-data fields, expiry, holder, service code, CVV, zip, ext data, PIN pad, Luhn result. */
    static String inputAccountReply(String version, String entryMode, String pan, String expiry, String cvv, String zip) {
        String masked = pan.length() < 10 ? pan : pan.substring(0, 6) + pan.substring(6, pan.length() - 4).replaceAll(".", "*") + pan.substring(pan.length() - 4);
        String track2 = "1".equals(entryMode) ? ";" + pan + "=" + expiry.substring(2) + expiry.substring(0, 2) + "101?" : "";
        return reply("A51", version, "000000", "OK", entryMode, "", track2, "", pan, masked, "", "", "", "", "", "", "", "", "", "", "",
                expiry, "", "101", cvv, zip, "", "", StandIns.luhn(pan) ? "0" : "1");
    }

    static String reply(String command, String version, String... fields) {
        StringBuilder body = new StringBuilder("0").append(FS).append(command).append(FS).append(version);
        for (String field : fields) {
            body.append(FS).append(field);
        }
        return frame(body.toString());
    }

    /** STX body ETX LRC. */
    static String frame(String body) {
        char lrc = 0;
        for (char c : (body + '\u0003').toCharArray()) {
            lrc ^= c;
        }
        return '\u0002' + body + '\u0003' + lrc;
    }

    /** The POSLink bridge: init tells the key and version, doTrans answers one request, abortTrans stops it. */
    public static class PosLinkService extends Service {
        private final POSLinkBridge.Stub binder = new POSLinkBridge.Stub() {
            @Override
            public String init() {
                return "{\"public_key\":\"standin-key\",\"version_name\":" + version + "}";
            }

            @Override
            public String doTrans(String json) {
                try {
                    JSONObject request = new JSONObject(json);
                    return new JSONObject().put("msg", answer(request.getString("msg"))).toString();
                } catch (JSONException e) {
                    return "{}";
                }
            }

            @Override
            public void abortTrans() {
                abort();
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }

    /** The Messenger service of apps older than version 1: what=2 aborts the running transaction. */
    public static class MessengerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            HandlerThread thread = new HandlerThread("PaymentApp.Messenger");
            thread.start();
            return new Messenger(new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 2) {
                        abort();
                    }
                }
            }).getBinder();
        }
    }

    /** Full integration over Messenger: what=1 hello, 2 request, 3 an answer to a state, 8 an input area from POSLink;
     * to POSLink: 5 version, 3 a state's event, 8 the verdict on an answer, 7 the request given up, 4 the reply. */
    public static class StepService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            HandlerThread thread = new HandlerThread("PaymentApp.Steps");
            thread.start();
            final Walk walk = new Walk();
            return new Messenger(new Handler(thread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    String json = msg.getData().getString("MSG_JSON");
                    String state = msg.getData().getString("MSG_STATE");
                    if (msg.what == 1) {
                        walk.client = msg.replyTo;
                        walk.send(5, "{\"support_area\":true,\"version_name\":" + version + "}");
                    } else if (msg.what == 2) {
                        walk.start(json);
                    } else if (msg.what == 3) {
                        walk.answers.add(new String[] {state, json});
                    } else if (msg.what == 8 && "INPUT_ACCOUNT".equals(state)) {
                        // the customer types two digits into the area and deletes one
                        walk.event("STATE_ADD_SECURITY_CHAR");
                        walk.event("STATE_ADD_SECURITY_CHAR");
                        walk.event("STATE_DELETE_SECURITY_CHAR");
                    }
                }
            }).getBinder();
        }
    }

    /** One account input walked state by state. */
    static final class Walk {
        volatile Messenger client;
        final BlockingQueue<String[]> answers = new LinkedBlockingQueue<>();
        private volatile String state = "";

        /** The walk ends early: the caller aborted (100002), answered out of turn (100003) or not at all (100001). */
        static final class Stopped extends Exception {
            final String code;

            Stopped(String code, String text) {
                super(text);
                this.code = code;
            }
        }

        void start(String json) {
            final String frame;
            try {
                frame = new JSONObject(json).getString("msg");
            } catch (JSONException e) {
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String[] f = frame.substring(1, frame.lastIndexOf('\u0003')).split(String.valueOf(FS), -1);
                    String reply;
                    try {
                        reply = "1".equals(f[6]) ? keyed(f) : chip(f);
                    } catch (Stopped e) {
                        send(7, e.getMessage());
                        reply = reply("A51", f[1], e.code, e.getMessage());
                    }
                    send(4, json("msg", reply));
                }
            }).start();
        }

        String keyed(String[] f) throws Stopped {
            String[] prompts = f[13].split(String.valueOf(US), -1);
            enter("INPUT_ACCOUNT");
            event("INPUT_ACCOUNT", "event", "PLEASE KEY IN THE CARD NUMBER");
            String pan = answer();
            while (!StandIns.luhn(pan)) {
                if (pan.matches("\\d{12,19}")) {
                    event("STATE_INPUT_LUHN_CHECK_ERROR", "value", "1");
                } else {
                    event("STATE_INPUT_FORMAT_ERROR", "msg", "INVALID ACCOUNT NUMBER");
                }
                verdict("INPUT_ACCOUNT", 1, "INVALID ACCOUNT NUMBER");
                pan = answer();
            }
            event("STATE_INPUT_LUHN_CHECK_OK", "value", "0");
            verdict("INPUT_ACCOUNT", 0, "OK", "value2", pan);
            String expiry = "1".equals(prompts[0]) ? ask("EXP_DATE", "(0[1-9]|1[0-2])\\d\\d") : "";
            String zip = prompts.length > 2 && "1".equals(prompts[2]) ? ask("ZIP_CODE", "[0-9A-Za-z -]{3,10}") : "";
            String cvv = prompts.length > 1 && "1".equals(prompts[1]) ? ask("VCODE", "\\d{3,4}|BY_PASS") : "";
            processing(f);
            return inputAccountReply(f[1], "0", pan, expiry, "BY_PASS".equals(cvv) ? "" : cvv, zip);
        }

        String chip(String[] f) throws Stopped {
            enter("INPUT_ACCOUNT");
            event("INPUT_ACCOUNT", "event", "CARD INSERTED");
            verdict("INPUT_ACCOUNT", 0, "OK");
            enter("CHOOSE_LANGUAGE", "msg", "ENGLISH");
            answer();
            verdict("CHOOSE_LANGUAGE", 0, "OK");
            enter("CHOOSE_EMV_APP", "apps", new JSONArray(Arrays.asList(EMV_APPS)));
            String app = answer();
            while (!Arrays.asList(EMV_APPS).contains(app)) {
                verdict("CHOOSE_EMV_APP", 1, "NO SUCH APPLICATION");
                app = answer();
            }
            verdict("CHOOSE_EMV_APP", 0, "OK");
            processing(f);
            enter("WARN_REMOVE_CARD");
            verdict("WARN_REMOVE_CARD", 0, "OK");
            return inputAccountReply(f[1], "4", PAN, EXPIRY, "", "");
        }

        String ask(String askState, String pattern) throws Stopped {
            enter(askState);
            String value = answer();
            while (!value.matches(pattern)) {
                verdict(askState, 1, "INVALID INPUT");
                value = answer();
            }
            verdict(askState, 0, "OK");
            return value;
        }

        void processing(String[] f) {
            enter("STATE_PROCESSING", "msg", "PROCESSING", "amt", f[4].split(String.valueOf(US), -1)[0]);
            event("STATE_PROCESSING", "line1", "PROCESSING", "line2", "PLEASE WAIT");
            verdict("STATE_PROCESSING", 0, "OK");
        }

        /** The caller's answer to the current state; area commands are passed over. */
        String answer() throws Stopped {
            while (true) {
                String[] answer;
                try {
                    answer = answers.poll(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    answer = null;
                }
                if (answer == null) {
                    throw new Stopped("100001", "TIMEOUT");
                }
                if (!state.equals(answer[0])) {
                    throw new Stopped("100003", "OUT OF TURN");
                }
                JSONObject json;
                try {
                    json = new JSONObject(answer[1]);
                } catch (JSONException e) {
                    continue;
                }
                if (json.optInt("code") == -3) {
                    verdict(state, -3, "ABORTED");
                    throw new Stopped("100002", "ABORTED");
                }
                String value = json.optString("value");
                if (!"HIDE_FLOATVIEW".equals(value) && !"RESUME_FLOATVIEW".equals(value)) {
                    return value;
                }
            }
        }

        void enter(String newState, Object... keysAndValues) {
            state = newState;
            event(newState, keysAndValues);
        }

        void event(String eventState, Object... keysAndValues) {
            Object[] all = new Object[keysAndValues.length + 2];
            all[0] = "state";
            all[1] = eventState;
            System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
            send(3, json(all));
        }

        void verdict(String verdictState, int code, String msg, Object... keysAndValues) {
            Object[] all = Arrays.copyOf(new Object[] {"state", verdictState, "code", code, "msg", msg}, 6 + keysAndValues.length);
            System.arraycopy(keysAndValues, 0, all, 6, keysAndValues.length);
            send(8, json(all));
        }

        void send(int what, String json) {
            Message msg = Message.obtain(null, what);
            msg.getData().putString("MSG_JSON", json);
            try {
                client.send(msg);
            } catch (RemoteException e) {
                // POSLink went away
            }
        }

        static String json(Object... keysAndValues) {
            JSONObject json = new JSONObject();
            try {
                for (int i = 0; i < keysAndValues.length; i += 2) {
                    json.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return json.toString();
        }
    }

    /** Quick-chip detection: modes 0 and 1 are supported; the inserted card is reported to the listener unless stopped first. */
    public static class QChipService extends Service {
        private final QChipBridge.Stub binder = new QChipBridge.Stub() {
            private Thread detection;

            @Override
            public synchronized String doQChip(final QChipListener listener, String json) {
                final int mode;
                try {
                    mode = new JSONObject(json).getJSONObject("msg").getInt("qchipMode");
                } catch (JSONException e) {
                    return "";
                }
                if (mode != 0 && mode != 1) {
                    return "UNSUPPORT";
                }
                stopQChip("");
                detection = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(CARD_INSERT_MS);
                            listener.onResult(new JSONObject().put("qchipMode", mode).put("cardInserted", true).toString());
                        } catch (InterruptedException | RemoteException | JSONException e) {
                            // detection stopped or the listener is gone
                        }
                    }
                });
                detection.start();
                return "DETECTING";
            }

            @Override
            public synchronized void stopQChip(String json) {
                if (detection != null) {
                    detection.interrupt();
                    detection = null;
                }
            }
        };

        @Override
        public IBinder onBind(Intent intent) {
            return binder;
        }
    }
}
