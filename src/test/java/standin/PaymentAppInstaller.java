package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs the stand-in payment app under a package name, so queries and bindService reach its services. */
public final class PaymentAppInstaller {
    private PaymentAppInstaller() {
    }

    /** Installs the app with the given actions and their services, each action followed by its service class (PaymentApp.class: listed only). */
    public static void install(String packageName, Object... actionsAndServices) {
        // the library's singletons keep the context of the test that made them
        for (String singleton : new String[] {"com.pax.poslink.aidl.MessengerConnection", "com.pax.poslink.aidl.PaxQChipAIDL"}) {
            try {
                java.lang.reflect.Field instance = Class.forName(singleton).getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        PaymentApp.version = 1;
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        packageManager.installPackage(info);
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (int i = 0; i < actionsAndServices.length; i += 2) {
            String action = (String) actionsAndServices[i];
            @SuppressWarnings("unchecked")
            Class<? extends Service> serviceClass = (Class<? extends Service>) actionsAndServices[i + 1];
            ComponentName component = new ComponentName(packageName, serviceClass.getName());
            packageManager.addServiceIfNotPresent(component);
            packageManager.addIntentFilterForService(component, new IntentFilter(action));
            if (actionsAndServices[i + 1] == PaymentApp.class) {
                continue; // listed, but binding it reaches nothing
            }
            Intent intent = new Intent(action).setPackage(packageName);
            Service service = Robolectric.buildService(serviceClass, intent).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        }
    }
}
