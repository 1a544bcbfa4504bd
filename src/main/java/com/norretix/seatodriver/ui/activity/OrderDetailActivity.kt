/*
 * Shows one order's details, fetched by the id from the launch intent, and lets the driver grab
 * that order. The init block attaches an anonymous view to each presenter at construction, so
 * callbacks exist before initViews starts the detail load. The detail callback fills the text
 * views, and the grab callback sets RESULT_OK and closes the screen. Both presenters are detached
 * in onDestroy, and callers launch through start or startForResult, which put the id under the
 * "id" extra that mId reads.
 */
package com.norretix.seatodriver.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.model.entity.OrderDetailEntity
import com.norretix.seatodriver.mvp.presenter.OrderDetailPresenter
import com.norretix.seatodriver.mvp.presenter.GrabOrderPresenter
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import com.norretix.seatodriver.ui.dialog.OnlineDialog
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.SimpleDateFormat

class OrderDetailActivity : BaseActivity() {
    /**
     * Lazy because the intent is not yet available at construction; the same id feeds both the
     * detail load and the grab request.
     */
    private val mId by lazy { intent.getStringExtra("id") }

    private val mGetOrderDetailPresenter by lazy { OrderDetailPresenter() }
    private val mGrabOrderPresenter by lazy { GrabOrderPresenter() }

    override fun getLayoutId() = R.layout.activity_order_detail

    override fun initViews() {
        // The view was attached in init, so the response reaches the OrderDetailView callbacks
        // below.
        mGetOrderDetailPresenter.loadOrderDetail(mId)
    }

    fun onBackClick(v: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the anonymous views attached in init, which hold references to this activity's
        // dialog and views.
        mGetOrderDetailPresenter.detachView()
        mGrabOrderPresenter.detachView()
    }

    fun onGrabClick(v: View) {
        // Nothing happens at all when AppManager holds no user.
        val userEntity = AppManager.getInstance().userEntity

        if (userEntity != null) {
            // Only isOnline == 1 allows a grab; any other value shows a toast and opens
            // OnlineDialog so the driver can go online first.
            if (userEntity.isOnline == 1) {
                mGrabOrderPresenter.submitGrab(mId)
            } else {
                mContext.showToast("请先上线")
                OnlineDialog(mContext).show()
            }
        }
    }

    companion object {
        fun start(activity: AppCompatActivity, id: String) {
            activity.startActivity(Intent(activity, OrderDetailActivity::class.java).putExtra("id", id))
        }

        /**
         * The grab callback sets RESULT_OK before finishing, so a caller using this variant can
         * tell that the grab succeeded.
         */
        fun startForResult(activity: AppCompatActivity, id: String, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, OrderDetailActivity::class.java).putExtra("id", id),
                requestCode
            )
        }
    }

    /**
     * Init blocks run during construction, after the lazy delegates above are set up, so both
     * presenters are created here and have views before initViews sends any request.
     */
    init {
        mGetOrderDetailPresenter.attachView(object : ViewContracts.OrderDetailView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            override fun onSuccess(result: HttpResultEntity<OrderDetailEntity>) {

                // Null data leaves every view at its layout default. For the address, a province
                // A, city B, district C and blank street give "A-B-C", while street D gives
                // "A-B-C-D".
                result.data?.let { data ->
                    // The street part is only appended when it is present
                    mTvPackingAddress.text = "${data.startProvinceName}-${data.startCityName}-${data.startStreetName.let {
                        if (it.isNullOrBlank()) {
                            data.startDistName
                        } else {
                            "${data.startDistName}-${data.startStreetName}"
                        }
                    }}"
                    mTvTowingAddress.text = data.yardName
                    mTvAddress.text = data.startAddress
                    mTvOceanVessel.text = data.shipName
                    mTvVoyageNumber.text = data.voyageNumber
                    mTvName.text = data.name
                    // loadingAt holds seconds as a string; times 1000 gives the milliseconds
                    // SimpleDateFormat takes, so "1500" formats 1500000 ms in the device's default
                    // time zone.
                    mTvDate.text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(data.loadingAt.toLong() * 1000)
                    mTvWeight.text = data.weight

                    // An empty, zero or negative endPortTime skips the formatting and leaves the
                    // port cutting time view unset.
                    if (data.endPortTime.isNotEmpty() && data.endPortTime.toLong() > 0) {
                        mTvPortCuttingTime.text =
                            SimpleDateFormat("yyyy-MM-dd HH:mm").format(data.endPortTime.toLong() * 1000)
                    }

                    mTvRemark.text = data.remark
                    mTvTotalMoney.text = data.totalPrice
                }
            }

            override fun showError(msg: String, code: Int) {
                this@OrderDetailActivity.showToast(msg)
            }

            override fun hideLoading() {
                mLoadingDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<OrderDetailEntity>) {
                this@OrderDetailActivity.showToast(result.msg)
            }
        })

        mGrabOrderPresenter.attachView(object : ViewContracts.GrabOrderView {
            override fun showLoading() {
                mLoadingDialog.show()
            }

            // The String payload is ignored; success alone reports RESULT_OK to a startForResult
            // caller and closes the screen.
            override fun onSuccess(result: HttpResultEntity<String>) {
                mContext.showToast("抢订单成功,请在我的行程中查看")
                setResult(Activity.RESULT_OK)
                finish()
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
    }
}
