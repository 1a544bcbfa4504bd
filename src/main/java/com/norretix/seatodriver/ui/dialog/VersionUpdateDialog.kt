/*
 * Shows an update prompt built from a VersionEntity and, once the host calls startDownload,
 * fetches the APK through the system DownloadManager and hands it to the package installer. The
 * confirm button only forwards to the listener's onConfirm, so the host decides when startDownload
 * runs. A nonzero downloadId marks a tracked download and turns repeat taps into a toast. A
 * background task polls the download until it succeeds, fails or disappears, then posts to the UI
 * thread. There it either opens the unknown-sources setting via onInstallPermissionNeeded or calls
 * installApk, casting the context to Activity.
 */
package com.norretix.seatodriver.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.provider.Settings
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.model.entity.VersionEntity
import com.norretix.seatodriver.util.FileUriUtil
import com.norretix.seatodriver.util.FileUtil
import com.norretix.seatodriver.util.LogUtil
import com.norretix.seatodriver.util.dpToPx
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.dialog_version.*

class VersionUpdateDialog(private val context: Context,
                          private val version: VersionEntity,
                          private val listener: VersionUpdateListener)
    : Dialog(context, R.style.dialog) {

    // Id returned by enqueue; 0 means no download is tracked, which the confirm button checks, and
    // it is reset to 0 when polling ends or throws.
    private var downloadId = 0L
    // Absolute APK path set by startDownload and read by installApk and the permission callback;
    // null until a download starts.
    private var apkPath: String? = null

    fun startDownload() {
        context.showToast("开始下载...")
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        FileUtil.saveDownloadDir(context, downloadDir.absolutePath)
        // Uses the same file name as the request's destination below, so it points at the file
        // DownloadManager writes, e.g. version "2.1.0" gives ".../SeaToDriver_v2_1_0.apk".
        apkPath = downloadDir.absolutePath +
                "/SeaToDriver_v" + version.version.replace(".", "_") + ".apk"
        FileUtil.saveApkPath(apkPath)
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val req = DownloadManager.Request(Uri.parse(version.url))
        req.setAllowedOverRoaming(false)
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
        // Limits the transfer to mobile or Wi-Fi networks, and the line above rules out roaming.
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
        req.setDestinationInExternalFilesDir(context,
                Environment.DIRECTORY_DOWNLOADS,
                "SeaToDriver_v" + version.version.replace(".", "_") + ".apk")
        req.setMimeType("application/vnd.android.package-archive")
        // 设置通知的标题
        req.setTitle(context.getString(R.string.app_name))
        // 设置通知的描述
        req.setDescription("下载中")
        downloadId = manager.enqueue(req)
        // Polling runs on the shared serial executor, off the UI thread, queued behind any other
        // task on that executor.
        AsyncTask.SERIAL_EXECUTOR.execute {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            var isDownloading = true
            var isSuccess = false
            try {
                // Re-queries the row without pausing until a terminal status or a missing row ends
                // the loop.
                while (isDownloading) {
                    val cursor = manager.query(query)
                    if (cursor != null && cursor.moveToFirst()) {
                        // Pending and paused statuses match no branch, so the loop keeps polling.
                        when (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            // The percentage is bytes so far over total size, e.g. 512 of 2048
                            // gives 25; it is only logged, never shown in the dialog.
                            DownloadManager.STATUS_RUNNING -> {
                                // 获取整个文件的大小
                                val total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                                // 获取已下载大小
                                val progress = (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)).toFloat() / total * 100).toInt()
                                LogUtil.logWithTag("Download", "Progress:$progress")
                            }
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                isDownloading = false
                                isSuccess = true
                            }
                            DownloadManager.STATUS_FAILED -> {
                                isDownloading = false
                                isSuccess = false
                            }
                        }
                    } else {
                        // The download was removed, so there is nothing left to wait for.
                        isDownloading = false
                    }
                    // A new cursor is opened on every pass, so each one is closed before the next
                    // query.
                    cursor?.close()
                }
                (context as Activity).runOnUiThread {
                    // The result is posted to the UI thread for the toasts and activity launches;
                    // a removed download reports failure because isSuccess stays false.
                    context.showToast(if (isSuccess) "下载成功" else "下载失败")
                    if (isSuccess) {
                        // From Android O the app needs the install-unknown-apps permission;
                        // without it the path goes to the listener and the settings screen opens
                        // with request code 0 instead of installing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                            listener.onInstallPermissionNeeded(apkPath)
                            context.showToast("请允许安装未知来源软件")
                            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                            (context as Activity).startActivityForResult(intent, 0)
                        } else {
                            installApk()
                        }
                    }
                }
                // Cleared once the result is posted, not after it runs, so the confirm button can
                // ask for a new download.
                downloadId = 0L
            } catch (e: Exception) {
                // Any exception during polling also clears the id, with no toast shown.
                downloadId = 0L
            }
        }
    }

    // Opens the saved APK with the package installer; FileUriUtil supplies the URI for apkPath,
    // the read grant lets the installer open it, and NEW_TASK allows starting from a non-Activity
    // context.
    fun installApk() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.setDataAndType(FileUriUtil.getUri(context, apkPath),
                "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version)
        val lp = window.attributes
        // Width is the screen width minus 80dp, e.g. a 1080px screen at 3x density gives 1080 −
        // 240 = 840px.
        lp.width = getContext().resources.displayMetrics.widthPixels - context.dpToPx(80f)
        window.attributes = lp
        // When isForce is 2 the dialog ignores back and outside touches; the same value relabels
        // the cancel button, shows mTvForceUpdate and keeps the dialog open after confirm.
        if (version.isForce == 2) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        mTvCode.text = "版本号v" + version.version
        // Turns literal backslash-n sequences in the content into real line breaks.
        mTvContent.text = version.content.replace("\\n", "\n")
        mTvForceUpdate.visibility = if (version.isForce == 2) View.VISIBLE else View.GONE
        mBtnCancel.text = if (version.isForce == 2) "退出" else "取消"
        mBtnCancel.setOnClickListener {
            dismiss()
            // With isForce 2, cancelling ends the app process rather than only closing the dialog.
            if (version.isForce == 2) {
                Process.killProcess(Process.myPid())
                Process.killProcess(Process.myPid())
                Process.killProcess(Process.myTid())
                System.exit(0)
            }
        }
        mBtnConfirm.setOnClickListener {
            // A zero id means nothing is downloading, so the listener is asked to start; otherwise
            // the user is told a download is running.
            if (downloadId == 0L) {
                listener.onConfirm(this)
            } else {
                context.showToast("正在下载中...")
            }
            // With isForce 2 the dialog stays visible, leaving download or exit as the only ways
            // out.
            if (version.isForce != 2) {
                dismiss()
            }
        }
    }

    // onConfirm hands over this dialog, on which startDownload can be called;
    // onInstallPermissionNeeded receives apkPath, possibly null, before the settings screen opens.
    interface VersionUpdateListener {
        fun onConfirm(dialog: VersionUpdateDialog)
        fun onInstallPermissionNeeded(path: String?)
    }
}
