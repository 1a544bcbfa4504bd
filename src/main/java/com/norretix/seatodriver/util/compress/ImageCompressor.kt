/*
 * Chainable photo compressor. with(context) creates the compressor, and load, ignoreBy,
 * setTargetDir and setCompressListener each store one setting and return the same instance. launch
 * then runs compress on a new thread and posts onStart, then onSuccess or onError, to the listener
 * through a main-looper handler. compress first reads only the photo's bounds to pick a
 * power-of-two sample size. It then decodes the reduced bitmap and writes it as a JPEG, named from
 * the time and a random number, into the target folder or the app cache folder.
 */
package com.norretix.seatodriver.util.compress

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

/**
 * Compresses one photo off the main thread: a photo larger than ignoreBy KB is scaled down and
 * saved as a JPEG in the target folder; a smaller one is handed back as it is.
 */
class ImageCompressor private constructor(private val context: Context) {
    private var path: String? = null
    /**
     * Size limit in KB. With the default of 100, any source of at most 102400 bytes is returned as
     * it is, with no decode and no new file.
     */
    private var ignoreSize = 100
    private var targetDir: String? = null
    private var listener: CompressListener? = null
    private val handler = Handler(Looper.getMainLooper())

    fun load(path: String?): ImageCompressor {
        this.path = path
        return this
    }

    fun ignoreBy(size: Int): ImageCompressor {
        ignoreSize = size
        return this
    }

    fun setTargetDir(dir: String?): ImageCompressor {
        targetDir = dir
        return this
    }

    fun setCompressListener(listener: CompressListener?): ImageCompressor {
        this.listener = listener
        return this
    }

    /**
     * onStart is posted before the worker thread exists, so it enters the main queue ahead of the
     * result.
     */
    fun launch() {
        handler.post { listener?.onStart() }
        Thread(Runnable {
            try {
                val file = compress()
                handler.post { listener?.onSuccess(file) }
            } catch (e: Exception) {
                handler.post { listener?.onError(e) }
            }
        }).start()
    }

    private fun compress(): File {
        // A null path and a path that is not a regular file both end in onError with
        // FileNotFoundException.
        val source = File(path ?: throw FileNotFoundException("no image path"))
        if (!source.isFile) {
            throw FileNotFoundException(source.absolutePath)
        }
        if (source.length() <= ignoreSize * 1024L) {
            return source
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(source.absolutePath, options)
        val longSide = Math.max(options.outWidth, options.outHeight)
        var sampleSize = 1
        // Doubles until the long side fits. For a 4000-pixel side: 4000 > 1280 gives 2, 2000 >
        // 1280 gives 4, and 1000 stops, so the decode is a quarter in each direction.
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(source.absolutePath, options)
                ?: throw IOException("cannot decode " + source.absolutePath)
        val dir = File(targetDir ?: context.cacheDir.absolutePath)
        // mkdirs is called without checking its result.
        dir.mkdirs()
        val target = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(target).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return target
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        fun with(context: Context): ImageCompressor {
            return ImageCompressor(context)
        }
    }
}
