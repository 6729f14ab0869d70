/*
 * Binds to the POSLinkBridge AIDL service and sends each request synchronously through
 * bridge.doTrans, wrapped in the same JSON envelope as the messenger-based connection. When the
 * bind succeeds, initService reads the service's version_name. Services reporting a version below
 * 1, or unknown because the bind timed out, also get a MessengerConnection, which cancelTrans then
 * uses instead of bridge.abortTrans. findBroadPosPackage is static and shared with
 * AIDLCallbackConnection; it picks the target package from the override or from installed apps
 * that offer the POSLink action.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.ConditionVariable;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.pax.poslink.internal.ModeChecker;
import com.pax.poslink.util.AndroidUtil;
import com.pax.poslink.util.LogStaticWrapper;
import com.pax.us.pay.std.ecr.POSLinkBridge;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PaxAIDLConnection implements IAIDLConnection {
    private Context context;
    private ConditionVariable connectCondition;
    private volatile boolean connected;
    private volatile boolean connecting;
    private MessengerConnection messengerConnection;
    /**
     * Static and package-visible, so the last value set by either connection class applies to
     * every lookup.
     */
    static String overridePackage = "";
    private POSLinkBridge bridge;
    /**
     * Stays 0 until initService reads a version, which routes cancelTrans and connect to the
     * messenger path.
     */
    private int serviceVersion;

    public static final String FULL_INTEGRATION = "com.pax.us.pay.std.termlink";
    public static final String PACKAGE_P2PE = "com.pax.us.pay.std.broadpos.p2pe";

    public static final String TRANSIT = "com.pax.us.pay.std.transit";
    public static final String NATIVE_BRIDGE_COMM = "com.pax.us.pay.native.bridgecomm";
    public static final String NATIVE_RAPID_CONNECT = "com.pax.us.pay.native.rapidconnect";
    public static final String SIERRA = "com.pax.us.pay.std.sierra";
    public static final String VANTIV = "com.pax.us.pay.std.vantiv";

    // packages kept or dropped when several apps offer the POSLink service
    private static final List<String> preferredPackages = new ArrayList<String>() {{
        add(PACKAGE_P2PE);
        add(FULL_INTEGRATION);
    }};

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogStaticWrapper.getLog().d("AIDL:onServiceConnected");
            bridge = POSLinkBridge.Stub.asInterface(service);
            connected = true;
            // initService runs before the condition opens, so serviceVersion is known when connect
            // wakes and checks it.
            initService();
            connectCondition.open();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogStaticWrapper.getLog().d("AIDL:onServiceDisconnected");
        }
    };

    public PaxAIDLConnection(Context context, String overridePkg) {
        this.context = context;
        setOverridePackage(overridePkg);
        messengerConnection = MessengerConnection.getInstance(context);
    }

    @Override
    public String connect(int waitMiniSecs) {
        String testConnRet;
        connectCondition = new ConditionVariable();
        // Returns without binding while connected is true. After a failed call clears it, the next
        // connect binds again.
        if (connected) {
            return "SUCC";
        }
        String packageName;
        try {
            packageName = findBroadPosPackage(context);
            if (TextUtils.isEmpty(packageName)) {
                return "ERROR:BROADPOS NOT FOUND";
            }
        } catch (MultipleBroadPosException e) {
            e.printStackTrace();
            return "ERROR:MULTIPLE BROADPOS NOT ALLOWED";
        }
        Intent intent = new Intent();
        intent.setAction("com.pax.us.std.poslink.aidl");
        intent.setPackage(packageName);
        intent.putExtra("clientPackage", context.getPackageName());

        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // Set right after bindService so disconnect unbinds even if the connection never completed
        // or timed out.
        connecting = true;
        connectCondition.block(waitMiniSecs);
        intent.setAction("com.pax.POSLinkMessengerService");
        // Reached on both success and timeout. After a timeout serviceVersion is still 0, so the
        // messenger connection is also started.
        if (serviceVersion < 1) {
            messengerConnection.connect(packageName);
        }
        if (connected) {
            testConnRet = "SUCC";
        } else {// connect time out.
            testConnRet = "CONNECT TIMEOUT";
        }
        return testConnRet;
    }

    @Override
    public void disconnect() {
        // only disconnect when connecting
        if (connecting) {
            LogStaticWrapper.getLog().d("PaxAIDLConn:disconnect");
            context.unbindService(serviceConnection);
            messengerConnection.disconnect();
            connected = false;
            connecting = false;
        }
    }

    @Override
    public String doCommunication(String reqJson) {
        String responseMsg;
        try {
            JSONObject jsonReqObj = new JSONObject();
            jsonReqObj.put("msg", reqJson);
            putVersionInfo(jsonReqObj);
            // Undoes the \/ escaping that JSONObject.toString applies to slashes, so the service
            // receives plain "/".
            String responseJson = bridge.doTrans(jsonReqObj.toString().replace("\\/", "/"));
            JSONObject jsonRespObj = new JSONObject(responseJson);
            responseMsg = jsonRespObj.getString("msg");
        } catch (DeadObjectException e) {
            // A failed call clears connected, so the next connect rebinds instead of returning
            // "SUCC".
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            responseMsg = "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (RemoteException e) {
            connected = false;
            LogStaticWrapper.getLog().exceptionLog(e);
            responseMsg = "ERROR: SERVICE CONNECT EXCEPTION";
        } catch (JSONException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            responseMsg = "ERROR:JSON ERROR";
        }

        return responseMsg;
    }

    static void setOverridePackage(String pkgName) {
        PaxAIDLConnection.overridePackage = pkgName;
    }

    static String findBroadPosPackage(Context context) throws MultipleBroadPosException {
        // An override is used only if that app is installed, otherwise "". Without an override,
        // zero matches give "", one match is returned, and several are filtered. For example, P2PE
        // plus SIERRA gives SIERRA outside full integration mode and P2PE inside it.
        if (TextUtils.isEmpty(overridePackage)) {
            List<String> packageList = AndroidUtil.lookForAppsWithAction(context, "com.pax.us.std.poslink.aidl");
            if (packageList.size() == 1) {
                return packageList.get(0);
            } else if (packageList.size() > 1) {
                if (ModeChecker.isFullIntegrationMode()) {
                    packageList.retainAll(preferredPackages);
                } else {
                    packageList.removeAll(preferredPackages);
                }
                if (packageList.size() == 1) {
                    return packageList.get(0);
                }
                // Thrown when the filter leaves none or more than one package, for example when
                // both preferred apps are installed in full integration mode.
                throw new MultipleBroadPosException();
            }
        } else if (AndroidUtil.lookForApp(context, overridePackage)) {
            return overridePackage;
        }
        return "";
    }

    private void initService() {
        try {
            // Any failure is only printed. A missing "public_key" throws before "version_name" is
            // read, leaving serviceVersion unchanged, and a missing version reads as 0.
            String extraJson = bridge.init();
            JSONObject extra = new JSONObject(extraJson);
            String publicKey = extra.getString("public_key");
            serviceVersion = extra.optInt("version_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Message createMessage(int type) {
        Message msg = Message.obtain();
        msg.what = type;
        return msg;
    }

    private void putVersionInfo(JSONObject jsonObj) throws JSONException {
        jsonObj.put("version", "2");
        jsonObj.put("app_unique", AndroidUtil.getPackageName(context));
    }

    /**
     * Old services get up to 3 messenger attempts, sleeping 200 ms after each failure, so a full
     * failure takes about 600 ms. Newer services get one abortTrans call, and only a
     * RemoteException returns false.
     */
    public boolean cancelTrans() {
        if (serviceVersion < 1) {// old aidl use messenger cancel
            for (int i = 0; i < 3; i++) {
                if (messengerConnection.sendToService(createMessage(2))) {
                    return true;
                }
                SystemClock.sleep(200);
            }
            return false;
        } else {
            try {
                bridge.abortTrans();
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
