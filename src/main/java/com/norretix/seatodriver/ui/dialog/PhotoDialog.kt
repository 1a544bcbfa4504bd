package com.norretix.seatodriver.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.norretix.seatodriver.R
import com.norretix.seatodriver.util.dpToPx
import kotlinx.android.synthetic.main.dialog_photo.*

/**
 * Photo Selection Dialog
 */
class PhotoDialog(
    private val context: Context,
    private val listener: PhotoDialogListener
) : Dialog(context, R.style.dialog) {

    /**
     * Callback interface for photo source selection
     */
    interface PhotoDialogListener {
        /**
         * Called when photo source is selected
         *
         * @param source:
         *   0 - Camera
         *   1 - Album
         */
        fun onSourceSelected(source: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_photo)

        // Set window position and style
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.Dialog_Animation_Push_Down)
        window!!.attributes.apply {
            // Leaves 10dp per side; at density 2 on a 720px screen the width is 720 - 40 = 680px.
            width = getContext().resources.displayMetrics.widthPixels - context.dpToPx(20f)
            window.attributes = this
        }

        // Camera option
        mTvCamera.setOnClickListener {
            // Dismissing first means the dialog is already closed when the listener starts the
            // camera or album screen.
            dismiss()
            // 0 selects the camera and 1 the album, as the listener contract states.
            listener.onSourceSelected(0)
        }

        // Album option
        mTvAlbum.setOnClickListener {
            dismiss()
            listener.onSourceSelected(1)
        }

        // Cancel option
        mTvCancel.setOnClickListener {
            dismiss()
        }
    }
}
