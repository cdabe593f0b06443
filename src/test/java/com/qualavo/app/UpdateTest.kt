/*
 * Covers the in-app update. After sign-in MainActivity offers version 1.1, and the download runs
 * through DownloadManager. A paused download is taken up again rather than queued twice. The APK
 * written to the app's Downloads folder opens in the installer through a FileProvider URI, but
 * only after the install permission is granted. The second test gives ApkSignatureVerifier files
 * that must pass or fail against the installed app's signing certificates, including a key the app
 * has rotated away from.
 */
package com.qualavo.app

import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.Button
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSigningInfo
import stubs.DeviceStandIns
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTestBase() {

    @Test
    fun newerVersionDownloadsVerifiesAndOpensInstaller() {
        signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Polls until the latest dialog is the offer, recognized by its version badge.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtVersionBadge) != null }
        val offer = ShadowDialog.getLatestDialog()
        assertEquals("نسخه 1.1", offer.findViewById<TextView>(R.id.txtVersionBadge).text.toString())
        assertEquals("فهرست کتاب‌ها سریع‌تر باز می‌شود", offer.findViewById<TextView>(R.id.txtChangelog).text.toString())
        offer.findViewById<Button>(R.id.btnUpdateNow).performClick()
        // Update Now swaps the offer for a progress dialog showing a percentage.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtProgressPercent) != null }

        // The download pauses (no network); Update Now on a later prompt takes it up again.
        val downloads = app.getSystemService(DownloadManager::class.java)
        // Reads the id of the only queued download so its shadow request can be marked paused.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED)
        // A second check while the download is paused must reuse it: the count below stays at 1.
        UpdateManager.checkAndPrompt(main, true)
        // Waits for a new prompt, not the old offer that getLatestDialog may still return.
        waitFor { ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btnUpdateNow) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnUpdateNow).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtProgressPercent) != null }
        assertEquals(1, downloads.query(DownloadManager.Query()).use { it.count })

        // Once the download completes, the app first asks for the permission to install unknown
        // apps. The APK is on disk, but no installer has started yet.
        DeviceStandIns.completeDownloads(app)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text ==
            app.getString(R.string.install_permission_title) }
        val apk = File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "update.apk")
        assertTrue(apk.length() > 0)
        assertEquals(null, shadowOf(main).peekNextStartedActivity())

        // With the permission granted, a pause and resume lets the activity go on. It opens a VIEW
        // intent on the content URI with read permission granted.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        controller.pause().resume()
        val install = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content://com.qualavo.app.fileprovider/update_download/update.apk", install.dataString)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun signatureCheckRejectsMissingEmptyUnsignedAndForeignFiles() {
        val dir = File("target/stub-apk")
        // The installed app rotated away from the other key: its certificate stays only in the history.
        val installed = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo
        val rotatedAway = app.packageManager.getPackageArchiveInfo(File(dir, "other-signer.apk").path,
            PackageManager.GET_SIGNING_CERTIFICATES)!!.signingInfo!!.apkContentsSigners[0]
        // The history holds the rotated-away certificate first and the current one last. The
        // update APK passes, while other-signer.apk fails below although its certificate is in
        // that history, so a past certificate alone is not accepted.
        Shadow.extract<ShadowSigningInfo>(installed).setPastSigningCertificates(arrayOf(rotatedAway, installed.apkContentsSigners[0]))
        assertTrue(ApkSignatureVerifier.INSTANCE.verifyApkSignature(app, File(dir, "qualavo-1.1.apk")))
        val empty = File(app.filesDir, "empty.apk").apply { writeBytes(ByteArray(0)) }
        // Copies the build's resources.ap_ archive, which carries no signature.
        val unsigned = File(app.filesDir, "unsigned.apk").apply { writeBytes(File("target/resources.ap_").readBytes()) }
        // A missing file, an empty one, the unsigned archive and the foreign signer must each give
        // false. The file name is the assertion message, so a failure names its case.
        for (file in listOf(File(app.filesDir, "missing.apk"), empty, unsigned, File(dir, "other-signer.apk"))) {
            assertFalse(file.name, ApkSignatureVerifier.INSTANCE.verifyApkSignature(app, file))
        }
    }
}
