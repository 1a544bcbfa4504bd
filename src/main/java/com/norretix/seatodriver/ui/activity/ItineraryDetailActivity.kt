/*
 * Shows the details of one order, whose id arrives in the launching intent, and lets the driver
 * dial contacts, view two attached images and start a cancellation. The presenter gets its view
 * callbacks in the init block, initViews asks it to load the order, and onSuccess stores the
 * result in orderDetail before filling the layout. Every click handler reads orderDetail, so each
 * does nothing until a load has succeeded. A cancellation runs in CancelOrderActivity under
 * request code 0, and onActivityResult passes RESULT_OK back to this screen's caller and reloads
 * the order.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.norretix.seatodriver.R
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.MyOrderDetailEntity
import com.norretix.seatodriver.mvp.presenter.MyOrderDetailPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.util.showToast

import kotlinx.android.synthetic.main.activity_itinerary_detail.*

import java.text.SimpleDateFormat

class ItineraryDetailActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The requestCode lets the caller learn whether an order was cancelled here, because this
         * screen only sets RESULT_OK after a cancellation comes back OK.
         */
        fun start(activity: AppCompatActivity, id: String, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, ItineraryDetailActivity::class.java).putExtra("id", id), requestCode)
        }
    }

    /**
     * Being lazy, the intent is read on first use in initViews, not while the activity is being
     * constructed.
     */
    private val mId: String by lazy { intent.getStringExtra("id") }
    private val mGetMyOrderDetailPresenter: MyOrderDetailPresenter by lazy { MyOrderDetailPresenter() }

    /**
     * This runs during construction, before onCreate, and forces the lazy presenter to be created.
     * It only registers callbacks, so no view is touched until the presenter calls back after a
     * load.
     */
    init {
        mGetMyOrderDetailPresenter.attachView(
                object : ViewContracts.MyOrderDetailView {
                    override fun onSuccess(result: HttpResultEntity<MyOrderDetailEntity>) {
                        // This is stored before the views are filled so the click handlers can
                        // read the same order.
                        orderDetail = result.data
                        orderDetail?.let { order ->
                            val startAddress: StringBuilder = StringBuilder()
                            // With province "A", city "B", district "C" and a blank street the
                            // text is "A-B-C". With street "D" it becomes "A-B-C-D".
                            if (order.startStreetName.isNullOrBlank()) {
                                startAddress.append(order.startProvinceName).append("-").append(order.startCityName).append("-").append(order.startDistName)
                            } else {
                                startAddress.append(order.startProvinceName).append("-").append(order.startCityName).append("-").append(order.startDistName).append("-").append(order.startStreetName)
                            }
                            mTvPackingAddress.text = startAddress.toString()//收货地址
                            mTvTowingAddress.text = order.yardName  //堆场名称
                            mTvOceanVessel.text = order.shipName//海轮
                            mTvVoyageNumber.text = order.voyageNumber//航次
                            mTvDetailedAddress.text = order.startAddress//详细地址
                            mTvBillOfLadingNo.text = order.shippingNo//提取运单号
                            mTvContactPeople.text = order.trueName//联系人
                            mTvContactNumber.text = order.mobile//联系电话
                            mTvName.text = order.name//货物名称
                            // loadingAt holds epoch seconds as a string, so "1500000000" becomes
                            // 1500000000000 ms, formatted in the device's default time zone.
                            mTvDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.loadingAt.toLong() * 1000)//装货时间
                            // The emptiness check comes before toLong so that "" is never parsed.
                            // An empty value or "0" leaves the port cutting time text as it was.
                            if (order.endPortTime.isNotEmpty() && order.endPortTime.toLong() > 0) {
                                mTvPortCuttingTime.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.endPortTime.toLong() * 1000)//截港时间
                            }
                            mTvWeight.text = order.weight//货物重量
                            mTvRemark.text = order.remark//备注
                            mTvTotalMoney.text = order.totalPrice//总运费
                            //进货图片
                            val incomingImage = order.incomingGoodsImage
                            // A blank image gives the gray, inactive style. Otherwise the tile
                            // turns orange with white icon and text.
                            if (incomingImage.isNullOrBlank()) {
                                mLayoutIncomingGoods.setBackgroundResource(R.drawable.bg_round_gray_all_radius)
                                mIvIncomingGoods.setImageResource(R.drawable.ic_incoming_goods)
                                mTvIncomingGoods.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                            } else {
                                mLayoutIncomingGoods.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                                mIvIncomingGoods.setImageResource(R.drawable.ic_incoming_goods_white)
                                mTvIncomingGoods.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                            }
                            //旅行箱图片
                            val suitcaseImage = order.suitcaseImage
                            if (suitcaseImage.isNullOrBlank()) {
                                mLayoutSuitcase.setBackgroundResource(R.drawable.bg_round_gray_all_radius)
                                mIvSuitcase.setImageResource(R.drawable.ic_suitcase)
                                mTvSuitcase.setTextColor(ContextCompat.getColor(mContext, R.color.color_999999))
                            } else {
                                mLayoutSuitcase.setBackgroundResource(R.drawable.bg_round_orange_all_radius)
                                mIvSuitcase.setImageResource(R.drawable.ic_suitcase_white)
                                mTvSuitcase.setTextColor(ContextCompat.getColor(mContext, R.color.white))
                            }
                            // Every branch sets visibility, and each visible branch also sets
                            // text, enabled state and background. That matters because a reload
                            // after cancelling can move an order from status 2 to 4 or 5, and this
                            // render must overwrite the earlier one.
                            when (order.status) {
                                2 -> {
                                    // Only for status 2 is the button live, and it is hidden when
                                    // the category id is 29.
                                    if (order.logisticsCategoryId.toInt() != 29) {
                                        mBtnCancel.visibility = View.VISIBLE
                                        mBtnCancel.text = "取消订单"
                                        mBtnCancel.isEnabled = true
                                        mBtnCancel.setBackgroundResource(R.drawable.bg_orange_gradual)
                                    } else {
                                        mBtnCancel.visibility = View.GONE
                                    }
                                }
                                4 -> {
                                    mBtnCancel.visibility = View.VISIBLE
                                    // For status 4 a cancelStatus of 2 wins over any compensation.
                                    // Example: cancelStatus 1 with redressPrice "12.5" shows
                                    // "用户已取消(赔偿12.5元)", and redressPrice "0" shows "用户已取消".
                                    val text = if (order.cancelStatus == 2) {
                                        "取消中"
                                    } else {
                                        if (order.redressPrice.toDouble() > 0) {
                                            "用户已取消(赔偿${order.redressPrice}元)"
                                        } else {
                                            "用户已取消"
                                        }
                                    }
                                    mBtnCancel.text = text
                                    mBtnCancel.isEnabled = false
                                    // A plain color replaces the gradient drawable that status 2
                                    // sets, so the disabled look survives a re-render.
                                    mBtnCancel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_999999))
                                }
                                5 -> {
                                    mBtnCancel.visibility = View.VISIBLE
                                    val text = if (order.cancelStatus == 2) {
                                        "取消中"
                                    } else {
                                        "已取消"
                                    }
                                    mBtnCancel.text = text
                                    mBtnCancel.isEnabled = false
                                    mBtnCancel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_999999))
                                }
                                else -> {
                                    mBtnCancel.visibility = View.GONE
                                }
                            }
                        }
                    }

                    // A failed response only shows the server message. orderDetail keeps whatever
                    // was loaded before.
                    override fun onFailure(result: HttpResultEntity<MyOrderDetailEntity>) {
                        this@ItineraryDetailActivity.showToast(result.msg)
                    }

                    // Same as onFailure, but with the message that the presenter reports for the
                    // error.
                    override fun showError(msg: String, code: Int) {
                        this@ItineraryDetailActivity.showToast(msg)
                    }

                    override fun showLoading() {
                        // The presenter calls showLoading and hideLoading around a load, so the
                        // dialog covers the request, including the reload after a cancellation.
                        mLoadingDialog.show()
                    }

                    override fun hideLoading() {
                        mLoadingDialog.dismiss()
                    }
                }
        )
    }

    /**
     * Property initializers run in declaration order, so this null is set after the init block.
     * Nothing is lost, because onSuccess can only write the field after initViews starts a load.
     */
    private var orderDetail: MyOrderDetailEntity? = null

    override fun getLayoutId(): Int = R.layout.activity_itinerary_detail

    override fun initViews() {
        //载入订单详情
        mGetMyOrderDetailPresenter.loadOrderDetail(mId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 is the one onCancelClick uses. The result is forwarded so the screen that
        // started this one can also refresh, and the reload shows the new status.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(resultCode)
            mGetMyOrderDetailPresenter.loadOrderDetail(mId)//载入订单详情
        }
    }

    fun onBackClick(v: View) {
        finish()
    }

    fun onCallUserClick(v: View) {
        //打电话
        val order = orderDetail
        // Nothing is dialled until the order has loaded with a non-empty user mobile. ACTION_DIAL only
        // opens the dialer and does not place the call.
        if (order != null && order.userMobile.isNotEmpty()) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + order.userMobile)
            startActivity(callIntent)
        }

    }

    fun onCallClick(v: View) {
        //打电话
        val order = orderDetail
        // This dials the order's mobile, the number shown as the contact number. onCallUserClick
        // uses userMobile instead.
        if (order != null && order.mobile.isNotEmpty()) {
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:" + order.mobile)
            startActivity(callIntent)
        }

    }

    fun onCancelClick(v: View) {
        orderDetail?.let {
            // The id comes from the loaded order rather than from mId, and request code 0 ties the
            // reply to onActivityResult.
            CancelOrderActivity.start(mActivity, it.id, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This releases the view object that was attached in the init block.
        mGetMyOrderDetailPresenter.detachView()
    }

    fun onIncomingGoodsClick(v: View) {
        val order = orderDetail
        // The stored image value goes to PhotoActivity unchanged. The check here is isNotEmpty,
        // while the styling in onSuccess tests isNullOrBlank.
        if (order != null && order.incomingGoodsImage.isNotEmpty()) {
            PhotoActivity.start(mActivity, order.incomingGoodsImage)
        }
    }

    fun onSuitcaseClick(v: View) {
        val order = orderDetail
        // Works the same way as onIncomingGoodsClick, but for the suitcase image.
        if (order != null && order.suitcaseImage.isNotEmpty()) {
            PhotoActivity.start(mActivity, order.suitcaseImage)

        }
    }
}
