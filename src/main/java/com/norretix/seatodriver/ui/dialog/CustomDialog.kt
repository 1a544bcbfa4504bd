/*
 * Shows a two-button confirmation dialog whose texts, click handlers and visibilities are first
 * stored by setData and then copied onto the views in onCreate. setData must therefore run before
 * the dialog is first shown, because a Dialog runs onCreate once per instance and later calls only
 * change the fields. Each button runs its optional listener and then closes the dialog.
 */
package com.norretix.seatodriver.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.norretix.seatodriver.R
import com.norretix.seatodriver.util.dpToPx
import kotlinx.android.synthetic.main.dialog_custom.*

/**
 * Custom Dialog with two-button layout
 */
class CustomDialog(context: Context) : Dialog(context, R.style.dialog) {

    // These fields stay empty strings, with no listeners and everything visible, until setData
    // fills them.
    private var title = ""
    private var content = ""
    private var leftText = ""
    private var rightText = ""
    private var leftListener: View.OnClickListener? = null
    private var rightListener: View.OnClickListener? = null
    private var leftVisibility = View.VISIBLE
    private var lineVisibility = View.VISIBLE
    private var rightVisibility = View.VISIBLE
    private var titleVisibility = View.VISIBLE

    /**
     * Set dialog data
     */
    fun setData(
        title: String = "提示",
        content: String,
        left: String = "取消",
        right: String = "确定",
        leftListener: View.OnClickListener? = null,
        rightListener: View.OnClickListener? = null,
        leftVisibility: Int = View.VISIBLE,
        lineVisibility: Int = View.VISIBLE,
        rightVisibility: Int = View.VISIBLE,
        titleVisibility: Int = View.VISIBLE
    ): CustomDialog {
        this.title = title
        this.content = content
        this.leftText = left
        this.rightText = right
        this.leftListener = leftListener
        this.rightListener = rightListener
        this.leftVisibility = leftVisibility
        this.lineVisibility = lineVisibility
        this.rightVisibility = rightVisibility
        this.titleVisibility = titleVisibility
        // Returning the dialog itself lets a caller chain setData straight into show().
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom)

        // Set dialog width
        window!!.attributes.apply {
            // The width is the screen width in pixels minus whatever dpToPx returns for 80, so the
            // dialog leaves a margin on both sides.
            width = context.resources.displayMetrics.widthPixels - context.dpToPx(80f)
            // Assigning the changed attributes back to the window is what makes the new width take
            // effect.
            window.attributes = this
        }

        // Touches outside the dialog do not close it, so the buttons are the normal way out.
        setCanceledOnTouchOutside(false)

        // Set texts
        mTvTitle.text = title
        mTvContent.text = content
        mBtnLeft.text = leftText
        mBtnRight.text = rightText

        // Set listeners
        mBtnLeft.setOnClickListener {
            leftListener?.onClick(it)
            // The dialog closes after the listener runs, and it also closes when no listener was
            // given.
            dismiss()
        }

        mBtnRight.setOnClickListener {
            rightListener?.onClick(it)
            dismiss()
        }

        // Apply the requested visibilities of buttons and divider
        mBtnLeft.visibility = leftVisibility
        // Passing View.GONE for one button and for this divider leaves a single full-width button.
        mVLine.visibility = lineVisibility
        mBtnRight.visibility = rightVisibility
        mTvTitle.visibility = titleVisibility
    }
}
