/*
 * Context extensions for screen size in pixels, dp-to-pixel conversion and toasts; a blank or
 * whitespace-only toast message shows nothing.
 */
package com.norretix.seatodriver.util

import android.content.Context
import android.widget.Toast

/**
 * 返回屏幕宽度
 */
fun Context.getScreenWidth(): Int {
    val dm = this.resources.displayMetrics
    return dm.widthPixels
}

/**
 * 返回屏幕高度
 */
fun Context.getScreenHeight(): Int {
    val dm = this.resources.displayMetrics
    return dm.heightPixels
}

/**
 * dp转px
 */
fun Context.dpToPx(dp: Float) : Int{
    val density = this.resources.displayMetrics.density
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28.
    return (dp * density + 0.5).toInt()
}


/**
 * Toast弹窗
 * @param msg 文本
 * @param duration 显示时长
 */
fun Context.showToast(msg:CharSequence ,duration:Int = Toast.LENGTH_SHORT){
    if (msg.isBlank()) {
        return
    }
    Toast.makeText(this, msg, duration).show()

}
