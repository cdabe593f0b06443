/*
 * STAND-IN for the part of the device's package manager that reads an archive's signers, which the
 * JVM host does not do: getPackageArchiveInfo verifies the APK's JAR signature with java.util.jar and
 * reports its signing certificate, or null when the file is no signed archive or a signature fails.
 * DeviceStandIns gives the installed app its signing certificate.
 */
package stubs;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowSigningInfo;

import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowSigningPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        Certificate[] signers = null;
        try (JarFile jar = new JarFile(archiveFilePath, true)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                try (InputStream in = jar.getInputStream(entry)) {
                    in.readAllBytes();
                }
                if (entry.getCertificates() == null) return null;
                signers = entry.getCertificates();
            }
            if (signers == null) return null;
            PackageInfo info = new PackageInfo();
            info.signingInfo = signingInfo(signers[0].getEncoded());
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    static SigningInfo signingInfo(byte[] certificate) {
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        ShadowSigningInfo shadow = Shadow.extract(signingInfo);
        shadow.setSignatures(new Signature[] {new Signature(certificate)});
        return signingInfo;
    }
}
