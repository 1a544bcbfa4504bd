/*
 * Provides helpers that check external storage and the write permission, make folders and files,
 * and save a download folder and an installer path to the default SharedPreferences.
 */
package com.norretix.seatodriver.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import com.norretix.seatodriver.manager.AppManager
import java.io.File
import java.io.IOException

object FileUtil {
    private const val KEY_DOWNLOAD_DIR = "sp_download_dir"
    private const val KEY_APK_PATH = "sp_apk_path"

    @JvmStatic
    fun isSdCardAvailable(): Boolean {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
    }

    @JvmStatic
    fun hasStoragePermission(activity: Activity): Boolean {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Makes sure the folder exists; returns its path, or null if it cannot be created.
     */
    @JvmStatic
    fun getDirPath(context: Context, path: String): String? {
        val dir = File(path)
        // An existing folder returns the path at once. A missing one returns null if mkdirs fails,
        // and so does a path that names an existing file.
        if (!dir.isDirectory && !dir.mkdirs()) {
            return null
        }
        return path
    }

    /**
     * Creates the file and its folders; returns null if that fails.
     */
    @JvmStatic
    fun createFile(context: Context, path: String): File? {
        val file = File(path)
        try {
            file.parentFile?.mkdirs()
            // createNewFile returns false for an existing file, which is still returned; only an
            // IOException gives null.
            file.createNewFile()
        } catch (e: IOException) {
            return null
        }
        return file
    }

    fun ensureDirectory(context: Context, path: String?) {
        // A null path does nothing.
        if (path == null) {
            return
        }
        val dir = File(path)
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
    }

    /**
     * 保存下载目录
     */
    fun saveDownloadDir(context: Context, dir: String) {
        // apply writes in the background and returns at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_DOWNLOAD_DIR, dir).apply()
    }

    /**
     * 保存安装包路径
     */
    fun saveApkPath(path: String?) {
        // Uses AppManager's context, so that context must already be set. putString with a null
        // path removes the key.
        PreferenceManager.getDefaultSharedPreferences(AppManager.getInstance().context).edit().putString(KEY_APK_PATH, path).apply()
    }
}
