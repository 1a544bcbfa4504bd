package com.norretix.seatodriver.util.compress

import java.io.File

/**
 * Progress of one ImageCompressor run, reported on the main thread.
 */
interface CompressListener {
    fun onStart()
    /**
     * Gets the new JPEG, or the source file when small enough.
     */
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}
