/*
 * STAND-IN for what a phone does outside the app, on the JVM host (Robolectric): installs the
 * in-memory Android Keystore, gives the active network the internet capability, lets Retrofit see
 * the Dalvik VM it detects on a phone (so its callbacks arrive on the main thread there too), gives
 * the installed app the signing certificate the build made (target/stub-apk/app-signing.crt), and
 * completes DownloadManager's downloads: it fetches each one to its destination, marks it
 * successful and broadcasts ACTION_DOWNLOAD_COMPLETE, as the system's download service does.
 */
package stubs;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DeviceStandIns {
    private DeviceStandIns() {
    }

    public static void install(Application app) throws ClassNotFoundException, IOException, CertificateException {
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
        File certificate = new File("target/stub-apk/app-signing.crt");
        if (certificate.exists()) {
            try (InputStream in = Files.newInputStream(certificate.toPath())) {
                Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo =
                        ShadowSigningPackageManager.signingInfo(CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded());
            }
        }
    }

    /** Runs every queued download to its end, the way the system's download service would. */
    public static void completeDownloads(Application app) throws IOException {
        DownloadManager manager = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = Shadows.shadowOf(manager);
        try (Cursor cursor = manager.query(new DownloadManager.Query())) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = Shadows.shadowOf(shadow.getRequest(id));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) continue;
                try (Response response = new OkHttpClient().newCall(
                        new Request.Builder().url(request.getUri().toString()).build()).execute()) {
                    byte[] body = response.body().bytes();
                    if (response.isSuccessful()) Files.write(Paths.get(request.getDestination().getPath()), body);
                    request.setTotalSize(body.length);
                    request.setBytesSoFar(body.length);
                    request.setStatus(response.isSuccessful() ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                }
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
            }
        }
    }
}
