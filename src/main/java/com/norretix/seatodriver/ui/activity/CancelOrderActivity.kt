/*
 * Lets a driver cancel an order by choosing a reason from a server-loaded list, optionally
 * attaching a photo and adding a note, then submitting. Three presenters do the network work, and
 * each is attached in the init block to an anonymous view object that writes results back into
 * this activity's widgets and fields. A photo comes back through onActivityResult, is compressed,
 * then uploaded, and the upload result is kept in uploadEntity. onConfirmClick sends the order id,
 * the chosen reason id, the upload's url and the trimmed note. On success a CancelOrderEvent is
 * posted and RESULT_OK is returned to the caller.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.bumptech.glide.Glide
import com.norretix.seatodriver.R
import com.norretix.seatodriver.prefs.AppConfig
import com.norretix.seatodriver.mvp.contract.ViewContracts.CancelOrderView
import com.norretix.seatodriver.mvp.contract.ViewContracts.CategoryListView
import com.norretix.seatodriver.mvp.contract.ViewContracts.UploadResultView
import com.norretix.seatodriver.mvp.model.entity.CategoryEntity
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.UploadEntity
import com.norretix.seatodriver.mvp.presenter.CancelOrderPresenter
import com.norretix.seatodriver.mvp.presenter.CategoryListPresenter
import com.norretix.seatodriver.mvp.presenter.UploadFilePresenter
import com.norretix.seatodriver.event.CancelOrderEvent
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.CancelOrderAdapter
import com.norretix.seatodriver.ui.dialog.PhotoDialog
import com.norretix.seatodriver.util.FileNameUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.PhotoUtil
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.compress.ImageCompressor
import com.norretix.seatodriver.util.compress.CompressListener
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_cancel_order.*
import org.greenrobot.eventbus.EventBus
import java.io.File

class CancelOrderActivity : BaseActivity() {
    /**
     * 订单ID
     */
    private val mId by lazy {
        // Read from the "id" extra that Launcher.start writes; lazy, so the intent is read only on
        // first use rather than while the activity is being constructed.
        intent.getStringExtra("id")
    }
    /**
     * 列表适配器
     */
    private val mAdapter: CancelOrderAdapter by lazy {
        // Created on first access around the same categories list that the category onSuccess
        // later refills in place, so the adapter sees reloaded reasons without being rebuilt.
        CancelOrderAdapter(mContext, categories)
    }
    /**
     * 获取分类
     */
    private val mGetCategoriesPresenter: CategoryListPresenter by lazy {
        CategoryListPresenter()
    }
    /**
     * 上传文件
     */
    private val mUploadPresenter: UploadFilePresenter by lazy {
        UploadFilePresenter()
    }
    /**
     * 取消订单
     */
    private val mCancelOrderPresenter: CancelOrderPresenter by lazy {
        CancelOrderPresenter()
    }

    /**
     * 分类列表
     */
    private val categories: MutableList<CategoryEntity> = mutableListOf()
    /**
     * 上传实体
     */
    private var uploadEntity: UploadEntity? = null
    /**
     * 照片存储路径
     */
    private var photoDirectory: String? = null
    /**
     * 照片名称
     */
    private var photoName: String? = null
    /**
     * 图片路径
     */
    private var imagePath: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_cancel_order
    }

    /**
     * Sets up the list layout and starts loading cancel reasons; the adapter is attached to the
     * list only after that load succeeds.
     */
    override fun initViews() {
        // 列表
        RecyclerViewUtil.createLinearLayoutManager(mLvDisplay)

        // 获取取消订单原因
        mGetCategoriesPresenter.loadCategories("30")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Picks the PhotoUtil handler by request code; any other code goes to the superclass and
        // yields null, so nothing below runs for it.
        val photoResult = when (requestCode) {
            1001 -> PhotoUtil.handlePickResult(mActivity, requestCode, resultCode, data)
            // The capture path is rebuilt from photoDirectory and photoName, which onAddClick
            // stored before starting the camera, so the handler looks at the same file.
            1002 -> PhotoUtil.handleCaptureResult(mActivity, requestCode, resultCode, data, photoDirectory + photoName)
            1003 -> PhotoUtil.handleFileResult(mActivity, requestCode, resultCode, data, photoDirectory + photoName)
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                null
            }
        }

        if (photoResult != null) {
            when (photoResult.result) {
                PhotoUtil.Result.SUCCESS -> {
                    // On success the bundle's "_path" entry is the image to compress; the
                    // compressed copy is written into the photo cache directory.
                    imagePath = photoResult.bundle.getString("_path")
                    ImageCompressor.with(mContext)
                            .load(imagePath)
                            .ignoreBy(200)
                            .setTargetDir(AppConfig.instance.photoCachePath)
                            .setCompressListener(object : CompressListener {
                                // The dialog shown in onStart is dismissed before the upload
                                // begins; the upload presenter's own showLoading then shows it
                                // again for the network call.
                                override fun onSuccess(file: File?) {
                                    mLoadingDialog.dismiss()

                                    // 上传图片
                                    mUploadPresenter.uploadFile("orders_driver", "orders_driver", file!!)
                                }

                                // A failed compression stops here with a message, so nothing is
                                // uploaded and any earlier uploadEntity stays in place.
                                override fun onError(throwable: Throwable?) {
                                    mLoadingDialog.dismiss()
                                    this@CancelOrderActivity.showToast(getString(R.string.photo_compress_error))
                                }

                                override fun onStart() {
                                    mLoadingDialog.show()
                                }
                            })
                            .launch()
                }

                PhotoUtil.Result.ERROR -> this@CancelOrderActivity.showToast(getString(R.string.photo_error))
                PhotoUtil.Result.NO_DATA -> this@CancelOrderActivity.showToast(getString(R.string.photo_no_data))
                PhotoUtil.Result.CANCEL -> this@CancelOrderActivity.showToast(getString(R.string.photo_cancel))
                PhotoUtil.Result.NO_PERMISSION -> this@CancelOrderActivity.showToast(getString(R.string.photo_no_permission))
                PhotoUtil.Result.SD_UNAVAILABLE -> this@CancelOrderActivity.showToast(getString(R.string.photo_sd_unavailable))
            }
        }
    }

    /**
     * Opens a source chooser and asks for the camera and storage permissions; once they are
     * granted, source 0 starts a camera capture and source 1 starts the gallery picker, and any
     * other value does nothing.
     */
    fun onAddClick(v: View) {
        PhotoDialog(mContext, object : PhotoDialog.PhotoDialogListener {
            override fun onSourceSelected(source: Int) {
                PermissionUtil.from(mActivity)
                        .setPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        .setCallback(object : PermissionUtil.PermissionCallback {
                            override fun onGranted() {
                                when (source) {
                                    0 -> {
                                        // Stored in fields because the capture result arrives
                                        // later in onActivityResult, which needs the same
                                        // directory and name; the name comes from the encoded
                                        // current time, so each capture gets a fresh file.
                                        photoDirectory = AppConfig.instance.photoCachePath
                                        photoName = FileNameUtil.encode(System.currentTimeMillis().toString()) + ".png"
                                        PhotoUtil.startCapture(mContext, photoDirectory, photoName)
                                    }
                                    1 -> {
                                        PhotoUtil.startPickPhoto(mContext)
                                    }
                                }
                            }

                            override fun onDenied() {
                                this@CancelOrderActivity.showToast(getString(R.string.no_permission))
                            }
                        })
                        .request()
            }
        }).show()
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onConfirmClick(v: View) {
        // A reason is required before submitting, while the photo and the note are optional.
        if (mAdapter.selectedCategory == null) {
            this@CancelOrderActivity.showToast("请选择取消原因")
            return
        }

        // With no uploaded photo, an empty string is sent as the image.
        val image = if (uploadEntity == null) "" else uploadEntity!!.url
        val content = mEtInput.text.toString().trim()
        mCancelOrderPresenter.cancelOrder(mId, mAdapter.selectedCategory!!.id, image, content)
    }

    /**
     * Clearing uploadEntity means a later confirm sends an empty image; the views go back to
     * showing the add button.
     */
    fun onDeleteClick(v: View) {
        uploadEntity = null

        mIvImage.setImageBitmap(null)
        mLayoutImage.visibility = View.GONE
        mTvAdd.visibility = View.VISIBLE
    }

    /**
     * Each presenter attached in init is detached here, so attach and detach pair up over the
     * activity's life.
     */
    override fun onDestroy() {
        super.onDestroy()
        mGetCategoriesPresenter.detachView()
        mUploadPresenter.detachView()
        mCancelOrderPresenter.detachView()
    }

    private val mGetCategoriesView = object : CategoryListView {
        override fun showLoading() {
            mLoadingDialog.show()
        }

        override fun onFailure(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
            this@CancelOrderActivity.showToast(result.msg)
        }

        // Refills the existing list instance instead of replacing it, because the lazy adapter
        // holds that instance; when data is null the list and the adapter are left untouched.
        override fun onSuccess(result: HttpResultEntity<ListEntity<CategoryEntity>>) {
            result.data?.let {
                categories.clear()
                categories.addAll(it.list)

                mLvDisplay.adapter = mAdapter
            }
        }

        override fun showError(msg: String, code: Int) {
            this@CancelOrderActivity.showToast(msg)
        }

        override fun hideLoading() {
            mLoadingDialog.dismiss()
        }
    }

    private val mUploadResultView = object : UploadResultView {
        override fun showLoading() {
            mLoadingDialog.show()
        }

        override fun onFailure(result: HttpResultEntity<UploadEntity>) {
            this@CancelOrderActivity.showToast(result.msg)
        }

        override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
            result.data?.let {
                // Only the state "SUCCESS" is accepted; any other state string is shown as the
                // message, and the previous uploadEntity is kept.
                if (it.state == "SUCCESS") {
                    uploadEntity = it
                    // showUrl is used for display, while url is the value onConfirmClick submits.
                    Glide.with(mContext).load(it.showUrl).into(mIvImage)
                    mLayoutImage.visibility = View.VISIBLE
                    mTvAdd.visibility = View.GONE
                } else {
                    this@CancelOrderActivity.showToast(it.state)
                }
            }
        }

        override fun showError(msg: String, code: Int) {
            this@CancelOrderActivity.showToast(msg)
        }

        override fun hideLoading() {
            mLoadingDialog.dismiss()
        }
    }

    private val mCancelOrderView = object : CancelOrderView {
        override fun showLoading() {
            mLoadingDialog.show()
        }

        override fun onFailure(result: HttpResultEntity<String>) {
            this@CancelOrderActivity.showToast(result.msg)
        }

        // The event carries the order id for any other subscribers; RESULT_OK then reaches the
        // activity that called Launcher.start, under its requestCode.
        override fun onSuccess(result: HttpResultEntity<String>) {
            this@CancelOrderActivity.showToast("取消成功")

            // 发送订单取消事件
            EventBus.getDefault().post(CancelOrderEvent(mId))

            setResult(Activity.RESULT_OK)
            finish()
        }

        override fun showError(msg: String, code: Int) {
            this@CancelOrderActivity.showToast(msg)
        }

        override fun hideLoading() {
            mLoadingDialog.dismiss()
        }
    }

    companion object Launcher {
        /**
         * Puts the order id under the "id" key that mId reads, and starts for result so the caller
         * learns about a successful cancel.
         */
        fun start(activity: AppCompatActivity, id: String, requestCode: Int) {
            val intent = Intent(activity, CancelOrderActivity::class.java).putExtra("id", id)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Runs during construction after the property initializers written above it, so the three view
     * objects already exist; moved above them, it would pass null views to attachView. Touching
     * the lazy presenters here creates all three at once.
     */
    init {
        this.mGetCategoriesPresenter.attachView(this.mGetCategoriesView)

        this.mUploadPresenter.attachView(this.mUploadResultView)

        this.mCancelOrderPresenter.attachView(this.mCancelOrderView)
    }
}
