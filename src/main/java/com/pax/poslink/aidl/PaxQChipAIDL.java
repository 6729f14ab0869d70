/*
 * Manages one process-wide binding to the QChip AIDL service and reports connection changes
 * through a ConnectCallback. connect returns at once; the callback fires later from the
 * ServiceConnection, or immediately for errors and an existing connection. Once connected, doQchip
 * sends a detect mode together with a QChipListener, and stopQChip ends it. A RemoteException from
 * either call triggers disconnect, which unbinds and clears connected.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxQChipAIDL {

    public interface ConnectCallback {
        void onConnect();//after connect broadpos aidl success
        void onDisconnect(boolean isQchipExceptionDisconnection);//disconnect from broadpos aidl trigger by broadpos app
        void onError(String msg);//when getting error information

    }

    public static final String JSON_KEY_QCHIP_MODE = "qchipMode";

    private Context context;
    private volatile boolean connected;
    private ServiceConnection serviceConnection;
    private QChipBridge bridge;
    /**
     * Package-visible; doQchip returns this string whenever the service gives a non-empty reply
     * other than "UNSUPPORT".
     */
    String successMessage = "SUCC";

    private PaxQChipAIDL(Context context) {
        this.context = context;
    }

    private static PaxQChipAIDL instance;

    /**
     * Synchronized so only one instance is ever created. It keeps the application context, so the
     * singleton does not hold the caller's context, and later contexts are ignored.
     */
    public static synchronized PaxQChipAIDL getInstance(Context context){
        if (instance == null) {
            instance = new PaxQChipAIDL(context.getApplicationContext());
        }
        return instance;
    }


    public void connect(final PaxQChipAIDL.ConnectCallback connectCallback) {
        ConditionVariable connectCondition = new ConditionVariable();
        if(connected){
            // Called on the caller's thread before returning, unlike the normal path, where
            // onConnect comes from the service callback.
            connectCallback.onConnect();
            return;
        }
        String packageName;
        try {
            packageName = findQChipPackage(context);
        } catch (MultipleBroadPosException e) {
            connectCallback.onError("ERROR:MULTIPLE BROADPOS NOT ALLOWED");
            return;
        }
        if (!packageName.isEmpty()) {
            // A new ServiceConnection is built per bind so each connect reports to its own
            // callback.
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
                    bridge = QChipBridge.Stub.asInterface(service);
                    connected = true;
                    connectCallback.onConnect();
                }

                @Override
                public void onServiceDisconnected(final ComponentName name) {
                    LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
                    // connected is passed before disconnect clears it, so the callback learns
                    // whether a live link dropped or a bind ended early.
                    connectCallback.onDisconnect(connected);
                    disconnect();
                }
            };
            final Intent intent = new Intent();
            intent.setAction("com.pax.us.std.ecr.aidl.qchip");
            intent.setPackage(packageName);
            final boolean bound = context.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            // On a failed bind the connection is unbound right away and the error is reported.
            // onConnect is never called.
            if (!bound) {
                context.unbindService(this.serviceConnection);
                connectCallback.onError("ERROR:BROADPOS NOT SUPPORT.");
            }
        } else {
            // Tells "no payment app installed" apart from "installed but without the QChip
            // service".
            if(AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.poslink.aidl").isEmpty()) {
                connectCallback.onError("ERROR:BROADPOS NOT FOUND");
            } else {
                connectCallback.onError("ERROR:BROADPOS NOT SUPPORT.");
            }
        }
    }

    /**
     * Does nothing unless connected, so it is safe to call again from both the disconnect callback
     * and error paths.
     */
    public synchronized void disconnect() {
        if(connected) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            connected = false;
            context.unbindService(this.serviceConnection);
            this.serviceConnection = null;
        }
    }

    public String doQchip(byte mode, QChipListener listener) {
        String responseMsg;
        try {
            LogStaticWrapper.getLog().d("Qchip mode:" + mode);
            String reqJson = buildQchipRequest(mode);
            String responseJson = bridge.doQChip(listener, reqJson);
            // An empty reply means the service lacks QChip, and "UNSUPPORT" means this mode is
            // refused. Any other reply counts as success.
            if (TextUtils.isEmpty(responseJson)) {
                responseMsg = "ERROR:BROADPOS NOT SUPPORT.";
            } else if("UNSUPPORT".equals(responseJson)) {
                responseMsg = "ERROR:BroadPOS does not support this Detect mode.";
            } else{
                responseMsg = successMessage;
            }
        } catch (RemoteException e) {
            // A failed call drops the binding, so the next use needs connect again.
            disconnect();
            responseMsg = "ERROR: SERVICE CONNECT EXCEPTION";
        }
        return responseMsg;
    }

    public void stopQChip() {
        // The field is read once so the null check and the call use the same reference.
        QChipBridge currentBridge = bridge;
        if (currentBridge != null) {
            try {
                currentBridge.stopQChip("");
            } catch (RemoteException e) {
                disconnect();
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike findBroadPosPackage there is no override or preference filter: none gives "", one is
     * returned, and several throw.
     */
    static String findQChipPackage(Context context) throws MultipleBroadPosException {
        List<String> packageList = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.ecr.aidl.qchip");
        String pkg = "";
        if (packageList.size() == 1) {
            pkg = packageList.get(0);
        } else if (packageList.size() > 1) {
            throw new MultipleBroadPosException();
        }
        return pkg;

    }

    /**
     * Builds {"msg":{"qchipMode":m}}; for example, mode 1 gives {"msg":{"qchipMode":1}}. A
     * JSONException is only printed.
     */
    private String buildQchipRequest(byte mode) {
        JSONObject params = new JSONObject();
        JSONObject reqJson = new JSONObject();
        try {
            params.put(JSON_KEY_QCHIP_MODE, mode);
            reqJson.put("msg", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return reqJson.toString();
    }
}
