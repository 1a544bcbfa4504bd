/*
 * Turns a file path into a Uri that can be handed to other apps.
 */
package com.norretix.seatodriver.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

object FileUriUtil {
    fun getUri(context: Context,path: String?) : Uri{
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, the file must lie under a path configured for this FileProvider
            // authority, or this throws.
            FileProvider.getUriForFile(context, "com.norretix.seatodriver.provider", File(path))
        }else {
            Uri.fromFile(File(path))
        }
    }
}
