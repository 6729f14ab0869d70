/* Stand-in: the payment app on the same terminal that POSLink reaches over AIDL. Its services answer
 * the actions the library binds: quick-chip card detection. Tests register them with Robolectric's
 * package manager under a package name of their choice (one app, or several at once). */
package standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.pax.us.pay.std.ecr.QChipBridge;
import com.pax.us.pay.std.ecr.QChipListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentApp {
    public static final String ACTION_QCHIP = "com.pax.us.std.ecr.aidl.qchip";
    /** Time the stand-in card takes to be inserted once detection starts. */
    static final long CARD_INSERT_MS = 100;

    private PaymentApp() {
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
