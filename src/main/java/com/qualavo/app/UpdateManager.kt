/*
 * Runs the in-app update flow: checkAndPrompt asks UpdateChecker for an update and shows a dialog,
 * and startDownload hands the APK to the system DownloadManager. Completion is detected two ways,
 * by a 500 ms polling loop on the main looper and by an ACTION_DOWNLOAD_COMPLETE broadcast
 * receiver, and both end in handleDownloadCompleted. That method checks the signature with
 * ApkSignatureVerifier and opens the package installer through a FileProvider URI. All state lives
 * in singleton fields: downloadId ties the receiver and poller to one download, currentActivityRef
 * holds the latest Activity weakly, and pendingApkFile carries a finished APK over to onResume
 * when it could not be installed at once.
 */
package com.qualavo.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.app.Activity

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File
import java.lang.ref.WeakReference

object UpdateManager {

    /**
     * Stops downloadReceiver from being registered or unregistered twice; it is set only after
     * registration succeeds and is cleared in a finally block on unregister.
     */
    private var isReceiverRegistered = false
    /**
     * Blocks automatic prompts while an update dialog is open. The dialog's buttons clear it, and
     * so does the dismiss listener for optional updates; a forced-update dialog clears it only
     * through Update Now.
     */
    private var isUpdateDialogShown = false
    /**
     * -1 means no download is tracked; the receiver, the poller, startDownload and cancelDownload
     * all test it before acting.
     */
    private var downloadId: Long = -1L
    /**
     * Set when an APK is ready but cannot be installed yet, either because no live Activity is
     * held or because install permission is missing; onResume retries it and a successful
     * installer launch clears it.
     */
    private var pendingApkFile: File? = null
    /**
     * Held weakly so the singleton does not keep a closed Activity alive; it is refreshed on every
     * check, download and resume.
     */
    private var currentActivityRef: WeakReference<Activity>? = null
    private var progressHandler: Handler? = null
    private var progressRunnable: Runnable? = null
    private var progressDialog: androidx.appcompat.app.AlertDialog? = null

    /**
     * Acts only on the broadcast for the download this object enqueued. When no Activity is held
     * it passes the application context, and handleDownloadCompleted then stores pendingApkFile
     * instead of installing.
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
                val completedId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
                // handleDownloadCompleted resets downloadId to -1, so whichever of this broadcast
                // and the poller sees completion first handles it, and the other then does
                // nothing.
                if (completedId == downloadId && downloadId != -1L) {
                    context?.applicationContext?.let { appContext ->
                        val activity = currentActivityRef?.get() ?: appContext
                        handleDownloadCompleted(activity)
                    }
                }
            }
        }
    }

    /**
     * manual marks a user-triggered check: it skips the open-dialog guard and shows an up-to-date
     * toast when no update is found. The callback gets true only when an update dialog was shown.
     */
    fun checkAndPrompt(activity: Activity, manual: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        if (activity.isFinishing || activity.isDestroyed) return
        currentActivityRef = WeakReference(activity)
        
        if (!manual && isUpdateDialogShown) {
            callback?.invoke(false)
            return
        }

        UpdateChecker.check(activity) { updateInfo -> onUpdateCheckResult(activity, callback, manual, updateInfo) }
    }

    @JvmStatic
    fun onUpdateCheckResult(activity: Activity, callback: ((Boolean) -> Unit)?, manual: Boolean, updateInfo: UpdateInfo?) {
        if (activity.isFinishing || activity.isDestroyed) {
            callback?.invoke(false)
            return
        }

        if (updateInfo != null) {
            showUpdateDialog(activity, updateInfo)
            callback?.invoke(true)
        } else {
            if (manual) {
                Toast.makeText(activity, activity.getString(R.string.app_is_up_to_date), Toast.LENGTH_SHORT).show()
            }
            callback?.invoke(false)
        }
    }

    private fun showUpdateDialog(activity: Activity, updateInfo: UpdateInfo) {
        if (isUpdateDialogShown) return
        isUpdateDialogShown = true

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_update_available, null)

        val txtVersionBadge = dialogView.findViewById<TextView>(R.id.txtVersionBadge)
        val txtChangelog = dialogView.findViewById<TextView>(R.id.txtChangelog)
        val btnUpdateNow = dialogView.findViewById<Button>(R.id.btnUpdateNow)
        val btnLater = dialogView.findViewById<Button>(R.id.btnLater)

        txtVersionBadge.text = "نسخه ${updateInfo.versionName}"
        // A null or blank changelog is replaced by a fixed default message.
        txtChangelog.text = if (!updateInfo.changelog.isNullOrBlank()) {
            updateInfo.changelog
        } else {
            "بهبود عملکرد برنامه و رفع ایرادات جزئی"
        }

        // A forced update makes the dialog non-cancelable and hides Later, so Update Now is the
        // only way out.
        val builder = MaterialAlertDialogBuilder(activity)
            .setView(dialogView)
            .setCancelable(!updateInfo.forceUpdate)

        val dialog = builder.create()

        // The flag is cleared before startDownload so that a later automatic check can prompt
        // again if the download never completes.
        btnUpdateNow.setOnClickListener { onUpdateNowClick(dialog, activity, updateInfo, it) }

        if (updateInfo.forceUpdate) {
            btnLater.visibility = View.GONE
        } else {
            btnLater.setOnClickListener { onLaterClick(dialog, it) }
            // This listener is attached only for optional updates, and it covers the back button
            // and outside touches as well as Later.
            dialog.setOnDismissListener { onUpdateDialogDismissed(it) }
        }

        dialog.show()
    }

    @JvmStatic
    fun onUpdateNowClick(dialog: androidx.appcompat.app.AlertDialog, activity: Activity, updateInfo: UpdateInfo, view: View) {
        dialog.dismiss()
        isUpdateDialogShown = false
        startDownload(activity, updateInfo)
    }

    @JvmStatic
    fun onLaterClick(dialog: androidx.appcompat.app.AlertDialog, view: View) {
        dialog.dismiss()
        isUpdateDialogShown = false
    }

    @JvmStatic
    fun onUpdateDialogDismissed(dialog: DialogInterface) {
        isUpdateDialogShown = false
    }

    /**
     * If the tracked download is still pending, running or paused (e.g. waiting for the network),
     * the progress dialog and poller are reattached instead of a duplicate being enqueued.
     * Otherwise any old update.apk is deleted and a new request is enqueued.
     */
    private fun startDownload(activity: Activity, updateInfo: UpdateInfo) {
        currentActivityRef = WeakReference(activity)
        val downloadManager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager
            ?: return

        if (downloadId != -1L) {
            val query = android.app.DownloadManager.Query().setFilterById(downloadId)
            downloadManager.query(query)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val statusIndex = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)
                    if (statusIndex != -1) {
                        val status = cursor.getInt(statusIndex)
                        if (status == android.app.DownloadManager.STATUS_PENDING ||
                            status == android.app.DownloadManager.STATUS_RUNNING ||
                            status == android.app.DownloadManager.STATUS_PAUSED
                        ) {
                            showProgressDialog(activity, updateInfo)
                            startProgressTracker(activity, downloadManager)
                            return
                        }
                    }
                }
            }
        }

        // Uses app-specific external storage when available and internal files otherwise.
        // cancelDownload and handleDownloadCompleted rebuild this same path, so the directory
        // choice and the file name must stay the same in all three.
        val downloadDir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.filesDir
        val apkFile = File(downloadDir, "update.apk")
        // Removes a leftover file so that an earlier APK is not mistaken for the new download.
        if (apkFile.exists()) {
            apkFile.delete()
        }

        val request = android.app.DownloadManager.Request(Uri.parse(updateInfo.apkUrl))
            .setTitle(activity.getString(R.string.downloading_update_title))
            .setDescription(activity.getString(R.string.downloading_update_desc, updateInfo.versionName))
            .setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(apkFile))
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)

        // If enqueue throws, downloadId keeps its old value, a toast is shown, and neither the
        // receiver nor the tracker is started.
        try {
            downloadId = downloadManager.enqueue(request)
        } catch (e: Exception) {
            Toast.makeText(activity, activity.getString(R.string.download_failed), Toast.LENGTH_SHORT).show()
            return
        }

        // Registered on the application context so the receiver outlives the Activity that started
        // the download.
        registerDownloadReceiver(activity.applicationContext)
        
        showProgressDialog(activity, updateInfo)
        startProgressTracker(activity, downloadManager)
    }

    /**
     * Dismissing the previous dialog also stops the poller, so callers must start the tracker
     * after this call, as startDownload does.
     */
    private fun showProgressDialog(activity: Activity, updateInfo: UpdateInfo) {
        dismissProgressDialog()
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_download_progress, null)
        val progressBar = dialogView.findViewById<ProgressBar>(R.id.progressBar)
        val txtProgressPercent = dialogView.findViewById<TextView>(R.id.txtProgressPercent)
        val txtProgressTitle = dialogView.findViewById<TextView>(R.id.txtProgressTitle)
        
        txtProgressTitle.text = activity.getString(R.string.downloading_update_title)
        progressBar.isIndeterminate = false
        progressBar.progress = 0
        txtProgressPercent.text = "0%"

        // Forced updates get no Cancel button and cannot be dismissed, so the download dialog
        // stays until completion.
        progressDialog = MaterialAlertDialogBuilder(activity)
            .setView(dialogView)
            .setCancelable(!updateInfo.forceUpdate)
            .apply {
                if (!updateInfo.forceUpdate) {
                    setNegativeButton(R.string.cancel) { dialog, which -> onProgressCancelClick(activity, dialog, which) }
                }
            }
            .create()
        
        progressDialog?.show()
    }

    @JvmStatic
    fun onProgressCancelClick(activity: Activity, dialog: DialogInterface, which: Int) {
        cancelDownload(activity)
        dialog.dismiss()
    }

    /**
     * The dismiss call is wrapped because the dialog's window may already be gone with its
     * Activity; progressDialog is always nulled afterwards.
     */
    private fun dismissProgressDialog() {
        stopProgressTracker()
        try {
            if (progressDialog?.isShowing == true) {
                progressDialog?.dismiss()
            }
        } catch (_: Exception) {}
        progressDialog = null
    }

    /**
     * Polls DownloadManager every 500 ms on the main thread and updates the bar until the status
     * is SUCCESSFUL. Any earlier loop is stopped first so only one runnable is ever scheduled, and
     * the loop ends once downloadId is -1.
     */
    private fun startProgressTracker(activity: Activity, downloadManager: android.app.DownloadManager) {
        stopProgressTracker()
        
        progressHandler = Handler(Looper.getMainLooper())
        progressRunnable = object : Runnable {
            override fun run() {
                if (downloadId == -1L) return
                
                val query = android.app.DownloadManager.Query().setFilterById(downloadId)
                downloadManager.query(query)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS)
                        // A missing status column yields -1, which is simply treated as not yet
                        // successful.
                        val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1
                        
                        if (status == android.app.DownloadManager.STATUS_SUCCESSFUL) {
                            // Download finished
                            stopProgressTracker()
                            dismissProgressDialog()
                            handleDownloadCompleted(activity)
                            return
                        }
                        
                        val bytesDownloadedIndex = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                        val bytesTotalIndex = cursor.getColumnIndex(android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                        
                        if (bytesDownloadedIndex != -1 && bytesTotalIndex != -1) {
                            val bytesDownloaded = cursor.getLong(bytesDownloadedIndex)
                            val bytesTotal = cursor.getLong(bytesTotalIndex)
                            
                            // The total is not positive until the size is known, and those ticks
                            // leave the bar unchanged.
                            if (bytesTotal > 0) {
                                // Multiplying before dividing keeps integer precision: 3,000,000
                                // of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. Long
                                // arithmetic keeps the product from overflowing on large files.
                                val progress = (bytesDownloaded * 100 / bytesTotal).toInt()
                                progressDialog?.let { dialog ->
                                    val pb = dialog.findViewById<ProgressBar>(R.id.progressBar)
                                    val txt = dialog.findViewById<TextView>(R.id.txtProgressPercent)
                                    pb?.progress = progress
                                    txt?.text = "$progress%"
                                }
                            }
                        }
                    }
                }
                
                // The runnable reschedules itself; only SUCCESSFUL, a cleared downloadId or
                // stopProgressTracker ends the loop.
                progressHandler?.postDelayed(this, 500)
            }
        }
        
        progressRunnable?.let { progressHandler?.post(it) }
    }

    /**
     * A run already in progress still finishes, but progressHandler is null by then, so its
     * postDelayed call does nothing and the loop stops.
     */
    private fun stopProgressTracker() {
        progressRunnable?.let {
            progressHandler?.removeCallbacks(it)
        }
        progressRunnable = null
        progressHandler = null
    }

    /**
     * Removes the download from DownloadManager (errors ignored), resets downloadId, deletes the
     * partial file at the shared path and unregisters the receiver.
     */
    private fun cancelDownload(context: Context) {
        stopProgressTracker()
        dismissProgressDialog()
        if (downloadId != -1L) {
            try {
                val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as? android.app.DownloadManager
                downloadManager?.remove(downloadId)
            } catch (_: Exception) {}
            downloadId = -1L
        }
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val partialFile = File(downloadDir, "update.apk")
        if (partialFile.exists()) {
            partialFile.delete()
        }
        unregisterDownloadReceiver(context.applicationContext)
    }

    /**
     * On Android 13 and later an export flag is required; RECEIVER_EXPORTED lets the system
     * DownloadManager broadcast reach this receiver, and older releases pass 0. A failure is
     * swallowed and leaves the flag false, so the next download tries again.
     */
    private fun registerDownloadReceiver(appContext: Context) {
        if (!isReceiverRegistered) {
            try {
                val filter = IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                val flags = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    android.content.Context.RECEIVER_EXPORTED
                } else {
                    0
                }
                ContextCompat.registerReceiver(
                    appContext,
                    downloadReceiver,
                    filter,
                    flags
                )
                isReceiverRegistered = true
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The flag is cleared even when unregisterReceiver throws, for example if the receiver was
     * never actually registered.
     */
    private fun unregisterDownloadReceiver(appContext: Context) {
        if (isReceiverRegistered) {
            try {
                appContext.unregisterReceiver(downloadReceiver)
            } catch (e: Exception) {
            } finally {
                isReceiverRegistered = false
            }
        }
    }

    /**
     * Tears down the poller, dialog and receiver and clears downloadId. It then installs, offers a
     * retry, or stores the file for onResume when no live Activity is held; UI work uses
     * currentActivityRef, not the context argument.
     */
    private fun handleDownloadCompleted(context: Context) {
        stopProgressTracker()
        dismissProgressDialog()
        unregisterDownloadReceiver(context.applicationContext)
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        val apkFile = File(downloadDir, "update.apk")

        downloadId = -1L
        
        val currentActivity = currentActivityRef?.get()
        if (currentActivity == null || currentActivity.isFinishing || currentActivity.isDestroyed) {
            pendingApkFile = apkFile
            return
        }

        // A missing or zero-length file counts as a failed download.
        if (apkFile.exists() && apkFile.length() > 0) {
            Toast.makeText(currentActivity, "دانلود نسخه جدید با موفقیت انجام شد. در حال باز کردن نصب‌کننده...", Toast.LENGTH_LONG).show()
            verifyAndInstallApk(currentActivity, apkFile)
        } else {
            showRetryDialog(currentActivity)
        }
    }

    private fun showRetryDialog(activity: Activity) {
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.download_failed)
            .setMessage("دانلود فایل با خطا مواجه شد. آیا می‌خواهید دوباره تلاش کنید؟")
            .setPositiveButton(R.string.retry) { dialog, which -> onRetryClick(activity, dialog, which) }
            .setNegativeButton(R.string.cancel) { dialog, which -> onCancelRetryClick(dialog, which) }
            .show()
    }

    @JvmStatic
    fun onRetryClick(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Retry runs a manual check so the update dialog can appear again despite
        // isUpdateDialogShown.
        checkAndPrompt(activity, manual = true)
    }

    @JvmStatic
    fun onCancelRetryClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

    /**
     * A file that fails ApkSignatureVerifier is deleted, so onResume will not retry it; only files
     * that pass reach installApk.
     */
    private fun verifyAndInstallApk(activity: Activity, apkFile: File) {
        if (!ApkSignatureVerifier.INSTANCE.verifyApkSignature(activity, apkFile)) {
            if (apkFile.exists()) {
                apkFile.delete()
            }
            Toast.makeText(activity, activity.getString(R.string.invalid_apk_signature), Toast.LENGTH_LONG).show()
            return
        }
        installApk(activity, apkFile)
    }

    /**
     * Without install permission the file is kept in pendingApkFile and the user is sent to
     * settings, and onResume continues after they return.
     */
    private fun installApk(activity: Activity, apkFile: File) {
        if (!canRequestPackageInstalls(activity)) {
            pendingApkFile = apkFile
            showInstallPermissionDialog(activity)
            return
        }

        try {
            // The authority packageName + ".fileprovider" must match the FileProvider declared for
            // the app, or getUriForFile throws and the error toast is shown.
            val apkUri = FileProvider.getUriForFile(
                activity,
                activity.packageName + ".fileprovider",
                apkFile
            )
            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // The read-grant flag lets the installer open the content URI; pendingApkFile is
                // cleared only after startActivity succeeds.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            activity.startActivity(installIntent)
            pendingApkFile = null
        } catch (e: Exception) {
            Toast.makeText(activity, "خطا در اجرای نصب‌کننده: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Before Android 8.0 there is no per-app install permission, so true is returned.
     */
    fun canRequestPackageInstalls(context: Context): Boolean {
        return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    /**
     * Opens the unknown-sources screen for this package and falls back to the general screen if
     * that intent cannot be started; before Android 8.0 the button only closes the dialog.
     */
    private fun showInstallPermissionDialog(activity: Activity) {
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.install_permission_title)
            .setMessage(R.string.install_permission_message)
            .setPositiveButton(R.string.go_to_settings) { dialog, which -> onInstallSettingsClick(activity, dialog, which) }
            .setNegativeButton(R.string.cancel) { dialog, which -> onInstallPermissionCancelClick(dialog, which) }
            .show()
    }

    @JvmStatic
    fun onInstallSettingsClick(activity: Activity, dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            try {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${activity.packageName}"))
                activity.startActivity(intent)
            } catch (e: Exception) {
                activity.startActivity(Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES))
            }
        }
    }

    @JvmStatic
    fun onInstallPermissionCancelClick(dialog: DialogInterface, which: Int) = dialog.dismiss()

    /**
     * Called from an Activity's onResume: it refreshes the Activity reference and retries a
     * pending APK once install permission is granted, verifying the signature again on each
     * attempt.
     */
    fun onResume(activity: Activity) {
        currentActivityRef = WeakReference(activity)
        pendingApkFile?.let { file ->
            if (file.exists() && canRequestPackageInstalls(activity)) {
                verifyAndInstallApk(activity, file)
            }
        }
    }
}
