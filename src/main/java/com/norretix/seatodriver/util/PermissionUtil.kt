/*
 * Runtime permission requests for an Activity, built as
 * from(activity).setPermissions(...).setCallback(...).request(). request checks each permission
 * against the manifest, then asks the system only for the ones not yet granted. The callback is
 * parked in a shared table under a fresh request code. The host must forward
 * onRequestPermissionsResult to the companion function, as BaseFragment does, which removes the
 * entry and reports granted or denied.
 */
package com.norretix.seatodriver.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.SparseArray
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.concurrent.atomic.AtomicInteger

class PermissionUtil private constructor(private val target: Any) {

    companion object {
        private val tag = "PermissionUtil"
        /**
         * Read from the package info once and shared by every instance.
         */
        private var manifestPermissions: MutableSet<String>? = null


        fun from(activity: Activity): PermissionUtil {
            return PermissionUtil(activity)
        }

        private val requestCounter = AtomicInteger(0)
        /**
         * Pending callbacks keyed by request code; an entry stays until a result with that code
         * arrives.
         */
        private val callbacks = SparseArray<PermissionCallback>()

        /**
         * Codes with no stored callback are ignored. If any result is not PERMISSION_GRANTED, the
         * callback gets onDenied, so one grant plus one refusal counts as denied.
         */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val callback = callbacks.get(requestCode)
            callback?.let { requestCallback ->
                callbacks.remove(requestCode)
                // An empty grantResults, as when the request was cancelled, counts as denied.
                if (grantResults.isEmpty()) {
                    requestCallback.onDenied()
                    return
                }
                for (result in grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        requestCallback.onDenied()
                        return
                    }
                }
                requestCallback.onGranted()
            }
        }
    }

    private var permissions: Array<out String>? = null
    private var callback: PermissionCallback? = null

    private fun resolveActivity(target: Any?): Activity? {
        if (target == null) {
            return null
        }
        if (target is Activity) {
            return target
        }
        if (target is Fragment) {
            // A detached fragment yields null, which makes request throw.
            return target.activity
        }
        return null
    }

    private fun findDeniedPermissions(context: Context, permissions: Array<out String>?): List<String> {
        val deniedPermissions: MutableList<String> = ArrayList()
        // A null array yields an empty list.
        permissions?.forEach { permission ->
            val granted = (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)
            if (!granted) {
                deniedPermissions.add(permission)
                LogUtil.logWithTag(tag, "权限: $permission 未同意")
            }
        }
        return deniedPermissions
    }

    private fun loadManifestPermissions(context: Context) {

        if (manifestPermissions == null) {
            val pm = context.packageManager
            val packageInfo = pm.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            manifestPermissions = LinkedHashSet<String>().apply { addAll(packageInfo.requestedPermissions) }
        }
    }


    @TargetApi(23)
    private fun requestRuntimePermissions(target: Any, permissions: Array<String>, requestCode: Int) {
        if (target is Activity) {
            target.requestPermissions(permissions, requestCode)
        }
        if (target is Fragment) {
            target.requestPermissions(permissions, requestCode)
        }
    }

    fun setPermissions(vararg permissions: String): PermissionUtil {
        this.permissions = permissions
        return this
    }

    fun setCallback(result: PermissionCallback): PermissionUtil {
        callback = result
        return this
    }

    fun request() {

        val context = resolveActivity(target) ?: throw NullPointerException()

        loadManifestPermissions(context)
        permissions?.forEach {
            // The first permission missing from the manifest ends the request with onDenied, and
            // nothing is asked of the system.
            if (!manifestPermissions!!.contains(it)) {
                callback?.onDenied()
                LogUtil.logWithTag(tag, "Manifest中没有注册: $it")
                return
            }
        }

        // Below Android M, permissions are granted at install time, so the callback reports
        // granted at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback?.onGranted()
        } else {
            val deniedPermissions = findDeniedPermissions(context, permissions)
            if (deniedPermissions.isEmpty()) {
                callback?.onGranted()
            } else {
                // Codes start at 1 and grow with each request, so overlapping requests keep
                // separate callbacks.
                val requestCode = requestCounter.incrementAndGet()

                requestRuntimePermissions(target, deniedPermissions.toTypedArray(), requestCode)
                // A null callback is stored as well, and its result is then ignored.
                callbacks.put(requestCode, callback)
            }
        }

    }

    interface PermissionCallback {
        fun onGranted()
        fun onDenied()
    }
}
