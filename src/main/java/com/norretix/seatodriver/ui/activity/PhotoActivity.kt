/*
 * Shows one image given by the "image" extra and saves it to shared storage on request. initViews
 * loads it through Glide as a Bitmap, and the listener both displays it and stores it in the
 * bitmap field. onDownloadClick reads that field, so saving works only after a successful load.
 * Saving first requests camera and storage permissions, then writes a JPEG on a background thread,
 * registers it with the media store and reports back on the UI thread.
 */
package com.norretix.seatodriver.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norretix.seatodriver.R
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.FileUriUtil
import com.norretix.seatodriver.util.FileUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_photo.*
import java.io.File
import java.io.FileOutputStream

class PhotoActivity : BaseActivity() {
    private val mImage by lazy { intent.getStringExtra("image") }
    /**
     * Set only by the Glide listener on a successful load; while it stays null, onDownloadClick
     * refuses to save.
     */
    private var bitmap: Bitmap? = null

    override fun getLayoutId() = R.layout.activity_photo

    @SuppressLint("CheckResult")
    override fun initViews() {
        // submit() runs the request without binding a target, so the image view is filled by hand
        // in the listener.
        Glide
            .with(mActivity)
            .asBitmap()
            .load(mImage)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    drawable: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (drawable != null) {
                        bitmap = drawable
                        mIvImage.setImageBitmap(drawable)
                    }
                    // Returning true tells Glide the result is handled here, so no target receives
                    // it.
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load is swallowed: the view stays empty and bitmap stays null.
                    return true
                }
            })
            .submit()
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onDownloadClick(v: View) {

        // Covers a tap before loading finished or after it failed.
        if (bitmap == null) {
            this.showToast("图片不存在")
            return
        }

        // The save runs only from onGranted, after every listed permission is granted; a denial
        // shows the no_permission string.
        PermissionUtil
            .from(mActivity)
            .setPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .setCallback(object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    mLoadingDialog.show()
                    // Save the bitmap under DCIM/Download and register it with the media store
                    Thread(Runnable {
                        // The directory ends with a separator, so path + fileName is the full file
                        // path, e.g. <storage root>/DCIM/Download/<millis>.jpg.
                        val path = Environment.getExternalStorageDirectory().path +
                                File.separator + "DCIM" + File.separator + "Download" + File.separator
                        // Millisecond timestamps give each save a new name, so repeated saves do
                        // not overwrite earlier files unless two land in the same millisecond.
                        val fileName = "${System.currentTimeMillis()}.jpg"
                        FileUtil.ensureDirectory(mContext, path)
                        val file = File("$path$fileName")

                        val fos = FileOutputStream(file)
                        // Quality 100 is the highest JPEG setting; the stream is closed before the
                        // media store reads the file.
                        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        fos.close()
                        // Exceptions from the media store insert or the scan broadcast are
                        // discarded, so the saved-path toast still appears.
                        try {
                            // Registers the written file with the media store under fileName, and
                            // the broadcast asks the media scanner to index the same path.
                            MediaStore.Images.Media.insertImage(
                                contentResolver,
                                file.path,
                                fileName,
                                null
                            )
                            sendBroadcast(
                                Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    FileUriUtil.getUri(mContext, "$path$fileName")
                                )
                            )
                        } catch (e: Exception) {
                        }
                        // Toasts and the dialog must be touched on the main thread, and the dialog
                        // shown before the thread started is dismissed here.
                        runOnUiThread {
                            this@PhotoActivity.showToast("图片已保存到$path$fileName")
                            mLoadingDialog.dismiss()
                        }
                    }).start()
                }

                override fun onDenied() {
                    this@PhotoActivity.showToast(getString(R.string.no_permission))
                }
            })
            .request()
    }

    companion object {
        /**
         * The string is passed unchanged to Glide's load in initViews.
         */
        fun start(activity: AppCompatActivity, image: String) {
            activity.startActivity(Intent(activity, PhotoActivity::class.java).putExtra("image", image))
        }
    }
}
