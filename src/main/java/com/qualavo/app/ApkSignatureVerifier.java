/*
 * Decides whether an APK file on disk is signed by one of the certificates of the app that is
 * running. It reads the installed package's signer certificates through PackageManager, reads the
 * archive's certificates by parsing the file, and accepts the file only when both lists are
 * non-empty and share at least one byte-identical certificate. Both readers use the signing-info
 * API on SDK 28 and later and the older signatures field below it, and turn every failure into an
 * empty list, which verifyApkSignature treats as a rejection.
 */
package com.qualavo.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ApkSignatureVerifier {
    public static final ApkSignatureVerifier INSTANCE = new ApkSignatureVerifier();

    /**
     * Returns the encoded certificate bytes of the archive at apkPath, or an empty list when the
     * archive cannot be parsed, carries no signing data or throws.
     */
    private final List<byte[]> getApkSignatures(PackageManager pm, String apkPath) {
        List<byte[]> result = Collections.emptyList();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNING_CERTIFICATES);

                if (pInfo == null) {
                    return result;
                }

                SigningInfo signingInfo = pInfo.signingInfo;
                if (signingInfo == null) {
                    return result;
                }

                // With several signers the current content signers are used; with a single signer
                // its rotation history is used, so a certificate that has since been rotated out
                // still counts as a match.
                Signature[] signatures = signingInfo.hasMultipleSigners()
                        ? signingInfo.getApkContentsSigners()
                        : signingInfo.getSigningCertificateHistory();

                if (signatures == null) {
                    return result;
                }

                List<byte[]> list = new ArrayList<>(signatures.length);
                for (Signature sig : signatures) {

                    list.add(sig.toByteArray());
                }
                return list;
            } else {
                PackageInfo pInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);

                if (pInfo == null) {
                    return result;
                }

                if (pInfo.signatures == null) {
                    return result;
                }

                List<byte[]> list = new ArrayList<>(pInfo.signatures.length);
                for (Signature sig : pInfo.signatures) {

                    list.add(sig.toByteArray());
                }
                return list;
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, ends in the same empty result as missing
            // data.
            return result;
        }
    }

    private final List<byte[]> getInstalledSignatures(PackageManager pm, String packageName) {
        List<byte[]> result = Collections.emptyList();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getPackageInfo throws NameNotFoundException for an unknown name; the catch below
                // turns that into an empty list.
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = pInfo.signingInfo;

                if (signingInfo == null) {
                    return result;
                }

                // Only the installed app's current signers count; a key it has rotated away from
                // stays in its history and must not vouch for a new file.
                Signature[] signatures = signingInfo.getApkContentsSigners();

                if (signatures == null) {
                    return result;
                }

                List<byte[]> list = new ArrayList<>(signatures.length);
                for (Signature sig : signatures) {

                    list.add(sig.toByteArray());
                }
                return list;
            } else {
                PackageInfo pInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                if (pInfo.signatures == null) {
                    return result;
                }

                List<byte[]> list = new ArrayList<>(pInfo.signatures.length);
                for (Signature sig : pInfo.signatures) {

                    list.add(sig.toByteArray());
                }
                return list;
            }
        } catch (Exception e) {
            return result;
        }
    }

    public final boolean verifyApkSignature(Context context, File apkFile) {
        // A missing, empty or unreadable file is rejected before PackageManager is asked to parse
        // it.
        if (!apkFile.exists() || apkFile.length() <= 0 || !apkFile.canRead()) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        List<byte[]> installedSignatures = getInstalledSignatures(pm, packageName);


        String absolutePath = apkFile.getAbsolutePath();
        List<byte[]> newApkSignatures = getApkSignatures(pm, absolutePath);


        // An empty list means the reader failed or found no certificates, so the file is rejected
        // rather than compared.
        if (installedSignatures.isEmpty() || newApkSignatures.isEmpty()) {
            return false;
        }

        // The APK is accepted when any of its certificates matches any installed one
        for (byte[] installedSig : installedSignatures) {

            for (byte[] newSig : newApkSignatures) {
                if (Arrays.equals(installedSig, newSig)) {
                    return true;
                }
            }
        }

        return false;
    }

    private ApkSignatureVerifier() {
    }
}
