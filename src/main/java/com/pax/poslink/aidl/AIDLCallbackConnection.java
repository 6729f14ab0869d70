/*
 * Connects to the payment service through a pair of Android Messengers, so requests and events
 * travel as JSON strings stored under "MSG_JSON" in message bundles. connect binds to the package
 * chosen by PaxAIDLConnection.findBroadPosPackage, then registers a reply Messenger with the
 * service. Incoming messages are handled on a private HandlerThread: a reply wakes the thread
 * blocked in doCommunication, version info updates supportArea and broadPosVersion, and the other
 * kinds go to the AIDLCallback. connect must run before doCommunication, because it creates
 * connectCondition and sets serviceMessenger.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AIDLCallbackConnection implements IAIDLConnection {
    private Context context;
    private Messenger serviceMessenger = null;
    private ConnectParam connectParam;
    private AIDLCallback callback;
    /**
     * Shared by connect, doCommunication and the callbacks. Service connect, service disconnect
     * and a reply (what 4) each open it to release whichever call is blocked.
     */
    private ConditionVariable connectCondition;
    /**
     * Volatile because the service callbacks set it while the caller's thread reads it after
     * blocking.
     */
    private volatile boolean serviceDisconnected = false;
    private CallbackHandler handler;
    private Messenger replyMessenger;
    private volatile boolean connected;
    /**
     * Written on the handler thread before connectCondition is opened, so doCommunication reads
     * the value for its own request once block returns.
     */
    private String response;
    private final HandlerThread handlerThread = new HandlerThread("AIDLCallbackConnection");

    /**
     * Static, so all instances share it and MessageSender.sendInputArea can read it. The most
     * recent version message handled by any instance decides its value.
     */
    private static boolean supportArea = false;
    private int broadPosVersion;

    /**
     * Holds the connection weakly, so messages still queued do not keep a discarded connection
     * alive. Messages that arrive after it is collected are dropped. Each message is routed by its
     * what code.
     */
    private static class CallbackHandler extends Handler {
        private WeakReference<AIDLCallbackConnection> connectionRef;

        public CallbackHandler(AIDLCallbackConnection reference, Looper looper) {
            super(looper);
            this.connectionRef = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            AIDLCallbackConnection connection = connectionRef.get();
            if (connection == null)
                return;
            switch (msg.what) {
                case 4:
                    // The reply is stored before the condition is opened, so the waiting
                    // doCommunication never parses a stale or null response.
                    connection.response = msg.getData().getString("MSG_JSON");
                    connection.connectCondition.open();
                    break;
                case 3:
                    // Builds a new MessageSender for each event from the current service Messenger
                    // and version, so replies go to the live service.
                    connection.callback.onEvent(msg.getData().getString("MSG_JSON"),
                            new MessageSender(connection.serviceMessenger, connection.broadPosVersion));
                    break;
                case 5:
                    connection.handleVersionInfo(msg.getData().getString("MSG_JSON"));
                    break;
                case 6:
                    connection.callback.onForward(msg.getData().getString("MSG_JSON"));
                    break;
                case 7:
                    connection.callback.onFail(msg.getData().getString("MSG_JSON"));
                    break;
                case 8:
                    connection.callback.onNotify(msg.getData().getString("MSG_JSON"));
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            connected = true;
            serviceDisconnected = false;

            serviceMessenger = new Messenger(service);
            // Message 1 carries replyTo so the service can send to the handler. It is sent before
            // the condition opens, so connect returns only after registration has gone out.
            Message msg = Message.obtain(null, 1);
            replyMessenger = new Messenger(handler);
            msg.replyTo = replyMessenger;
            sendMessage(msg);
            connectCondition.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
            // Opening here also releases a caller blocked in connect or doCommunication, which
            // then sees serviceDisconnected and reports failure.
            serviceDisconnected = true;
            connectCondition.open();
        }
    };

    AIDLCallbackConnection(Context context, ConnectParam connectParam, String overrideApp, AIDLCallback callback) {
        this.context = context;
        this.connectParam = connectParam;
        this.callback = callback;
        // The override is static on PaxAIDLConnection, so it changes package lookup for every
        // later connection in the process.
        PaxAIDLConnection.setOverridePackage(overrideApp);
        // The thread must be started first, because getLooper returns null for a HandlerThread
        // that has not started.
        this.handlerThread.start();
        this.handler = new CallbackHandler(this, this.handlerThread.getLooper());
    }

    @Override
    public String connect(int waitMiniSecs) {
        String testConnRet;
        // A new condition is made on each call, even when already connected, so doCommunication
        // always closes and blocks on the latest one.
        connectCondition = new ConditionVariable();
        if (connected && !serviceDisconnected) {
            return "SUCC";
        }
        String packageName;
        try {
            packageName = PaxAIDLConnection.findBroadPosPackage(context);
            if (TextUtils.isEmpty(packageName)) {
                return "ERROR:BROADPOS NOT FOUND";
            }
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }
        Intent intent = new Intent();
        intent.setAction(connectParam.getServiceActionID());
        intent.setPackage(packageName);

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Waits up to waitMiniSecs milliseconds. If the bind never completes, nothing opens the
        // condition and the timeout result below is returned.
        connectCondition.block(waitMiniSecs);
        if (connected && !serviceDisconnected) {
            testConnRet = "SUCC";
        } else {
            testConnRet = "CONNECT TIMEOUT";
        }
        return testConnRet;
    }

    @Override
    public void disconnect() {
        // The handler thread is stopped even when no service was ever connected.
        handlerThread.quit();
        // only disconnect when connected
        if (connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            context.unbindService(serviceConnection);
            connected = false;
            callback = null;
            replyMessenger = null;
            serviceMessenger = null;
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public String doCommunication(String reqJson) {
        String responseMsg;
        try {
            // Closing first means an earlier open, from connect or a previous reply, cannot let
            // block return before this request's reply arrives.
            connectCondition.close();
            JSONObject jsonReqObj = new JSONObject();
            jsonReqObj.put("msg", reqJson);
            putVersionInfo(jsonReqObj);
            Message message = createMessage(2, jsonReqObj.toString());
            sendMessage(message);

            // Skipped once the service is gone, because nothing would open the condition and the
            // untimed block would wait forever.
            if (!serviceDisconnected) {
                connectCondition.block();
            }
            if (serviceDisconnected) {
                return "ERROR: SERVICE CONNECT EXCEPTION";
            }

            // The reply is a JSON object whose "msg" field holds the response. A missing field or
            // bad JSON returns "ERROR:JSON ERROR".
            JSONObject responseJsonObj = new JSONObject(response);
            responseMsg = responseJsonObj.getString("msg");
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            responseMsg = "ERROR:JSON ERROR";
        }

        return responseMsg;
    }

    /**
     * getData creates the bundle if the message has none, so the payload can be put directly.
     */
    private static Message createMessage(int type, String json) {
        Message msg = Message.obtain();
        msg.what = type;
        msg.getData().putString("MSG_JSON", json);
        return msg;
    }

    private void sendMessage(Message message) {
        try {
            serviceMessenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
    }

    private void putVersionInfo(JSONObject jsonObj) throws JSONException {
        // Every request is wrapped with protocol version "2" and this app's package name, so the
        // service can identify the client.
        jsonObj.put("version", "2");
        jsonObj.put("app_unique", AndroidUtil.getPackageName(context));
    }

    private void handleVersionInfo(String versionJson) {
        // Reset first, so a version message without a usable "support_area" leaves input areas
        // disabled.
        supportArea = false;
        JSONObject json;
        try {
            json = new JSONObject(versionJson);
            if (json.has("support_area") && !TextUtils.isEmpty(json.optString("support_area"))) {
                // For example, {"support_area":true,"version_name":3} sets supportArea to true and
                // broadPosVersion to 3. If parsing throws, the version is left unchanged.
                supportArea = json.getBoolean("support_area");
            }
            if (json.has("version_name")) {
                broadPosVersion = json.optInt("version_name");
            }
            LogStaticWrapper.getLog().v("BroadPOSVersion: " + broadPosVersion);
        } catch (JSONException e) {
            //ignore
        }
    }

    /**
     * Lets AIDLCallback implementations answer an event. Each send posts a what-3 or what-8
     * message with the state under "MSG_STATE".
     */
    public static class MessageSender {
        private Messenger messenger;
        private int versionCode;

        /**
         * This constructor leaves versionCode at 0, so any send with a positive minVersion is
         * skipped.
         */
        public MessageSender(Messenger messenger) {
            this.messenger = messenger;
        }

        public MessageSender(Messenger messenger, int versionCode) {
            this.messenger = messenger;
            this.versionCode = versionCode;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public void send(String msgState, String data) {
            try {
                Message msg = createMessage(3, data);
                msg.getData().putString("MSG_STATE", msgState);
                messenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
        }

        /**
         * Sends only if the service is new enough. With versionCode 3, minVersion 5 sends nothing
         * and minVersion 3 sends, and neither case reports which happened.
         */
        public void send(String msgState, String data, int minVersion) {
            if (this.versionCode >= minVersion) {
                try {
                    Message msg = createMessage(3, data);
                    msg.getData().putString("MSG_STATE", msgState);
                    messenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    LogStaticWrapper.getLog().exceptionLog(e);
                }
            }
        }

        /**
         * Returns true only when the service has reported support_area and the what-8 message was
         * delivered. It returns false without sending when support is off.
         */
        public boolean sendInputArea(String msgState, String data) {
            boolean result = false;
            try {
                if (supportArea) {
                    Message msg = createMessage(8, data);
                    msg.getData().putString("MSG_STATE", msgState);
                    messenger.send(msg);
                    result = true;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                LogStaticWrapper.getLog().exceptionLog(e);
            }
            return result;
        }
    }

    public interface AIDLCallback {
        void onEvent(String reqJson, MessageSender sender);

        void onForward(String channelInfoJson);

        void onFail(String reason);

        void onNotify(String message);
    }

    /**
     * Holds the intent action that connect uses to find the service.
     */
    public static class ConnectParam {
        private String serviceAction;

        public ConnectParam(String serviceAction) {
            this.serviceAction = serviceAction;
        }

        public String getServiceActionID() {
            return serviceAction;
        }
    }
}
