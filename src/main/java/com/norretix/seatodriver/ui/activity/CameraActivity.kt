/*
 * A full-screen camera screen that asks for camera and storage permissions, shows a live preview
 * on a surface, takes a picture, rotates it and saves it as a PNG, then returns the saved path to
 * the caller. Once permissions are granted, the surface callbacks own the camera's lifetime: they
 * open and configure it when the surface appears and release it when it goes. The click handlers
 * use that same shared camera and switch between the capture layout and the review layout. Saving
 * runs on a worker thread, and the result reaches the caller only after the user confirms.
 */
package com.norretix.seatodriver.ui.activity

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.support.v7.app.AppCompatActivity
import android.view.SurfaceHolder
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.prefs.AppConfig
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.FileNameUtil
import com.norretix.seatodriver.util.FileUtil
import com.norretix.seatodriver.util.LogUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.getScreenHeight
import com.norretix.seatodriver.util.getScreenWidth
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_camera.*
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Comparator

/**
 * @className: CameraActivity
 * @description: 自定义相机
 */
class CameraActivity : BaseActivity() {

    /**
     * Null until surfaceCreated opens it and again after surfaceDestroyed releases it, so the
     * click handlers' safe calls do nothing while no surface exists.
     */
    private var camera: Camera? = null
    /**
     * Set when the shutter is pressed and read again on confirm to build the result path.
     */
    private var saveDirectory: String? = null
    private var fileName: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    override fun initViews() {
        // The surface callback is registered only after the grant, so the camera is never opened
        // without permission; if permission is denied, only a toast appears.
        PermissionUtil.from(mActivity)
            .setPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .setCallback(object : PermissionUtil.PermissionCallback {
                override fun onGranted() {
                    mSurfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                        override fun surfaceChanged(
                            holder: SurfaceHolder?,
                            format: Int,
                            width: Int,
                            height: Int
                        ) {

                        }

                        // Stops and releases the camera so it is not held after the surface is
                        // gone.
                        override fun surfaceDestroyed(holder: SurfaceHolder?) {
                            if (camera != null) {
                                camera?.stopPreview()
                                camera?.release()
                                camera = null
                            }
                        }

                        override fun surfaceCreated(holder: SurfaceHolder?) {
                            // Releases any camera still held before opening a new one, because
                            // opening a camera that is already held fails.
                            if (camera != null) {
                                camera?.stopPreview()
                                camera?.release()
                                camera = null
                            }
                            camera = Camera.open()
                            camera?.setPreviewDisplay(holder)
                            // Turns the preview a quarter turn for portrait display; this does not
                            // change the bytes of a taken picture, which is why onPictureTaken
                            // rotates them itself.
                            camera?.setDisplayOrientation(90)
                            val parameters = camera?.parameters
                            if (parameters != null) {

                                val previewRatioSize =
                                    chooseScreenRatioSize(parameters.supportedPreviewSizes)

                                if (previewRatioSize != null) {
                                    LogUtil.log("屏幕预览尺寸修改: ${previewRatioSize.width}:${previewRatioSize.height}")
                                    parameters.setPreviewSize(
                                        previewRatioSize.width,
                                        previewRatioSize.height
                                    )
                                }

                                // The picture size is matched to the chosen preview size, so the
                                // saved photo keeps the preview's shape where possible.
                                val pictureSize =
                                    chooseClosestPictureSize(parameters.supportedPictureSizes, previewRatioSize)

                                if (pictureSize != null) {
                                    LogUtil.log("图片尺寸修改: ${pictureSize.width}:${pictureSize.height}")
                                    parameters.setPictureSize(
                                        pictureSize.width,
                                        pictureSize.height
                                    )
                                }


                                if (parameters.supportedFocusModes.contains("continuous-video")) {
                                    parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                                }
                                // Parameters read from the camera are a separate object, so the
                                // changes take effect only once they are written back here.
                                camera?.parameters = parameters

                            }
                            camera?.startPreview()

                        }
                    })
                    mLayoutCamera.visibility = View.VISIBLE
                    mLayoutPreView.visibility = View.GONE

                }

                override fun onDenied() {
                    mContext.showToast(getString(R.string.no_permission))
                }
            })
            .request()
    }


    fun onBackClick(v: View) {
        finish()
    }

    fun onCameraClick(v: View) {
        saveDirectory = AppConfig.instance.getPhotoCachePath()
        fileName = FileNameUtil.encode("${System.currentTimeMillis()}") + ".png"
        // Only the third (JPEG) callback is given, so bytes holds compressed JPEG data, which is
        // decoded here and then saved as PNG.
        camera?.takePicture(null, null, object : Camera.PictureCallback {
            override fun onPictureTaken(bytes: ByteArray, pictureCamera: Camera?) {
                this@CameraActivity.showToast("正在生成照片,请稍等...")
                mLoadingDialog.show()
                //子线程生成bitmap,旋转后保存
                Thread(Runnable {
                    try {
                        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                        val matrix = Matrix()
                        matrix.postRotate(90f)//顺时针旋转90°
                        val rotatedBitmap =
                            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                        // A new name is generated here and replaces the one set on click, so the
                        // written file and the confirmed path both use this value.
                        fileName = FileNameUtil.encode("${System.currentTimeMillis()}") + ".png"
                        FileUtil.ensureDirectory(mContext, saveDirectory)
                        val file = File(saveDirectory + fileName)
                        // use closes the stream even when compress or flush throws.
                        BufferedOutputStream(FileOutputStream(file)).use { outputFileStream ->
                            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputFileStream)
                            outputFileStream.flush()
                        }
                        // Views can only be changed on the main thread, so the review layout is
                        // shown from here.
                        runOnUiThread(Runnable {
                            mLoadingDialog.dismiss()
                            mLayoutCamera.visibility = View.GONE
                            mLayoutPreView.visibility = View.VISIBLE
                            mIvImage.setImageBitmap(rotatedBitmap)
                        })
                    } catch (e: Exception) {
                        runOnUiThread(Runnable {
                            mLoadingDialog.dismiss()
                            // Taking a picture stops the preview, so it is restarted to let the
                            // user try again.
                            camera?.stopPreview()
                            camera?.startPreview()
                            this@CameraActivity.showToast("拍照失败")
                        })
                    }
                }).start()
            }
        })
    }

    /**
     * Discards the shown image and returns to live capture; the saved file stays on disk.
     */
    fun onCancelClick(v: View) {
        camera?.stopPreview()
        camera?.startPreview()
        mLayoutCamera.visibility = View.VISIBLE
        mLayoutPreView.visibility = View.GONE
        mIvImage.setImageBitmap(null)
    }

    fun onConfirmClick(v: View) {
        // The path is built by the same plain concatenation as the file written in onPictureTaken,
        // so it names that file.
        setResult(RESULT_OK, Intent().putExtra("path", "$saveDirectory$fileName"))
        finish()
    }

    /**
     * Compares sizes as short side divided by long side, so orientation does not matter. For a
     * 1080x1920 screen the ratio is 0.5625. The first entry in list order within tolerance wins,
     * and null is returned when the list is null or nothing matches.
     */
    private fun chooseScreenRatioSize(list: List<Camera.Size>?): Camera.Size? {
        val ratio =
            if (getScreenWidth() > getScreenHeight())
                getScreenHeight().toFloat() / getScreenWidth()
            else getScreenWidth().toFloat() / getScreenHeight()
        list?.forEach {
            if (isRatioMatch(it, ratio)) {
                return it
            }
        }
        return null

    }

    /**
     * Returns null when size is null and list is null or empty. An exact-ratio match is tried
     * first; otherwise the method falls back to a scan against the screen size.
     */
    private fun chooseClosestPictureSize(
        list: MutableList<Camera.Size>?,
        size: Camera.Size?
    ): Camera.Size? {
        var returnSize: Camera.Size? = null
        if (size != null) {
            val width = if (size.width > size.height) size.height else size.width
            val ratio = if (size.width > size.height)
                size.height.toFloat() / size.width
            else size.width.toFloat() / size.height
            val sizeList = arrayListOf<Camera.Size>()
            list?.forEach {
                val ratio2 = if (it.width > it.height)
                    it.height.toFloat() / it.width
                else it.width.toFloat() / it.height
                // Exact float equality, not tolerance: a 1280x720 preview (0.5625) keeps 1920x1080
                // but not 1600x1200.
                if (ratio2 == ratio) sizeList.add(it)
            }
            //找出比例相同的尺寸中短边与预览尺寸最接近的
            if (sizeList.isNotEmpty()) {
                var minDistance: Int = -1
                // Keeps the size whose short side is nearest the preview's, and the first one on
                // ties. With a 720 preview short side, 1280x720 (distance 0) beats 1920x1080
                // (distance 360).
                sizeList.forEach {
                    val distance =
                        Math.abs(width - if (it.width > it.height) it.height else it.width)
                    if (minDistance == -1 || distance < minDistance) {
                        minDistance = distance
                        returnSize = it
                    }
                }
                LogUtil.log("匹配出最合适尺寸:${returnSize?.width}  ${returnSize?.height}")
                return returnSize
            }
        }

        val width =
            if (getScreenWidth() > getScreenHeight()) getScreenHeight() else getScreenWidth(
            )
        val height =
            if (getScreenWidth() > getScreenHeight()) getScreenWidth() else getScreenHeight(
            )
        returnSize = null
        // Sorts the list it was given in place, by ascending width.
        list?.sortWith(Comparator<Camera.Size> { o1, o2 ->
            if (o1!!.width > o2!!.width) 1
            else if (o1.width < o2.width) -1
            else 0
        })
        // Returns the entry just before the first one that covers the screen on both sides. With a
        // 1080x1920 screen and sizes 1280x720, 1920x1080, 2560x1440, it returns 1280x720. If the
        // first entry already covers the screen, it returns null; if none covers it, it returns
        // the last entry.
        list?.forEach {
            val w = if (it.width > it.height) it.height else it.width
            val h = if (it.width > it.height) it.width else it.height
            if (w >= width && h >= height) return returnSize
            else returnSize = it
        }

        return returnSize
    }

    private fun isRatioMatch(size: Camera.Size, ratio: Float): Boolean {
        val value = if (size.width > size.height)
            size.height.toFloat() / size.width
        else size.width.toFloat() / size.height
        // A wide band: on a 0.5625 screen, 640x480 (0.75, off by 0.1875) still matches.
        val tolerance = 0.2
        return Math.abs(value - ratio) <= tolerance
    }

    companion object {
        /**
         * The caller gets the saved file under the "path" extra in onActivityResult with
         * RESULT_OK, and only if the user confirmed.
         */
        fun start(activity: AppCompatActivity, requestCode: Int) {
            val intent = Intent(activity, CameraActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
