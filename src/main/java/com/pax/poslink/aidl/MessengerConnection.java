/*
 * A process-wide singleton that binds to a payment app's Messenger service and sends it messages.
 * getInstance builds it once on the application context, and connect asks for the bind. The
 * Messenger arrives later through the ServiceConnection, so sendToService returns false until
 * then. disconnect unbinds and clears the Messenger, and the bound flag keeps a second connect or
 * disconnect from binding or unbinding again.
 */
package com.pax.poslink.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.pax.poslink.util.LogStaticWrapper;

/**
 * The Messenger service of payment apps older than version 1, which only takes the cancel
 * (what=2) while their AIDL service runs a transaction.
 */
public class MessengerConnection {
    private static MessengerConnection instance;
    private final Context context;
    /**
     * Set by the ServiceConnection callbacks and read without the lock in sendToService, hence
     * volatile.
     */
    private volatile Messenger serviceMessenger;
    private boolean bound;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    private MessengerConnection(Context context) {
        this.context = context;
    }

    public static synchronized MessengerConnection getInstance(Context context) {
        if (instance == null) {
            // Holding the application context keeps the singleton from retaining the first
            // caller's Activity or Service.
            instance = new MessengerConnection(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void connect(String packageName) {
        if (!bound) {
            Intent intent = new Intent("com.pax.POSLinkMessengerService");
            intent.setPackage(packageName);
            // bound records only whether bindService accepted the request, so a refused bind lets
            // a later connect try again; while bound, a connect naming another package does
            // nothing.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void disconnect() {
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
            serviceMessenger = null;
        }
    }

    /** False when the service is not connected or the message could not be delivered. */
    public boolean sendToService(Message message) {
        // Read once into a local so a disconnect between the null check and the send cannot clear
        // it mid-call.
        Messenger messenger = serviceMessenger;
        if (messenger == null) {
            return false;
        }
        try {
            messenger.send(message);
            return true;
        } catch (RemoteException e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return false;
        }
    }
}
