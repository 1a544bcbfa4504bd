/*
 * Collects a withdrawal password in a dialog that ignores outside touches; the right button passes
 * trimmed, non-blank input to the listener and the left button dismisses. Submitting does not
 * dismiss, so closing is left to the listener, which receives the dialog.
 */
package com.norretix.seatodriver.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.norretix.seatodriver.R
import com.norretix.seatodriver.util.dpToPx
import com.norretix.seatodriver.util.showToast
import kotlinx.android.synthetic.main.dialog_withdraw_password.*

class WithdrawPasswordDialog(context: Context,
                             private val listener: WithdrawPasswordListener)
    : Dialog(context, R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_withdraw_password)
        val lp = window.attributes
        // Width is the screen width minus 80dp.
        lp.width = context.resources.displayMetrics.widthPixels - context.dpToPx(80f)
        window.attributes = lp
        setCanceledOnTouchOutside(false)
        mBtnLeft.setOnClickListener {
            dismiss()
        }
        mBtnRight.setOnClickListener {
            // Trimmed before the blank check, so spaces-only input gets a toast and never reaches
            // the listener.
            val cashPassword = mEtPasswrod.text.toString().trim()
            if (cashPassword.isBlank()) {
                context.showToast("请输入提现密码")
            } else {
                listener.onPasswordSubmitted(this, cashPassword)
            }
        }
    }

    interface WithdrawPasswordListener {
        fun onPasswordSubmitted(dialog: WithdrawPasswordDialog, password: String)
    }
}
