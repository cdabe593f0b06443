/*
 * STAND-IN for what a phone does outside the app, on the JVM host (Robolectric): installs the
 * in-memory Android Keystore, gives the active network the internet capability, and lets Retrofit
 * see the Dalvik VM it detects on a phone, so its callbacks arrive on the main thread there too.
 */
package stubs;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Shadows;

public final class DeviceStandIns {
    private DeviceStandIns() {
    }

    public static void install(Application app) throws ClassNotFoundException {
        AndroidKeyStoreProvider.install();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Shadows.shadowOf(cm.getNetworkCapabilities(cm.getActiveNetwork()))
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, DeviceStandIns.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
