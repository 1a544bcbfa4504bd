/*
 * Shows an about screen with three labelled phone numbers and the installed app version. Each
 * label is a SpannableString whose number part is coloured orange and made clickable, and a tap on
 * it opens the dialer with that number filled in. LinkMovementMethod has to be set on each
 * TextView, or the clickable spans never get touches. The companion start method opens the screen
 * from another activity.
 */
package com.norretix.seatodriver.ui.activity

import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.ui.activity.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun initViews() {
        val ss = SpannableString("订舱客服电话 : 0000-00000001")
        // The span covers only the number: the label is six characters plus space, colon and
        // space, so the number starts at 9, and its 13 characters end at exclusive index 22.
        ss.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)), 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                // ACTION_DIAL only pre-fills the dialer, so no call permission is needed and the
                // user still presses call.
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:0000-00000001")
                startActivity(intent)
            }
        }, 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvMobile1.text = ss
        mTvMobile1.setLinkTextColor(ContextCompat.getColor(mContext, R.color.orange))
        // A transparent highlight keeps a coloured background from flashing over the number while
        // it is pressed.
        mTvMobile1.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        // The ClickableSpan's onClick does not fire without this movement method.
        mTvMobile1.movementMethod = LinkMovementMethod.getInstance()

        val ss2 = SpannableString("集卡客服电话 : 0000-00000002")
        ss2.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)), 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss2.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:0000-00000002")
                startActivity(intent)
            }
        }, 9, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvMobile2.text = ss2
        mTvMobile2.setLinkTextColor(ContextCompat.getColor(mContext, R.color.orange))
        mTvMobile2.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        mTvMobile2.movementMethod = LinkMovementMethod.getInstance()

        val ss3 = SpannableString("司机采集电话 : 10000000000")
        // This number has 11 digits, so the range ends at 20 instead of 22.
        ss3.setSpan(ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.orange)), 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ss3.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View?) {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:10000000000")
                startActivity(intent)
            }
        }, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        mTvMobile3.text = ss3
        mTvMobile3.setLinkTextColor(ContextCompat.getColor(mContext, R.color.orange))
        mTvMobile3.highlightColor = ContextCompat.getColor(mContext, R.color.transparent)
        mTvMobile3.movementMethod = LinkMovementMethod.getInstance()

        // The version name is read for this app's own package and shown with a "v" prefix.
        mTvVersion.text = "v${packageManager.getPackageInfo(packageName, 0).versionName}"
    }

    fun onBackClick(v: View) {
        finish()
    }

    companion object {
        fun start(activity: AppCompatActivity) {
            activity.startActivity(Intent(activity, AboutUsActivity::class.java))
        }
    }
}
