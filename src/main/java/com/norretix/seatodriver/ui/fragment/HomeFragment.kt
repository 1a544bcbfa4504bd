/*
 * Runs the driver's home screen: a map that follows the device's location, a feed of offered
 * orders, and a panel for the trip in progress. Each presenter reports back through a view object
 * attached in init. Those callbacks update shared fields: ongoingOrder, canUpload,
 * isOrderTracking, lastLatLng, currentLatLng and locationHistory. A Handler drives five repeating
 * jobs, started in onResume and removed in onPause: polling orders, showing queued orders,
 * dropping expired ones, polling the current trip and checking whether it was cancelled.
 * Submitting a stage takes several steps. A single location fix comes first, then a camera photo,
 * then compression, then the upload, and the upload's success sends the status update, which
 * reloads the trip.
 */
package com.norretix.seatodriver.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMapUtils
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.maps2d.model.PolylineOptions
import com.bumptech.glide.Glide
import com.norretix.seatodriver.R
import com.norretix.seatodriver.prefs.AppConfig
import com.norretix.seatodriver.manager.LocationHelper
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.LocationContracts
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.ListEntity
import com.norretix.seatodriver.mvp.model.entity.LocationEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderStatusEntity
import com.norretix.seatodriver.mvp.model.entity.OngoingOrderEntity
import com.norretix.seatodriver.mvp.model.entity.OrderEntity
import com.norretix.seatodriver.mvp.model.entity.UploadEntity
import com.norretix.seatodriver.mvp.model.entity.UploadLocationEntity
import com.norretix.seatodriver.mvp.presenter.MyOrderStatusPresenter
import com.norretix.seatodriver.mvp.presenter.OngoingOrderPresenter
import com.norretix.seatodriver.mvp.presenter.OrderListPresenter
import com.norretix.seatodriver.mvp.presenter.GrabOrderPresenter
import com.norretix.seatodriver.mvp.presenter.UpdateOrderStatusPresenter
import com.norretix.seatodriver.mvp.presenter.UploadFilePresenter
import com.norretix.seatodriver.mvp.presenter.location.LocationPresenter
import com.norretix.seatodriver.mvp.presenter.location.LogPresenter
import com.norretix.seatodriver.mvp.presenter.location.UploadLocationPresenter
import com.norretix.seatodriver.ui.activity.CameraActivity
import com.norretix.seatodriver.ui.activity.HomeActivity
import com.norretix.seatodriver.ui.activity.OrderActivity
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.adapter.HomeAdapter
import com.norretix.seatodriver.ui.dialog.CustomDialog
import com.norretix.seatodriver.ui.dialog.OnlineDialog
import com.norretix.seatodriver.ui.fragment.base.BaseFragment
import com.norretix.seatodriver.util.LogUtil
import com.norretix.seatodriver.util.PermissionUtil
import com.norretix.seatodriver.util.RecyclerViewUtil
import com.norretix.seatodriver.util.compress.CompressListener
import com.norretix.seatodriver.util.compress.ImageCompressor
import com.norretix.seatodriver.util.showToast

import java.io.File

import jp.wasabeef.recyclerview.animators.SlideInRightAnimator
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * 主页fragment
 */
class HomeFragment : BaseFragment() {

    //地图实例
    private val mMap by lazy { mLayoutMap.map }
    //显示中的订单集合
    private val orders = ArrayList<OrderEntity>()
    //待显示的订单集合
    private val pendingOrders = ArrayList<OrderEntity>()
    //数据显示Adapter
    private val mAdapter by lazy { HomeAdapter(mContext, this, orders) }
    //获取等待的订单数据实例
    private val mGetOrdersPresenter by lazy { OrderListPresenter() }
    //抢单实例
    private val mGrabOrderPresenter by lazy { GrabOrderPresenter() }
    //获取当前行程
    private val mGetOngoingOrderPresenter by lazy { OngoingOrderPresenter() }
    //上传照片文件
    private val mUploadPresenter by lazy { UploadFilePresenter() }
    //上传订单状态实例
    private val mUpdateOrderStatusPresenter by lazy { UpdateOrderStatusPresenter() }
    //上传定位信息实例
    private val mUploadLocationPresenter by lazy { UploadLocationPresenter() }
    //查询所有定位信息实例
    private val mGetAllLocationPresenter by lazy { LocationPresenter() }
    //查询订单状态实例
    private val mGetMyOrderStatusPresenter by lazy { MyOrderStatusPresenter() }
    //记录日志实例
    private val mLogPresenter by lazy { LogPresenter() }
    // Factory that returns a new fragment with no arguments.
    companion object {
        /**
         * 实例化HomeFragment
         */
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    /**
     * 初始化动作先于Activity的onResume()
     */
    init {
        // Fields declared below this block, such as handler and locationHistory, are read only
        // inside these callbacks, which run after construction has finished. Only the first
        // element of each polled list is taken; it goes into pendingOrders rather than straight
        // onto the screen.
        mGetOrdersPresenter.attachView(object : ViewContracts.OrderListView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<OrderEntity>>) {
                // A null or empty list leaves both queues untouched. Handler message 1 later moves
                // queued orders into the displayed list.
                val data = result.data
                if (data != null && !data.list.isEmpty()) {
                    // An order that is already waiting or on screen is not queued again when a
                    // later poll returns it.
                    if ((pendingOrders + orders).none { it.id == data.list[0].id })
                        pendingOrders.add(data.list[0])
                }
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
                //5秒后再次获取订单
                if (isResumed) {
                    // The next poll is queued from hideLoading rather than onSuccess, so polling
                    // continues after errors too, as long as the presenter calls hideLoading.
                    // While paused nothing is queued, and onResume restarts the chain with message
                    // 0.
                    handler.sendEmptyMessageDelayed(0, 5000)
                }
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<OrderEntity>>) {
            }
        })
        // Grab results show a loading dialog during the request and report the outcome as a toast.
        mGrabOrderPresenter.attachView(object : ViewContracts.GrabOrderView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                mContext.showToast("抢订单成功,请在我的行程中查看")
                // Removes the row whose id was last passed to grabOrder; pendingOrderId is set
                // just before the request is sent.
                mAdapter.removeOrderById(pendingOrderId)
            }

            override fun showError(msg: String, code: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                mContext.showToast(result.msg)
            }
        })
        // Trip results decide which panel is visible, which stage controls are shown, and whether
        // location points are uploaded.
        mGetOngoingOrderPresenter.attachView(object : ViewContracts.OngoingOrderView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<OngoingOrderEntity>) {
                //当前行程换成了新的行程
                if (ongoingOrder != null) {
                    val data = result.data
                    if (data != null) {
                        if (ongoingOrder!!.id != data.id) {
                            isOrderTracking = false
                            canUpload = false
                            mContext.showToast("行程结束,新的行程开始中...")
                        }
                    }
                }
                // A null data field sets ongoingOrder to null but leaves the views unchanged,
                // because every view update below needs a non-null entity.
                ongoingOrder = result.data
                val entity = ongoingOrder
                if (entity != null) {
                    if (entity.id.isNotEmpty()) {
                        mTvTitle.text = "行程中"
                        // The flag makes the stored history load once per trip, not on every
                        // reload from message 3, status updates or refreshUserInfo.
                        if (!isOrderTracking) {
                            isOrderTracking = true
                            mGetAllLocationPresenter.loadLocations(entity.id)
                        }
                        mTvMore.visibility = View.VISIBLE
                        mLayoutGrab.visibility = View.GONE
                        mLayoutStatus.visibility = View.VISIBLE
                        // The street is appended only when it is non-blank: province, city and
                        // district give "P-C-D", and a street makes it "P-C-D-S".
                        mTvStart.text = if (entity.startStreetName.isNullOrBlank()) {
                            "${entity.startProvinceName}-${entity.startCityName}-${entity.startDistName}"
                        } else {
                            "${entity.startProvinceName}-${entity.startCityName}-${entity.startDistName}-${entity.startStreetName}"
                        }
                        mTvEnd.text = entity.yardName
                        // All three stage panes are hidden first and only the one for the current
                        // stage is shown again. The enabled state is reset to true because stage
                        // 29 disables the button.
                        mLayoutStatus1.visibility = View.GONE
                        mLayoutStatus2.visibility = View.GONE
                        mLayoutStatus3.visibility = View.GONE
                        mLayoutOperation.visibility = View.GONE
                        mLayoutOperation.isEnabled = true
                        mIvCamera.visibility = View.VISIBLE
                        // Stage 0 keeps uploads off, and stages 27 and 28 turn them on. For any
                        // other value no pane or button is shown, and canUpload keeps its previous
                        // value.
                        when (entity.logisticsCategoryId.toInt()) {
                            0 -> {
                                canUpload = false
                                mLayoutStatus1.visibility = View.VISIBLE
                                mLayoutOperation.visibility = View.VISIBLE
                                mTvOperation.text = "提箱提交确认"
                            }
                            27 -> {
                                canUpload = true
                                mLayoutStatus2.visibility = View.VISIBLE
                                mLayoutOperation.visibility = View.VISIBLE
                                mTvOperation.text = "封箱提交确认"
                                // The pick-up label gets a suffix from logisticsStatus: 1 gives
                                // the pending text, 2 the confirmed text, and anything else
                                // nothing.
                                mTvTakeBox2.text = "提箱" + when (entity.logisticsStatus) {
                                    1 -> "(待确认)"
                                    2 -> "(已确认)"
                                    else -> ""
                                }
                            }
                            28 -> {
                                canUpload = true
                                mLayoutStatus3.visibility = View.VISIBLE
                                mLayoutOperation.visibility = View.VISIBLE
                                // The camera icon is hidden at stage 28 because the operation tap
                                // skips the photo step for this stage and asks for confirmation
                                // instead.
                                mIvCamera.visibility = View.GONE
                                mTvOperation.text = "落箱提交确认"
                                mTvTakeBox3.text = "提箱"
                                mTvLoading3.text = "封箱" + when (entity.logisticsStatus) {
                                    1 -> "(待确认)"
                                    2 -> "(已确认)"
                                    else -> ""
                                }
                            }
                            29 -> {
                                canUpload = false
                                mLayoutStatus3.visibility = View.VISIBLE
                                mLayoutOperation.visibility = View.VISIBLE
                                // At stage 29 the button is disabled and shows only the
                                // confirmation state. canUpload goes false, so location points
                                // stop being uploaded.
                                mLayoutOperation.isEnabled = false
                                mIvCamera.visibility = View.GONE
                                mTvOperation.text = when (entity.logisticsStatus) {
                                    1 -> "待确认"
                                    2 -> "已确认"
                                    else -> ""
                                }
                                mTvTakeBox3.text = "提箱"
                                mTvLoading3.text = "封箱"
                            }
                        }
                    } else {
                        // A trip with a blank id is handled the same as having no trip.
                        showError(result.msg, 0)
                    }
                }
            }

            // Resets to the idle state: no trip, no uploading, no tracking, and the grab entry
            // shown. Besides the presenter, onSuccess (blank id) and onFailure call this directly.
            override fun showError(msg: String, code: Int) {
                //没有当前行程
                ongoingOrder = null
                canUpload = false
                isOrderTracking = false
                mLayoutStatus.visibility = View.GONE
                mLayoutStatus1.visibility = View.GONE
                mLayoutStatus2.visibility = View.GONE
                mLayoutStatus3.visibility = View.GONE
                mTvMore.visibility = View.GONE
                mLayoutGrab.visibility = View.VISIBLE
                // If userEntity is null the title keeps whatever text it had.
                AppManager.getInstance().userEntity?.let {
                    if (it.isOnline == 1) {
                        mTvTitle.text = "在线中"
                    } else {
                        mTvTitle.text = "待上线"
                    }
                }
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<OngoingOrderEntity>) {
                showError(result.msg, 0)
            }
        })
        // A successful photo upload moves the trip to its next stage, with the photo URL attached.
        mUploadPresenter.attachView(object : ViewContracts.UploadResultView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<UploadEntity>) {
                val data = result.data
                if (data != null) {
                    // Only a state of exactly "SUCCESS" continues; any other state string is shown
                    // to the driver as a toast.
                    if (data.state == "SUCCESS") {
                        val entity = ongoingOrder
                        if (entity != null) {
                            //照片上传成功后提交下一个状态
                            var status = ""
                            var statusName = ""
                            // The next status follows from the current stage: 0 gives "27", 27
                            // gives "28", and 28 gives "29". For any other stage, status and
                            // statusName stay empty strings and are sent as they are.
                            when (entity.logisticsCategoryId.toInt()) {
                                0 -> {
                                    status = "27"
                                    statusName = "提箱"
                                }
                                27 -> {
                                    status = "28"
                                    statusName = "封箱中"
                                }
                                28 -> {
                                    status = "29"
                                    statusName = "落箱"
                                }
                            }
                            // The coordinate prefers currentLatLng, set by the fix taken when the
                            // operation button is tapped, then lastLatLng, then 0. Declaring it as
                            // Number allows either the Int 0, which toString turns into "0", or a
                            // Double latitude.
                            val latitude: Number = if (currentLatLng == null) {
                                if (lastLatLng == null) 0 else lastLatLng!!.latitude
                            } else {
                                currentLatLng!!.latitude
                            }
                            val longitude: Number = if (currentLatLng == null) {
                                if (lastLatLng == null) 0 else lastLatLng!!.longitude
                            } else {
                                currentLatLng!!.longitude
                            }
                            // Longitude is passed before latitude, and the uploaded photo's URL
                            // goes in the fourth argument.
                            mUpdateOrderStatusPresenter.updateOrderStatus(entity.id, status, statusName, data.url, "", longitude.toString(), latitude.toString())
                        }
                    } else {
                        mContext.showToast(data.state)
                    }
                }
            }

            override fun showError(msg: String, code: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<UploadEntity>) {
                mContext.showToast(result.msg)
            }
        })
        // After a status update succeeds, the trip is reloaded so the panel moves on to the stage
        // the server now reports.
        mUpdateOrderStatusPresenter.attachView(object : ViewContracts.UpdateOrderStatusView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                mContext.showToast("提交成功")
                mGetOngoingOrderPresenter.loadOngoingOrder()
            }

            override fun showError(msg: String, code: Int) {
                mContext.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                mContext.showToast(result.msg)
            }
        })
        // Results of location uploads are ignored; every callback is empty.
        mUploadLocationPresenter.attachView(object : LocationContracts.UploadLocationView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<UploadLocationEntity>) {
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<UploadLocationEntity>) {
            }
        })
        // The stored trail replaces locationHistory completely, so the polyline starts from the
        // server's points and not from those of an earlier trip.
        mGetAllLocationPresenter.attachView(object : LocationContracts.LocationListView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<ListEntity<LocationEntity>>) {
                locationHistory.clear()
                lastLatLng = null
                val data = result.data
                if (data != null && !data.list.isEmpty()) {
                    locationHistory.addAll(data.list)
                }
                //最后一个旧定位作为上一个定位
                if (!locationHistory.isEmpty()) {
                    val entity = locationHistory.last()
                    // Seeding lastLatLng from the newest stored point makes the first live fix
                    // after a reload go through the 20 m distance check instead of being uploaded
                    // unconditionally.
                    lastLatLng = LatLng(entity.latitude, entity.longitude)
                }
                LogUtil.logWithTag("Location", "旧定位数据:" + locationHistory.size)
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<ListEntity<LocationEntity>>) {
            }
        })
        // Polled by handler message 4 while a trip exists, to notice when the user cancels it.
        mGetMyOrderStatusPresenter.attachView(object : ViewContracts.MyOrderStatusView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<MyOrderStatusEntity>) {
                val data = result.data
                //订单已被取消
                if (data != null && data.status == 4) {
                    // With ongoingOrder null, the location callback stops uploading and message 4
                    // stops polling. Message 3 starts reloading the trip every 5 s, and the
                    // dialog's button also reloads it.
                    ongoingOrder = null
                    isOrderTracking = false
                    CustomDialog(mContext).setData(
                            content = "您当前进行的订单已被用户取消,速达建议您继续关注其他订单。",
                            rightListener = View.OnClickListener {
                                mGetOngoingOrderPresenter.loadOngoingOrder()
                            },
                            leftVisibility = View.GONE,
                            titleVisibility = View.GONE).show()
                }
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<MyOrderStatusEntity>) {
            }
        })
        // Log submissions are fire-and-forget; every callback is empty.
        mLogPresenter.attachView(object : LocationContracts.LogView {
            override fun showLoading() {
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
            }

            override fun showError(msg: String, code: Int) {
            }

            override fun hideLoading() {
            }

            override fun onFailure(result: HttpResultEntity<String>) {
            }
        })
    }

    /**
     * 如果是当前行程的订单则刷新当前行程
     */
    fun refreshOngoingOrder(orderId: String) {
        // Only reloads when the given id matches the trip held locally; with no trip, or a
        // different id, nothing is requested.
        val order = ongoingOrder
        if (order != null && orderId == order.id) {
            mGetOngoingOrderPresenter.loadOngoingOrder()
        }
    }

    /**
     * 抢订单Id
     */
    private var pendingOrderId: String? = null

    /**
     * 初始化View
     */
    override fun initViews() {
        // Tapping the head area opens the drawer of the host HomeActivity.
        mLayoutHead.setOnClickListener {
            (mContext as HomeActivity).openDrawer()
        }
        // Both this button and the grab area open OrderActivity only for a driver who is online.
        // An offline driver gets a toast and the online dialog, and a null userEntity makes the
        // tap do nothing.
        mTvMore.setOnClickListener {
            //判断在线
            AppManager.getInstance().userEntity?.let {
                if (it.isOnline == 1) {
                    OrderActivity.start(mActivity)
                } else {
                    mContext.showToast("请先上线")
                    OnlineDialog(mContext).show()
                }
            }
        }
        mLayoutGrab.setOnClickListener {
            //判断在线
            AppManager.getInstance().userEntity?.let {
                if (it.isOnline == 1) {
                    OrderActivity.start(mActivity)
                } else {
                    mContext.showToast("请先上线")
                    OnlineDialog(mContext).show()
                }
            }
        }
        // Submitting a stage runs in order: online check, location permission, a single fix, then
        // either a confirm dialog (stage 28) or camera permissions and CameraActivity. The camera
        // result comes back in onActivityResult.
        mLayoutOperation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AppManager.getInstance().userEntity?.let {
                    if (it.isOnline == 1) {
                        PermissionUtil.from(mActivity)
                                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                                .setCallback(object : PermissionUtil.PermissionCallback {
                                    override fun onGranted() {
                                        // The dialog covers the single fix and is dismissed in its
                                        // callback whether or not a location arrived. A null
                                        // location ends the flow silently.
                                        mLoadingDialog.show()
                                        //先定位当前位置再提交
                                        LocationHelper.getInstance().startSingleLocation(mContext, object : AMapLocationListener {
                                            override fun onLocationChanged(location: AMapLocation?) {
                                                mLoadingDialog.dismiss()
                                                if (location != null) {
                                                    // The fix is kept so that the status update sent
                                                    // after the photo upload carries this position.
                                                    currentLatLng = LatLng(location.latitude, location.longitude)
                                                    val entity = ongoingOrder
                                                    //落箱不需要拍照
                                                    if (entity != null && entity.logisticsCategoryId.toInt() == 28) {
                                                        CustomDialog(mContext).setData(
                                                                content = "您确认要提交落箱吗?",
                                                                rightListener = View.OnClickListener {
                                                                    // Same fallback as after the photo upload: the fresh
                                                                    // fix, then the last uploaded point, then 0.
                                                                    val latitude: Number = if (currentLatLng == null) {
                                                                        if (lastLatLng == null) 0 else lastLatLng!!.latitude
                                                                    } else {
                                                                        currentLatLng!!.latitude
                                                                    }
                                                                    val longitude: Number = if (currentLatLng == null) {
                                                                        if (lastLatLng == null) 0 else lastLatLng!!.longitude
                                                                    } else {
                                                                        currentLatLng!!.longitude
                                                                    }
                                                                    mUpdateOrderStatusPresenter.updateOrderStatus(entity.id, "29", "落箱", "", "", longitude.toString(), latitude.toString())
                                                                }).show()
                                                        // Returning here keeps stage 28 from going on to the
                                                        // camera permission request.
                                                        return
                                                    }
                                                    PermissionUtil.from(mActivity)
                                                            .setPermissions(Manifest.permission.CAMERA,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                                                            .setCallback(object : PermissionUtil.PermissionCallback {
                                                                override fun onGranted() {
                                                                    // Request code 1002 is the value onActivityResult
                                                                    // checks before it compresses and uploads the photo.
                                                                    CameraActivity.start(mActivity, 1002)
                                                                }

                                                                override fun onDenied() {
                                                                    mContext.showToast(getString(R.string.no_permission))
                                                                }
                                                            }).request()
                                                }
                                            }
                                        })
                                    }

                                    override fun onDenied() {
                                        mContext.showToast(getString(R.string.no_permission))
                                    }
                                }).request()
                    } else {
                        mContext.showToast("请先上线")
                        OnlineDialog(mContext).show()
                    }
                }
            }
        })
    }

    /**
     * 抢单
     */
    fun grabOrder(id: String) {
        // The id is stored before the request so the success callback knows which row to remove.
        pendingOrderId = id
        mGrabOrderPresenter.submitGrab(id)
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // The map view is given the host activity's saved state. Map setup runs before the list is
        // configured.
        mLayoutMap.onCreate((mActivity as BaseActivity).savedInstanceState)
        initMapLocation()
        mLvDisplay.layoutManager = LinearLayoutManager(mContext)
        // Every item gets the same offsets: the large dimension on the left and right, the normal
        // dimension on top, and nothing below.
        mLvDisplay.addItemDecoration(RecyclerViewUtil.DividerItemDecoration(object : RecyclerViewUtil.DividerItemDecoration.OffsetProvider {
            override fun getOffset(position: Int): Rect {
                val left = resources.getDimensionPixelOffset(R.dimen.large)
                val top = resources.getDimensionPixelOffset(R.dimen.normal)
                return Rect(left, top, left, 0)
            }
        }))
        mLvDisplay.adapter = mAdapter
        // Adds, removes, moves and changes each animate for 500 ms, so a new order slides in from
        // the right.
        mLvDisplay.itemAnimator = SlideInRightAnimator().apply {
            addDuration = 500
            removeDuration = 500
            moveDuration = 500
            changeDuration = 500
        }
    }

    /**
     * 刷新信息
     */
    fun refreshUserInfo() {
        // A blank avatar falls back to the default head drawable; otherwise the avatar value is
        // loaded with Glide.
        AppManager.getInstance().userEntity?.let {
            val request = if (it.avatar.isNullOrBlank()) {
                Glide.with(mContext).load(R.drawable.ic_head)
            } else {
                Glide.with(mContext).load(it.avatar)
            }
            request
                    .into(mIvImage)
            // An offline driver is prompted to go online. If going online succeeds, the title
            // shows the trip state when a trip exists and the online state otherwise.
            if (it.isOnline == 1) {
                mTvTitle.text = "在线中"
            } else {
                mTvTitle.text = "待上线"
                mContext.showToast("请先上线")
                OnlineDialog(mContext, object : OnlineDialog.OnlineCallback {
                    override fun onSuccess() {
                        if (ongoingOrder == null)
                            mTvTitle.text = "在线中"
                        else {
                            mTvTitle.text = "行程中"
                        }
                    }

                }).show()
            }

            //同时更新当前行程
            mGetOngoingOrderPresenter.loadOngoingOrder()
        }

    }

    // Changes the title only when there is no trip, so the trip title is not overwritten.
    fun updateIdleTitle() {
        if (ongoingOrder == null) {
            mTvTitle.text = "待上线"
        }
    }

    /**
     * 上传的照片路径
     */
    private var photoPath: String? = null
    // Only a successful result for request 1002 with data is handled. The "path" extra is
    // compressed into the photo cache directory, and the compressed file is uploaded. The upload's
    // success callback then submits the next stage.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            photoPath = data.getStringExtra("path")
            //图片压缩
            ImageCompressor.with(mContext)
                    .load(photoPath)
                    .ignoreBy(200)
                    .setTargetDir(AppConfig.instance.photoCachePath)
                    .setCompressListener(object : CompressListener {

                        override fun onStart() {
                            mLoadingDialog.show()
                        }

                        override fun onSuccess(file: File?) {
                            mLoadingDialog.dismiss()
                            // The same label is passed for both of the first two arguments.
                            mUploadPresenter.uploadFile("orders_driver", "orders_driver", file!!)
                        }

                        override fun onError(e: Throwable?) {
                            mLoadingDialog.dismiss()
                            mContext.showToast(getString(R.string.photo_compress_error))
                        }

                    }).launch()
        }
    }

    /**
     * 销毁动作
     */
    override fun onDestroyView() {
        // Tears down the map, stops tracking and detaches every presenter from the view objects
        // attached in init.
        super.onDestroyView()
        mLayoutMap.onDestroy()
        stopLocation()
        mGetOrdersPresenter.detachView()
        mGrabOrderPresenter.detachView()
        mGetOngoingOrderPresenter.detachView()
        mUploadPresenter.detachView()
        mUpdateOrderStatusPresenter.detachView()
        mUploadLocationPresenter.detachView()
        mGetMyOrderStatusPresenter.detachView()
        mGetAllLocationPresenter.detachView()
        mLogPresenter.detachView()
    }

    /**
     * 停止动作
     */
    override fun onPause() {
        // While paused, location keeps running in the background with a notification built by
        // LocationHelper. All five handler jobs are removed, and any tip sound is stopped and
        // released.
        super.onPause()
        mLayoutMap.onPause()
        locationClient?.enableBackgroundLocation(1000, LocationHelper.getInstance().buildNotification(mContext))
        handler.removeMessages(0)
        handler.removeMessages(1)
        handler.removeMessages(2)
        handler.removeMessages(3)
        handler.removeMessages(4)
        stopTipSound()
    }

    /**
     * 开启
     */
    override fun onResume() {
        // Tracking is started unless a started client already exists. On the first resume the
        // client may still be null, because it is only created once permission is granted;
        // disableBackgroundLocation is then skipped.
        super.onResume()
        mLayoutMap.onResume()
        startLocationTracking()
        locationClient?.disableBackgroundLocation(true)
        //循环获取所有订单
        handler.sendEmptyMessage(0)
        //展示订单
        handler.sendEmptyMessage(1)
        //删除已过时订单
        handler.sendEmptyMessage(2)
        //查询当前行程
        handler.sendEmptyMessage(3)
        //查询当前订单执行情况
        handler.sendEmptyMessage(4)
    }

    /**
     * 保存的状态
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mLayoutMap.onSaveInstanceState(outState)
    }

    /**
     * 初始化地图定位
     */
    private fun initMapLocation() {
        // Before any fix, the camera is centred on the position LocationHelper last held.
        val latLng = LatLng(LocationHelper.getInstance().latitude, LocationHelper.getInstance().longitude)
        mMap.uiSettings.isZoomControlsEnabled = false
        //修改定位的位置为以之前的为中心
        mMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng))
        //设置缩放倍数
        mMap.animateCamera(CameraUpdateFactory.zoomBy(20f))
        //定位
        PermissionUtil.from(mActivity)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .setCallback(object : PermissionUtil.PermissionCallback {
                    override fun onGranted() {
                        LocationHelper.getInstance().startSingleLocation(mContext, object : AMapLocationListener {
                            override fun onLocationChanged(location: AMapLocation?) {
                                location?.let {
                                    AppManager.getInstance().token = it.latitude.toString()
                                    AppManager.getInstance().deviceId = it.longitude.toString()

                                    // The login log entry is submitted after the first single fix
                                    // succeeds.
                                    mLogPresenter.submitLog("login", "")
                                    val latLng = LatLng(it.latitude, it.longitude)
                                    mMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng))
                                    // Clearing removes all earlier markers and polylines, so only
                                    // the marker for this fix remains.
                                    mMap.clear()
                                    val markerOptions = MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_location_orange)))
                                            .position(latLng)
                                    mMap.addMarker(markerOptions)
                                }
                            }
                        })
                    }

                    override fun onDenied() {

                    }

                }).request()
    }

    /**
     * 定位
     */
    private var locationClient: AMapLocationClient? = null
    // The point last uploaded, or the newest stored point. It is the reference for the 20 m check.
    private var lastLatLng: LatLng? = null
    // Position from the fix taken when the operation button is tapped, used to tag status updates.
    private var currentLatLng: LatLng? = null
    // True once the current trip's stored locations have been requested.
    private var isOrderTracking: Boolean = false
    // True only at stages 27 and 28; the location callback uploads points only while this is set
    // and a trip exists.
    private var canUpload: Boolean = false
    // Trip last returned by the server, or null when there is none or it was cancelled.
    private var ongoingOrder: OngoingOrderEntity? = null

    /**
     * 实时追踪
     */
    private fun startLocationTracking() {
        // This guard keeps a second interval client from being created on every resume while one
        // is already running.
        if (locationClient != null && locationClient!!.isStarted) {
            return
        }
        LogUtil.logWithTag("Location", "开始定位")
        PermissionUtil.from(mActivity)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .setCallback(object : PermissionUtil.PermissionCallback {
                    override fun onGranted() {
                        // Requests repeated fixes with 10000 passed as the interval and keeps the
                        // returned client for pausing and stopping.
                        locationClient = LocationHelper.getInstance().startIntervalLocation(mContext, 10000, object : AMapLocationListener {
                            override fun onLocationChanged(location: AMapLocation?) {
                                // Fixes that arrive after the fragment has been detached are
                                // dropped before they touch the map or the fields.
                                if (isDetached) return
                                if (location != null) {
                                    LogUtil.logWithTag("Location", location.address)
                                    val latLng = LatLng(location.latitude, location.longitude)
                                    // Each fix redraws the map from scratch: the marker, and the
                                    // trail if a trip is uploading.
                                    mMap.clear()
                                    mMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng))
                                    //更新图标
                                    mMap.addMarker(MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(resources, R.drawable.ic_location_orange)))
                                            .position(latLng))
                                    //canUpload是否上传条件
                                    if (canUpload && ongoingOrder != null) {
                                        // Every fix during an uploading stage is added to the
                                        // trail, including fixes the distance check then skips.
                                        // The polyline therefore shows all points, while the
                                        // server gets only those 20 m apart.
                                        locationHistory.add(LocationEntity(location.latitude, location.longitude))
                                        val points = ArrayList<LatLng>()
                                        locationHistory.forEach {
                                            points.add(LatLng(it.latitude, it.longitude))
                                        }
                                        if (!points.isEmpty())
                                            mMap.addPolyline(PolylineOptions()
                                                    .addAll(points)
                                                    .width(10f)
                                                    .color(ContextCompat.getColor(mContext, R.color.orange))
                                                    .setDottedLine(true))
                                        // With no reference point, for example a trip with no
                                        // stored locations, the first fix is uploaded without a
                                        // distance check.
                                        if (lastLatLng == null) {
                                            LogUtil.logWithTag("Location", "未找到上一个定位")
                                            uploadLocation(location.latitude, location.longitude, location.speed, location.bearing, location.time)
                                        } else {
                                            //判断两个点是否大于20米
                                            val lastPoint = LatLng(lastLatLng!!.latitude, lastLatLng!!.longitude)
                                            // For example, a fix 25 m from lastLatLng is uploaded
                                            // and becomes the new reference. A fix 15 m away
                                            // returns early and leaves lastLatLng where it was.
                                            if (AMapUtils.calculateLineDistance(lastPoint, LatLng(location.latitude, location.longitude)) > 20) {
                                                LogUtil.logWithTag("Location", "距离大于20米")
                                                uploadLocation(location.latitude, location.longitude, location.speed, location.bearing, location.time)
                                            } else {
                                                LogUtil.logWithTag("Location", "距离小于20米")
                                                return
                                            }
                                        }
                                        // lastLatLng advances only on an upload, so each 20 m
                                        // check is against the last uploaded point and slow drift
                                        // is uploaded once it adds up to 20 m.
                                        lastLatLng = LatLng(location.latitude, location.longitude)
                                    } else {
                                        LogUtil.logWithTag("Location", "不满足上传条件:$canUpload   $ongoingOrder")
                                    }
                                }
                            }
                        })
                    }

                    override fun onDenied() {

                    }

                }).request()

    }

    // Nulling the client lets the next startLocationTracking build a new one.
    private fun stopLocation() {
        LogUtil.logWithTag("Location", "停止定位")
        locationClient?.stopLocation()
        locationClient = null
    }

    /**
     * 播放提示音
     */
    private var mediaPlayer: MediaPlayer? = null
    // Any previous player is released first, so at most one tip sound plays. The raw resource is
    // prepared synchronously and played at half volume on the music stream.
    private fun playTipSound() {
        stopTipSound()
        mediaPlayer = MediaPlayer()
        mediaPlayer?.apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
            val openFd = resources.openRawResourceFd(R.raw.tips1)
            setDataSource(openFd.fileDescriptor, openFd.startOffset, openFd.length)
            openFd.close()
            setVolume(0.5f, 0.5f)
            prepare()
            start()
        }
    }

    // Called before each new sound and from onPause.
    private fun stopTipSound() {
        mediaPlayer?.let {
            // A player that has finished is released too, not only one still playing.
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
            mediaPlayer = null
        }
    }

    /**
     * 上传定位
     */
    private fun uploadLocation(lat: Double, lng: Double, speed: Float, bearing: Float, gpsTime: Long) {
        // With no trip, the order id and stage are sent as empty strings; with no user, the driver
        // id is an empty string.
        LogUtil.logWithTag("Location", "上传定位信息")
        val orderId = if (ongoingOrder == null) {
            ""
        } else {
            ongoingOrder!!.id
        }
        val driverId = AppManager.getInstance().userEntity?.id ?: ""
        val stage = ongoingOrder?.logisticsCategoryId ?: ""
        mUploadLocationPresenter.uploadLocation(lat, lng, speed, bearing, gpsTime, orderId, driverId, stage)
    }

    /**
     * 位置历史集合
     */
    private val locationHistory = ArrayList<LocationEntity>()


    /**
     * 加载数据Handler
     */
    private val handler = Handler(Handler.Callback {
        // Message codes: 0 polls orders, and hideLoading queues the next poll after 5 s. 1 shows a
        // queued order and 2 drops expired ones, each every 500 ms. 3 checks the trip and 4 checks
        // for cancellation, each every 5 s. Each job re-posts itself only while the fragment is
        // resumed.
        when (it.what) {
            0 -> {
                //获取订单集合
                mGetOrdersPresenter.loadOrders(1, 1, "0")
            }
            1 -> {
                //显示一条待显示的订单并播放提示音
                if (orders.size < 2 && !pendingOrders.isEmpty()) {
                    mAdapter.addOrder(pendingOrders[0])
                    pendingOrders.removeAt(0)
                    mLvDisplay.scrollToPosition(0)
                    playTipSound()
                }
                if (isResumed) {
                    it.target.sendEmptyMessageDelayed(1, 500)
                }
            }
            2 -> {
                mAdapter.removeExpiredOrder()
                if (isResumed) {
                    it.target.sendEmptyMessageDelayed(2, 500)
                }
            }
            3 -> {
                //本地无行程或行程已落箱 则重新查询当前行程
                if (ongoingOrder == null || ongoingOrder?.logisticsCategoryId?.toInt() == 29) {
                    mGetOngoingOrderPresenter.loadOngoingOrder()
                }
                //当前行程
                if (isResumed) {
                    it.target.sendEmptyMessageDelayed(3, 5000)
                }
            }
            4 -> {
                // Cancellation is checked only while a trip is held locally.
                ongoingOrder?.run {
                    mGetMyOrderStatusPresenter.loadOrderStatus(this.id)
                }
                //当前订单状态
                if (isResumed) {
                    it.target.sendEmptyMessageDelayed(4, 5000)
                }
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return@Callback false
    })
}
