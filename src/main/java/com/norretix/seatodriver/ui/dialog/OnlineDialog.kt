/*
 * Lets the user pick one or more days, today or later, on a multi-select calendar and sends them
 * to OnlinePresenter.setOnline as Unix seconds joined by "_". The presenter is attached in init
 * and detached in onStop, and its view callbacks drive a loading dialog and toasts. On success the
 * dialog marks the cached user entity as online, stores the sent dates on it, notifies the
 * callback and closes. When it opens, the dialog pre-selects stored dates that fall on today or
 * later.
 */
package com.norretix.seatodriver.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.norretix.seatodriver.R
import com.norretix.seatodriver.manager.AppManager
import com.norretix.seatodriver.mvp.contract.ViewContracts.OnlineView
import com.norretix.seatodriver.mvp.model.entity.HttpResultEntity
import com.norretix.seatodriver.mvp.presenter.OnlinePresenter
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.dialog_online.*

/**
 * Online Date Selection Dialog
 */
class OnlineDialog(
    private val context: Context,
    private val callback: OnlineCallback? = null
) : Dialog(context, R.style.dialog) {

    // Holds the last string sent to the presenter, and onSuccess reads it back, so it has to match
    // what was uploaded.
    private var takeDates = StringBuffer()

    // Loading dialog (lazy initialization)
    private val loadingDialog by lazy { LoadingDialog(context) }

    // Presenter (lazy initialization)
    private val onlinePresenter by lazy { OnlinePresenter() }

    init {
        // Attach view to presenter
        onlinePresenter.attachView(object : OnlineView {
            override fun showLoading() {
                loadingDialog.show()
            }

            override fun hideLoading() {
                loadingDialog.dismiss()
            }

            override fun showError(errorMsg: String, errorCode: Int) {
                context.showToast(errorMsg)
            }

            override fun onSuccess(result: HttpResultEntity<String>) {
                context.showToast("上线成功")
                AppManager.getInstance().userEntity?.apply {
                    isOnline = 1
                    // Splitting "100_200" gives ["100", "200"], the same seconds strings that
                    // onCreate later turns back into milliseconds.
                    takeDates = this@OnlineDialog.takeDates.toString().split("_").toMutableList()
                }
                callback?.onSuccess()
                this@OnlineDialog.dismiss()
            }

            override fun onFailure(result: HttpResultEntity<String>) {
                context.showToast(result.msg)
            }
        })
    }

    /**
     * Setup calendar view
     */
    private fun setupCalendar() {
        // Calendar month change listener
        mVCalendar.setOnMonthChangeListener { year: Int, month: Int ->
            mTvCalendarTitle.text = "${year}年 ${month}月"
        }

        // Calendar multi-select listener
        mVCalendar.setOnCalendarMultiSelectListener(object :
            CalendarView.OnCalendarMultiSelectListener {
            // Both empty overrides mean nothing happens on an out-of-range pick or a normal
            // selection; only exceeding the size limit shows a toast.
            override fun onCalendarMultiSelectOutOfRange(calendar: Calendar?) {
            }

            override fun onMultiSelectOutOfSize(calendar: Calendar?, maxSize: Int) {
                context.showToast("最多选择${maxSize}天")
            }

            override fun onCalendarMultiSelect(calendar: Calendar?, curSize: Int, maxSize: Int) {
            }
        })

        // Calendar intercept listener - prevent selecting past dates
        mVCalendar.setOnCalendarInterceptListener(object :
            CalendarView.OnCalendarInterceptListener {
            override fun onCalendarInterceptClick(
                calendar: Calendar?,
                isClick: Boolean
            ) {
                context.showToast("不能选择今天之前的日期")
            }

            override fun onCalendarIntercept(calendar: Calendar?): Boolean {
                // Intercept dates before today

                val today = java.util.Calendar.getInstance()
                // This keeps today's date and sets the time to 00:00:00, so any earlier day
                // compares as smaller.
                today.set(
                    today.get(java.util.Calendar.YEAR),
                    today.get(java.util.Calendar.MONTH),
                    today.get(java.util.Calendar.DAY_OF_MONTH),
                    0, 0, 0
                )

                // Returning true blocks the day, and the library then reports the click through
                // onCalendarInterceptClick. A null calendar here would throw.
                return calendar!!.timeInMillis < today.timeInMillis
            }
        })

        // Set initial text
        mTvCalendarTitle.text = "${mVCalendar.curYear}年 ${mVCalendar.curMonth}月"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_online)

        // Set window position and size
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window!!.attributes.apply {
            // The dialog is as wide as the screen and sits at the bottom.
            width = getContext().resources.displayMetrics.widthPixels
            window.attributes = this
        }

        setupCalendar()

        // Previous month button
        mLayoutCalendarBack.setOnClickListener {
            mVCalendar.scrollToPre(true)
        }

        // Next month button
        mLayoutCalendarNext.setOnClickListener {
            mVCalendar.scrollToNext(true)
        }

        // Online button - collect dates and upload
        mBtnCalendarOnline.setOnClickListener {
            val calendars = mVCalendar.multiSelectCalendars

            if (calendars.isEmpty()) {
                context.showToast("请选择上线日期")
                return@setOnClickListener
            }

            // Build dates string (Unix timestamp)
            takeDates = StringBuffer()
            for (c in calendars) {
                if (c != null) {
                    // Each selected day becomes seconds followed by "_", for example "100_200_".
                    takeDates.append(c.timeInMillis / 1000).append("_")
                }
            }

            // This removes the trailing "_", giving "100_200". The check covers the case where
            // every entry was null.
            if (takeDates.isNotEmpty()) {
                takeDates.deleteCharAt(takeDates.length - 1)
            }

            onlinePresenter.setOnline(takeDates.toString())
        }

        // Populate existing dates
        AppManager.getInstance().userEntity?.takeDates?.let { dates ->
            if (dates.isNotEmpty()) {
                for (date in dates) {
                    val now = java.util.Calendar.getInstance()
                    val calendar = java.util.Calendar.getInstance().apply {
                        // Stored values are in seconds, so they are multiplied by 1000. A value
                        // that is not a number makes toLong throw.
                        timeInMillis = date.toLong() * 1000
                    }

                    // A same-day check is needed because a timestamp from earlier today is smaller
                    // than now but should still be selected.
                    val isSameDay = now.get(java.util.Calendar.YEAR) == calendar.get(java.util.Calendar.YEAR) &&
                            now.get(java.util.Calendar.MONTH) == calendar.get(java.util.Calendar.MONTH) &&
                            now.get(java.util.Calendar.DAY_OF_MONTH) == calendar.get(java.util.Calendar.DAY_OF_MONTH)

                    if (calendar.timeInMillis > now.timeInMillis || isSameDay) {
                        mVCalendar.putMultiSelect(*arrayOf(Calendar().apply {
                            year = calendar.get(java.util.Calendar.YEAR)
                            // java.util.Calendar counts months from 0, while the library's
                            // Calendar counts from 1, so January (0) becomes 1.
                            month = calendar.get(java.util.Calendar.MONTH) + 1
                            day = calendar.get(java.util.Calendar.DAY_OF_MONTH)
                        }))
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closing the loading dialog here keeps it from staying on screen after this dialog stops.
        loadingDialog.dismiss()
        onlinePresenter.detachView()
    }

    /**
     * Callback interface
     */
    interface OnlineCallback {
        /**
         * This runs only after a successful upload, once the user entity has been updated.
         */
        fun onSuccess()
    }
}
